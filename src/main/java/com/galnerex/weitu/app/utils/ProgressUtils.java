/*
 * Shows a short message as a rounded dark box in a dialog and closes it after the given seconds.
 * All state is static: one current dialog and one shared dismiss runnable on the main-thread
 * handler, so each new message first closes the previous one and cancels its pending timer.
 * onKeyListener affects only the dialog showing at the time of the call, so it belongs after
 * showDialog.
 */
package com.galnerex.weitu.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

/**
 * A short message in a small dark box that closes by itself after the given seconds (e.g. "press
 * again to exit"). While it shows, the key listener set with onKeyListener gets the key presses.
 */
public class ProgressUtils {

    /**
     * The box currently shown; null when none.
     */
    private static Dialog mDialog;
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so removeCallbacks can cancel the pending close.
     */
    private static final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public static void showDialog(Context context, String message, float seconds) {
        // Without this an earlier timer could close the new box early.
        dismiss();
        TextView textView = new TextView(context);
        // 14 dp in pixels, e.g. 42 px at density 3; horizontal padding is twice that and the
        // corner radius half (21 px).
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        textView.setText(message);
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC makes the black about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        textView.setBackground(background);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(textView);
        Window window = dialog.getWindow();
        if (window != null) {
            // Transparent window and no dimming, so only the rounded box shows over the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
        }
        dialog.setCanceledOnTouchOutside(true);
        mDialog = dialog;
        dialog.show();
        // Seconds to ms, e.g. 1.5 gives 1500; fractions of a millisecond are cut off.
        mHandler.postDelayed(mDismiss, (long) (seconds * 1000));
    }

    /** Key listener of the message box currently shown. */
    public static void onKeyListener(DialogInterface.OnKeyListener listener) {
        // Does nothing when no box is showing.
        if (mDialog != null) {
            mDialog.setOnKeyListener(listener);
        }
    }

    private static void dismiss() {
        mHandler.removeCallbacks(mDismiss);
        if (mDialog != null) {
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                // The window may already be gone with its activity.
            }
            // Cleared even when dismiss threw, so the next call starts without a stale dialog.
            mDialog = null;
        }
    }
}
