/*
 * Shows a date picker in a dialog and writes the chosen date into a TextView as yyyy-MM-dd. The
 * constructor keeps the activity and the starting text; each dateTimePicKDialog call parses that
 * text, seeds the picker from it, and on confirm formats the picker's year, month and day with the
 * same pattern.
 */
package com.galnerex.weitu.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker dialog. It starts at the given date ("yyyy-MM-dd"; today when empty or not a date)
 * and writes the chosen date into a TextView in the same form.
 */
public class DateTimePickDialogUtil {

    private static final String FORMAT = "yyyy-MM-dd";
    private final Activity activity;
    private final String initDateTime;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public void dateTimePicKDialog(final TextView inputDate) {
        // Captured by the click listener below, so parsing and output use one pattern.
        final SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(initDateTime)) {
            try {
                // parse reads from the start and ignores trailing text after a valid date; text
                // that does not start with a date throws and leaves the calendar at now.
                calendar.setTime(format.parse(initDateTime));
            } catch (ParseException e) {
                // Not a date: start from today.
            }
        }
        final DatePicker datePicker = new DatePicker(activity);
        // Calendar and DatePicker both count months from 0 (March is 2), so the values pass
        // straight through; no change listener is needed because the value is read on confirm.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        new AlertDialog.Builder(activity)
                .setTitle("选择日期")
                .setView(datePicker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts from now, so the time of day stays but is dropped by the
                        // date-only format.
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        inputDate.setText(format.format(chosen.getTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
