/*
 * Stand-in for the KProgressHUD library (com.kaopiz:kprogresshud), which no reachable registry
 * serves. It holds only the members the app calls: a dimmed dialog with a spinner, or the view
 * given to setCustomView, and the label and details label under it.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context mContext;
    private View mCustomView;
    private String mLabel;
    private String mDetailsLabel;
    private boolean mCancellable = false;
    private float mDimAmount = 0;
    private Dialog mDialog;

    private KProgressHUD(Context context) {
        mContext = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        // A spinner is the only style: it shows whenever no custom view is set.
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mCancellable = cancellable;
        return this;
    }

    /** The platform spinner keeps its own pace; the speed is accepted for the callers' sake. */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel = label;
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        mDetailsLabel = detailsLabel;
        return this;
    }

    public KProgressHUD setCustomView(View view) {
        mCustomView = view;
        return this;
    }

    public KProgressHUD show() {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (24 * mContext.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xCC000000);
        content.addView(mCustomView != null ? mCustomView : new ProgressBar(mContext));
        addLabel(content, mLabel);
        addLabel(content, mDetailsLabel);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(content);
        mDialog.setCancelable(mCancellable);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(mDimAmount);
        mDialog.show();
        return this;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void addLabel(LinearLayout content, String text) {
        if (text != null) {
            TextView textView = new TextView(mContext);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            content.addView(textView);
        }
    }
}
