/*
 * Robolectric tests for logging in and out. They cover how MainActivity picks between login and
 * the main menu, depending on whether a user is stored, and the login screen's checks and server
 * errors shown in the HUD. They also cover choosing the second supplier and the profile screen
 * with logout. Each test starts from MainActivity as Android would, through AppTestCase's helpers.
 */
package dk.braralor.easycert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import dk.braralor.easycert.fragments.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestCase {

    @Test
    public void withoutStoredUserMainActivityOpensLogin() {
        // Without a stored user, the main activity starts the login and finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyUsernameShowsErrorAndSendsNothing() {
        LoginActivity login = startAtLogin();
        type(login, R.id.passwordEditText, "secret-dk");
        login.findViewById(R.id.loginButton).performClick();
        // An empty username is caught before any request is sent.
        waitForHud("Missing username");
        // A request is only sent behind the loading HUD: no other dialog was shown
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Nothing is started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void dkUserLogsInAndIsStored() throws Exception {
        MainMenuActivity menu = loginDK();
        DataManager dataManager = DataManager.getInstance(menu);
        assertTrue(dataManager.isAuthorized());
        // The stored user keeps the customer IDs from the login answer.
        assertEquals("[501,502]", dataManager.getUser().getJSONArray("customerids").toString());
    }

    @Test
    public void loginErrorsShowInHud() {
        LoginActivity login = startAtLogin();
        // an editor action without a key event submits nothing
        ((EditText) login.findViewById(R.id.passwordEditText)).onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
        // No HUD shows, so the unspecified editor action submitted nothing.
        assertTrue(hudTexts().isEmpty());
        type(login, R.id.usernameEditText, "jens@dk.example");
        login.findViewById(R.id.loginButton).performClick();
        // A username without a password gives Missing password.
        waitForHud("Missing password");

        // the keyboard's Send action logs in too
        type(login, R.id.passwordEditText, "wrong");
        ((EditText) login.findViewById(R.id.passwordEditText)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A wrong password, sent through the keyboard's Send action, gives Invalid login.
        waitForHud("Invalid login");

        // nora has no customer relations
        type(login, R.id.usernameEditText, "nora@dk.example");
        type(login, R.id.passwordEditText, "secret-dk");
        login.findViewById(R.id.loginButton).performClick();
        // A user with no customer relations is rejected after the server accepts the credentials.
        waitForHud("Invalid user relation");
        // A rejected relation must leave no authorized user behind.
        assertFalse(DataManager.getInstance(login).isAuthorized());
    }

    @Test
    public void seSupplierIsChosenAndItsUserLogsIn() {
        LoginActivity login = startAtLogin();
        ImageButton supplierButton = login.findViewById(R.id.supplierButton);
        supplierButton.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the second supplier in the list; choosing it changes the supplier button's
        // icon.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(R.drawable.ic_supplier_fku_se, shadowOf(supplierButton.getDrawable()).getCreatedFromResId());

        // anna exists only under the SE contract, which the stand-in checks with its credentials
        type(login, R.id.usernameEditText, "anna@se.example");
        type(login, R.id.passwordEditText, "secret-se");
        login.findViewById(R.id.loginButton).performClick();
        // The login activity finishing means the login succeeded.
        waitFor("login", login::isFinishing);
        // The stored contract must be the one belonging to the second supplier.
        assertEquals(3175, DataManager.getInstance(login).getSupplierContract());
    }

    @Test
    public void storedUserGoesStraightToMainMenu() {
        // loginDK stores the user, so a fresh MainActivity must go straight to the main menu.
        loginDK();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, MainMenuActivity.class);
    }

    @Test
    public void profileShowsUserAndLogoutForgetsIt() {
        MainMenuActivity menu = loginDK();
        menu.findViewById(R.id.navigation_profile).performClick();
        waitFor("profile", () -> currentFragment(menu) instanceof ProfileFragment);
        // The profile rows show the stored user's username, name and the Email label.
        assertEquals("jens@dk.example", text(menu.findViewById(R.id.equipmentPropertyProfileUsername), R.id.equipmentPropertyValue));
        assertEquals("Jens Hansen", text(menu.findViewById(R.id.equipmentPropertyProfileName), R.id.equipmentPropertyValue));
        assertEquals("Email", text(menu.findViewById(R.id.equipmentPropertyProfileEmail), R.id.equipmentPropertyName));

        menu.findViewById(R.id.logoutButton).performClick();
        // Logout clears the stored user at once.
        assertFalse(DataManager.getInstance(menu).isAuthorized());
        // The menu starts MainActivity, which now finds no user and starts the login.
        follow(follow(menu, MainActivity.class), LoginActivity.class);
    }
}
