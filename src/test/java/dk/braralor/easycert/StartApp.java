package dk.braralor.easycert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as its host does it (README): Robolectric launches MainActivity against the
 * tool-register stand-in, follows the activity it starts, logs in when -Dusername and -Dpassword
 * are given, and writes a screenshot of the screen reached to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();

        String username = System.getProperty("username");
        if (username != null && screen instanceof LoginActivity) {
            screen.finish();
            screen = login(username, System.getProperty("password", ""));
        }
        waitFor("drawing", () -> true);

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
