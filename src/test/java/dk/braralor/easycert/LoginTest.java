package dk.braralor.easycert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestCase {

    @Test
    public void withoutStoredUserMainActivityOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyUsernameShowsErrorAndSendsNothing() {
        LoginActivity login = startAtLogin();
        type(login, R.id.passwordEditText, "secret-dk");
        login.findViewById(R.id.loginButton).performClick();
        waitForHud("Missing username");
        // A request is only sent behind the loading HUD: no other dialog was shown
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void dkUserLogsInAndIsStored() throws Exception {
        MainMenuActivity menu = loginDK();
        DataManager dataManager = DataManager.getInstance(menu);
        assertTrue(dataManager.isAuthorized());
        assertEquals("[501,502]", dataManager.getUser().getJSONArray("customerids").toString());
    }
}
