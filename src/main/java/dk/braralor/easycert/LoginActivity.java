/*
 * Collects a username and password, lets the user pick one of two suppliers whose index is stored
 * through DataManager, and on a successful login opens MainActivity and finishes itself. The
 * supplier button's image follows the stored index: it is set once at creation and again after
 * each pick in the dialog. Both the login button and the keyboard action on the password field
 * call submitLogin, which checks the fields before calling DataManager.login with a listener that
 * either moves on or shows the error message.
 */
package dk.braralor.easycert;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import dk.braralor.easycert.adapters.SupplierAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Assigned in onCreate before the first updateSupplierButton call, which sets its image and
     * needs it to be non-null.
     */
    private ImageButton supplierButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        supplierButton = findViewById(R.id.supplierButton);

        EditText passwordField = findViewById(R.id.passwordEditText);
        Button loginButton = findViewById(R.id.loginButton);

        supplierButton.setOnClickListener(v -> chooseSupplier());

        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            // Handles the keyboard Send action and also a hardware Enter press, which arrives with
            // an unspecified action id and a key-down event.
            if (actionId == EditorInfo.IME_ACTION_SEND || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // When nothing has focus, a null token is passed.
                imm.hideSoftInputFromWindow(getCurrentFocus() == null ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                submitLogin();
            }
            // Returning true consumes every editor action, including those that do not submit, so
            // the field's default handling never runs for them.
            return true;
        });

        loginButton.setOnClickListener(v -> submitLogin());

        // Sets the starting image from the stored index, so a supplier chosen earlier is shown as
        // soon as the screen opens.
        updateSupplierButton();
    }

    private void chooseSupplier() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(R.string.supplier);

        // The order of the drawables fixes the indices: position 0 is the first icon, which
        // updateSupplierButton also shows for index 0.
        List<Drawable> items = new ArrayList<>();
        items.add(ContextCompat.getDrawable(this, R.drawable.ic_supplier_fku_dk));
        items.add(ContextCompat.getDrawable(this, R.drawable.ic_supplier_fku_se));

        SupplierAdapter adapter = new SupplierAdapter(LoginActivity.this, android.R.layout.select_dialog_singlechoice, items);

        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        // Any position other than 0 is collapsed to 1, so only 0 or 1 is ever stored. For example,
        // tapping the second row gives index 1, and tapping the first gives 0.
        builder.setAdapter(adapter, (dialog, index) -> {
            int supplierIndex = 0;
            if(index != 0) {
                supplierIndex = 1;
            }
            DataManager.getInstance(this).setSupplierIndex(supplierIndex);
            // Refreshes the button straight after storing the index, so the new choice shows
            // without reopening the screen.
            updateSupplierButton();
        });

        builder.show();
    }

    /**
     * Index 0 maps to the first icon and every other value to the second, which matches the 0-or-1
     * rule in chooseSupplier.
     */
    private void updateSupplierButton() {
        int index = DataManager.getInstance(this).getSupplierIndex();
        if(index == 0) {
            supplierButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_supplier_fku_dk));
        } else {
            supplierButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_supplier_fku_se));
        }
    }

    /**
     * The fields are read again on each call. Only exactly empty text is rejected, so a username
     * made of spaces still goes on to the request.
     */
    private void submitLogin() {
        EditText usernameField = findViewById(R.id.usernameEditText);
        EditText passwordField = findViewById(R.id.passwordEditText);
        String username = usernameField.getText().toString();
        if (username.equals("")) {
            showErrorHud("Missing username");
            return;
        }

        String password = passwordField.getText().toString();
        if (password.equals("")) {
            showErrorHud("Missing password");
            return;
        }

        // The loading HUD is shown before the request, and both listener branches dismiss it.
        showLoadingHUD();
        DataManager dataManager = DataManager.getInstance(this);
        dataManager.login(username, password, new DataManager.CommandListener() {
            @Override
            public void succeeded(JSONObject object) {
                // MainActivity decides where to go next. Finishing this activity keeps the login
                // screen off the back stack.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                dismissHud();
                LoginActivity.this.finish();
            }

            @Override
            public void failed(String message) {
                // On failure, the message is logged under the "EasyCert" tag and the loading HUD
                // is replaced by an error HUD with the same text.
                Log.e("EasyCert", "Login failed with message: " + message);
                dismissHud();
                showErrorHud(message);
            }
        });
    }
}
