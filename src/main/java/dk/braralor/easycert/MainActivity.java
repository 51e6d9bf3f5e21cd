/*
 * Routes the launch: locks the screen to portrait, then opens MainMenuActivity when DataManager
 * reports the user as authorized and LoginActivity otherwise, finishing itself in both cases so it
 * is never left on the back stack.
 */
package dk.braralor.easycert;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if( DataManager.getInstance(this).isAuthorized() )  {
            Intent intent = new Intent(this, MainMenuActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
