package dk.braralor.easycert;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import dk.braralor.easycert.fragments.EquipmentFragment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import toolregister.ToolRegisterServer;

/**
 * Starts the tool-register stand-in for each test, points the app at it, and drives the app from
 * MainActivity as Android starts it.
 */
public abstract class AppTestCase {
    protected ToolRegisterServer server;

    @Before
    public void startServer() throws Exception {
        server = ToolRegisterServer.start(0, Paths.get("stubs/toolregister.json"));
        System.setProperty("easycert.endpoint", server.baseUrl() + "api/endpoint.php");
        System.setProperty("easycert.imageUrl", server.baseUrl() + "img.php");
        // DataManager is a singleton that would keep an earlier test's application
        ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where Volley delivers answers, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Starts the activity that the given one started, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static LoginActivity startAtLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return follow(main, LoginActivity.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen and returns the main menu it opens. */
    protected static MainMenuActivity login(String username, String password) {
        LoginActivity login = startAtLogin();
        type(login, R.id.usernameEditText, username);
        type(login, R.id.passwordEditText, password);
        login.findViewById(R.id.loginButton).performClick();
        waitFor("login", login::isFinishing);
        MainActivity main = follow(login, MainActivity.class);
        return follow(main, MainMenuActivity.class);
    }

    protected static MainMenuActivity loginDK() {
        return login("jens@dk.example", "secret-dk");
    }

    /** The texts of the HUD shown last, or an empty list when none shows. */
    protected static List<String> hudTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    protected static void waitForHud(String text) {
        waitFor("HUD " + text, () -> hudTexts().contains(text));
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The fragment the nav host shows now. */
    protected static Fragment currentFragment(MainMenuActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Types a certificate ID on the lookup screen and taps Search. */
    protected static void searchCertId(MainMenuActivity menu, String certId) {
        type(menu, R.id.certIdEditText, certId);
        menu.findViewById(R.id.searchButton).performClick();
    }

    protected static View waitForEquipment(MainMenuActivity menu) {
        waitFor("equipment screen", () -> currentFragment(menu) instanceof EquipmentFragment);
        return currentFragment(menu).getView();
    }

    /** Carries out the screen changes asked for so far, before any answer is delivered. */
    protected static void settleScreens(MainMenuActivity menu) {
        ((NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_main))
                .getChildFragmentManager().executePendingTransactions();
    }

    /** Runs the main looper until Volley has delivered the answer to every request. */
    protected static void waitForAnswers(Context context) {
        Object queue = ReflectionHelpers.getField(DataManager.getInstance(context), "mRequestQueue");
        Set<?> requests = ReflectionHelpers.getField(queue, "mCurrentRequests");
        waitFor("answers", requests::isEmpty);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
