/*
 * Draws a column of 28 index labels in equal-height cells and turns a finger's position into a
 * list scroll. On touch down or move, sectionForPoint maps the finger's y to a cell. Only when
 * that cell differs from the last one does scrollToSection look the label up in the adapter's
 * SectionIndexer and call setSelection. Lifting or cancelling the touch clears the highlight and
 * forgets the cell. Until setListView is called, touches only tint the bar.
 */
package com.galnerex.weitu.app.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Letter index bar beside a contact list: "↑" and A to Z and "#". Touching a letter scrolls the
 * list to the first row of that letter's section, as given by the list adapter's SectionIndexer;
 * "↑" scrolls to the top.
 */
public class FragmentSidebar extends View {

    /**
     * scrollToSection checks for this label and sends the list to row 0 instead of looking up a
     * section.
     */
    private static final String TOP = "↑";
    private static final String[] SECTIONS = {TOP, "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private Paint paint;
    private ListView listView;
    /**
     * Cell of the last scroll, or -1 when no touch is going on. A move within the same cell does
     * not call setSelection again. Up or cancel resets it, so the next touch scrolls even on the
     * same cell.
     */
    private int touchedIndex = -1;

    public FragmentSidebar(Context context) {
        super(context);
        init();
    }

    public FragmentSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FragmentSidebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        // 11sp converted to pixels with scaledDensity, so the letters follow the user's font size;
        // a scaledDensity of 3 gives 33px.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal share of the height; a 560px view gives 28 cells of 20px.
        float cellHeight = (float) getHeight() / SECTIONS.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < SECTIONS.length; i++) {
            // Centres the glyphs in cell i. Ascent is negative, so the baseline sits half the
            // glyph height below the cell's middle. With a 20px cell, ascent -10 and descent 3, y
            // = 20i + (20 + 10 - 3) / 2 = 20i + 13.5.
            float y = cellHeight * i + (cellHeight - fm.ascent - fm.descent) / 2f;
            canvas.drawText(SECTIONS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(Color.parseColor("#22000000"));
                // sectionForPoint clamps the index, so a finger dragged above or below the bar
                // selects "↑" or "#" and SECTIONS[index] stays in range.
                int index = sectionForPoint(event.getY());
                if (index != touchedIndex) {
                    touchedIndex = index;
                    scrollToSection(SECTIONS[index]);
                }
                // Returning true on down keeps the move and up events of this gesture coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                touchedIndex = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int sectionForPoint(float y) {
        // With 20px cells, y = 45 gives 2, the "B" label. During a drag y can be far outside the
        // view, so the result is clamped to 0..27.
        int index = (int) (y / ((float) getHeight() / SECTIONS.length));
        if (index < 0) {
            index = 0;
        }
        if (index > SECTIONS.length - 1) {
            index = SECTIONS.length - 1;
        }
        return index;
    }

    private void scrollToSection(String letter) {
        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        if (TOP.equals(letter)) {
            listView.setSelection(0);
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        int headerCount = 0;
        // A ListView with header views wraps its adapter. The indexer's positions count only the
        // wrapped rows, so the header count is added back before setSelection.
        if (adapter instanceof HeaderViewListAdapter) {
            headerCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Without a SectionIndexer there is no mapping from letters to rows, and touching a letter
        // does nothing.
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        if (sections == null) {
            return;
        }
        // Sections match when String.valueOf prints them as the same text as the label. When two
        // sections match, the search from the end picks the last one. A letter the list lacks
        // leaves the list where it is.
        for (int i = sections.length - 1; i >= 0; i--) {
            if (letter.equals(String.valueOf(sections[i]))) {
                listView.setSelection(indexer.getPositionForSection(i) + headerCount);
                return;
            }
        }
    }
}
