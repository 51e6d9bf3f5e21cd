/*
 * Robolectric tests for the equipment screen's document buttons. They cover opening and sharing an
 * image and a PDF through the FileProvider, an empty file, uploading a photo from the gallery or
 * the camera behind the camera permission, and ignoring answers that arrive after the user has
 * left a screen. Most tests log in and look up a tool through openTool, which also sets menu.
 * share and upload read menu, so one of these must run before them. The photo-from-camera test
 * sets menu itself.
 */
package dk.braralor.easycert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import dk.braralor.easycert.fragments.EquipmentFragment;
import dk.braralor.easycert.fragments.ImageDocumentFragment;
import dk.braralor.easycert.fragments.PDFDocumentFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest extends AppTestCase {

    /**
     * Picture bytes written to the file that the gallery or camera app would hand back.
     */
    private static final byte[] PHOTO = Base64.decode("/9j/4AAQSkZJRgABAQAAAQABAAD/2wBDAP//////////////////////////////////////////////////////////////////////////////////////wAALCAABAAEBAREA/8QAFAABAAAAAAAAAAAAAAAAAAAACf/EABQQAQAAAAAAAAAAAAAAAAAAAAD/2gAIAQEAAD8AKp//2Q==", 0);

    /**
     * The main menu activity under test; share, upload and the assertions all act on it.
     */
    private MainMenuActivity menu;

    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps the folders of the first test that used it
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Logs in, searches the certificate ID, waits for the equipment screen and returns its row of
     * document buttons.
     */
    private LinearLayout openTool(String certId) {
        menu = loginDK();
        searchCertId(menu, certId);
        return waitForEquipment(menu).findViewById(R.id.documentButtonGroup);
    }

    private static String firstButton(LinearLayout buttons) {
        // New documents are expected at the front, so index 0 is where an uploaded photo must
        // appear.
        return ((TextView) buttons.getChildAt(0)).getText().toString();
    }

    private void open(LinearLayout buttons, String filename) {
        // Clicks every button whose text matches. With no match nothing happens, and the test's
        // later waitFor times out instead.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView button = (TextView) buttons.getChildAt(i);
            if (button.getText().toString().equals(filename)) {
                button.performClick();
            }
        }
    }

    /** Taps the toolbar's share button and returns the ACTION_SEND intent that the chooser offers. */
    private Intent share() {
        View shareButton = menu.findViewById(R.id.action_bar_share_button);
        // The share button must be visible on a document screen before it is tapped; the image
        // test checks that it is hidden again afterwards.
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        shareButton.performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void imageDocumentIsShownAndShared() {
        open(openTool("4711"), "photo.jpg");
        waitFor("image screen", () -> currentFragment(menu) instanceof ImageDocumentFragment);
        ImageView image = currentFragment(menu).getView().findViewById(R.id.imageView);
        waitFor("image", () -> image.getDrawable() != null);
        // PhotoViewAttacher zooms through the image matrix
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());

        Intent send = share();
        assertEquals("image/jpeg", send.getType());
        // The URI is made from the provider authority, the images root and the file name. The next
        // line checks that the file behind it, in the cache dir, is not empty.
        assertEquals(Uri.parse("content://dk.braralor.android.fileprovider/images/image.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(menu.getCacheDir(), "images/image.jpg").length() > 0);

        // Back returns to the equipment screen, where sharing must no longer be offered.
        menu.getOnBackPressedDispatcher().onBackPressed();
        waitForEquipment(menu);
        assertEquals(View.GONE, menu.findViewById(R.id.action_bar_share_button).getVisibility());
    }

    @Test
    public void pdfDocumentIsFetchedAndShared() throws Exception {
        open(openTool("4711"), "certificate.pdf");
        waitFor("pdf screen", () -> currentFragment(menu) instanceof PDFDocumentFragment);
        PDFDocumentFragment fragment = (PDFDocumentFragment) currentFragment(menu);
        // The private mDecodedData field is read by reflection; it becomes non-null once the PDF
        // bytes have been fetched and decoded.
        waitFor("pdf", () -> ReflectionHelpers.getField(fragment, "mDecodedData") != null);

        Intent send = share();
        assertEquals("application/pdf", send.getType());
        assertEquals(Uri.parse("content://dk.braralor.android.fileprovider/documents/document.pdf"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] pdf = Files.readAllBytes(new File(menu.getCacheDir(), "documents/document.pdf").toPath());
        // Every PDF file starts with the ASCII bytes %PDF, so this checks that the shared file
        // holds the document itself.
        assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));
    }

    @Test
    public void emptyDocumentShowsError() {
        // Tool 4713 lists a document with no content, which must produce an error HUD rather than
        // a screen.
        open(openTool("4713"), "empty.jpg");
        waitForHud("Empty file");
    }

    /** Taps Upload and answers the camera permission request; returns what was started then. */
    private ShadowActivity.IntentForResult upload(LinearLayout buttons, int grantResult) {
        ((View) buttons.getParent()).findViewById(R.id.uploadButton).performClick();
        // Upload must ask for exactly one permission, CAMERA.
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // the request itself starts the system's permission screen
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(menu).getNextStartedActivityForResult().intent.getAction());
        // The grant or denial is delivered directly, the way the system would after its permission
        // screen.
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grantResult});
        // On a grant this is the upload chooser. On a denial it is whatever was started before, as
        // deniedCameraPermissionOpensNothing shows.
        return shadowOf(menu).getNextStartedActivityForResult();
    }

    private ShadowActivity.IntentForResult upload(LinearLayout buttons) {
        ShadowActivity.IntentForResult chooser = upload(buttons, PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser's main intent picks an existing picture; camera apps are offered separately
        // as initial intents.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        return chooser;
    }

    @Test
    public void photoFromGalleryBecomesFirstDocument() throws Exception {
        LinearLayout buttons = openTool("4711");
        ShadowActivity.IntentForResult chooser = upload(buttons);
        // No app answering image capture is registered in this test's package manager, so the
        // chooser offers no camera intent.
        assertEquals(0, chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        File picked = new File(menu.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), PHOTO);
        // The gallery's answer is a file URI to a picture written into the cache dir.
        shadowOf(menu).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the user opens a document before the list is reloaded, and finds the photo on return
        open(buttons, "photo.jpg");
        settleScreens(menu);
        // waitForAnswers returns once the request queue is empty, so the upload and the document
        // fetch have both been answered.
        waitForAnswers(menu);
        menu.getOnBackPressedDispatcher().onBackPressed();
        LinearLayout reloaded = waitForEquipment(menu).findViewById(R.id.documentButtonGroup);
        // Three documents before the upload plus the new photo makes four buttons.
        assertEquals(4, reloaded.getChildCount());
        // The uploaded name is Photo-, eight digits, a dash, six digits and .jpg.
        assertTrue(firstButton(reloaded).matches("Photo-\\d{8}-\\d{6}\\.jpg"));
    }

    @Test
    public void photoFromCameraBecomesFirstDocument() throws Exception {
        // The login only stores the user here. A separate controller builds the menu activity, so
        // that it can be recreated later.
        loginDK();
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        menu = controller.get();
        searchCertId(menu, "4711");
        LinearLayout buttons = waitForEquipment(menu).findViewById(R.id.documentButtonGroup);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A camera app that answers ACTION_IMAGE_CAPTURE makes the upload chooser add one capture
        // intent.
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        ShadowActivity.IntentForResult chooser = upload(buttons);
        Parcelable[] cameras = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, cameras.length);
        Uri output = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture intent's output URI comes from the app's own FileProvider, so the camera app
        // writes into a file the app can read.
        assertEquals("dk.braralor.android.fileprovider", output.getAuthority());

        // the camera app writes its photo to the file behind EXTRA_OUTPUT
        File photo = new File(menu.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        Files.write(photo.toPath(), PHOTO);
        // the app is recreated while the camera app is open
        menu = controller.recreate().get();
        // The camera returns no data intent. The recreated activity can only find the photo
        // through what it kept across recreation.
        shadowOf(menu).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK, null);
        LinearLayout recreated = currentFragment(menu).getView().findViewById(R.id.documentButtonGroup);
        // The new activity has its own view, so the buttons are fetched again and the test waits
        // for the fourth button.
        waitFor("new document", () -> recreated.getChildCount() == 4);
        assertTrue(firstButton(recreated).startsWith("Photo-"));
        // The captured file is deleted once it has been uploaded.
        assertFalse(photo.exists());
    }

    @Test
    public void documentAnsweredAfterLeavingIsIgnored() {
        LinearLayout buttons = openTool("4711");
        for (String filename : new String[]{"photo.jpg", "certificate.pdf"}) {
            // For both document types the screen is opened and left at once. Once every answer has
            // been delivered, the equipment screen must still be showing.
            open(buttons, filename);
            settleScreens(menu);
            menu.getOnBackPressedDispatcher().onBackPressed();
            settleScreens(menu);
            waitForAnswers(menu);
            assertTrue(currentFragment(menu) instanceof EquipmentFragment);
            // Returning builds a new equipment view, so the buttons for the next round come from
            // it.
            buttons = currentFragment(menu).getView().findViewById(R.id.documentButtonGroup);
        }
    }

    @Test
    public void deniedCameraPermissionOpensNothing() {
        LinearLayout buttons = openTool("4711");
        // The permission is denied here, so no chooser may follow.
        ShadowActivity.IntentForResult started = upload(buttons, PackageManager.PERMISSION_DENIED);
        // what is left are the activities that led here
        assertFalse(Intent.ACTION_CHOOSER.equals(started.intent.getAction()));
        assertEquals(MainMenuActivity.class.getName(), started.intent.getComponent().getClassName());
    }
}
