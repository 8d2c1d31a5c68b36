/*
 * Stand-in for org.lcsky.SVProgressHUD (an Android port of the iOS SVProgressHUD), static API only.
 * showInView shows a modal progress HUD until dismiss; showInViewWithoutIndicator shows a text HUD
 * that hides itself after the given time. One HUD per Activity; a context that is not (or does not
 * wrap) a live Activity gets a Toast for text and nothing for the progress HUD.
 */
package org.lcsky;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class SVProgressHUD {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Activity, Dialog> HUDS = new WeakHashMap<Activity, Dialog>();

    /**
     * Shows a spinner with the message until {@link #dismiss(Context)}. The flag is the iOS
     * network-activity indicator, which has no Android counterpart.
     */
    public static void showInView(final Context context, final String string, final boolean networkIndicator) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = liveActivity(context);
                if (activity == null) {
                    return;
                }
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setIndeterminate(true);
                dialog.setMessage(string);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                show(activity, dialog);
            }
        });
    }

    /** Shows the message without a spinner and hides it after durationMs milliseconds. */
    public static void showInViewWithoutIndicator(final Context context, final String string, final long durationMs) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                final Activity activity = liveActivity(context);
                if (activity == null) {
                    if (context != null && string != null) {
                        Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                                string, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                TextView text = new TextView(activity);
                float density = activity.getResources().getDisplayMetrics().density;
                int pad = (int) (16 * density);
                text.setPadding(pad, pad, pad, pad);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.WHITE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                text.setText(string);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(0xCC000000);
                bg.setCornerRadius(8 * density);
                text.setBackgroundDrawable(bg);
                dialog.setContentView(text);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.setCanceledOnTouchOutside(true);
                if (show(activity, dialog)) {
                    MAIN.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (HUDS.get(activity) == dialog) {
                                HUDS.remove(activity);
                            }
                            hide(dialog);
                        }
                    }, Math.max(0, durationMs));
                }
            }
        });
    }

    /** Hides the HUD of the context's Activity; a non-Activity context hides every HUD. */
    public static void dismiss(final Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = findActivity(context);
                if (activity != null) {
                    hide(HUDS.remove(activity));
                } else {
                    for (Dialog dialog : new ArrayList<Dialog>(HUDS.values())) {
                        hide(dialog);
                    }
                    HUDS.clear();
                }
            }
        });
    }

    private static boolean show(Activity activity, Dialog dialog) {
        hide(HUDS.remove(activity));
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // The window of a closing Activity may already be gone.
            return false;
        }
        HUDS.put(activity, dialog);
        return true;
    }

    private static void hide(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            // The window was already removed with its Activity.
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static Activity liveActivity(Context context) {
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
