/*
 * Base activity that locks the screen to portrait and keeps at most one progress HUD per activity
 * in mProgressHUD, dismissing any HUD already shown before a new spinner or error icon replaces
 * it. A paused activity dismisses and forgets its HUD. On destroy it cancels every request in the
 * shared DataManager queue, including requests started by other screens, because all of them go
 * through that one singleton queue.
 */
package dk.braralor.easycert;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Background dim applied behind both the loading spinner and the error HUD.
     */
    private static float HUD_DIM = 0.25f;

    private KProgressHUD mProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
            // Clearing the field means a later dismissHud or show call does not touch a HUD that
            // was already closed here.
            mProgressHUD = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance(this).cancelAllRequests();
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showLoadingHUD() {
        showLoadingHUD(null, null);
    }

    /**
     * A null text or subText leaves that label unset, so the public no-argument overload shows a
     * bare spinner.
     */
    private void showLoadingHUD(String text, String subText) {
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }

        // Not cancellable, so the user cannot close it; the calling screen has to call dismissHud
        // or show another HUD.
        mProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(HUD_DIM);

        if (text != null)
            mProgressHUD.setLabel(text);

        if (subText != null)
            mProgressHUD.setDetailsLabel(subText);

        mProgressHUD.show();
    }

    public void showErrorHud(String label) {
        if (mProgressHUD != null)
            mProgressHUD.dismiss();

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.hud_icon_error);

        mProgressHUD = KProgressHUD.create(this)
                .setCustomView(imageView)
                .setDimAmount(HUD_DIM);

        if (label != null) {
            mProgressHUD.setLabel(label);
        }

        mProgressHUD.show();

        // Only this error HUD is dismissed; a HUD shown after it stays.
        final KProgressHUD errorHud = mProgressHUD;
        // The Handler binds to the calling thread's looper, so the dismissal runs on the UI thread
        // after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                errorHud.dismiss();
            }
        }, 2000);
    }

    public void dismissHud() {
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
            mProgressHUD = null;
        }
    }
}
