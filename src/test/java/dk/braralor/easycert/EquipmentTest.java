/*
 * Robolectric tests for finding a tool and working on it. They cover lookup by certificate ID, by
 * equipment ID and by a scanned code, error HUDs for lookups and saves, editing and saving,
 * answers that arrive after leaving, and the Up arrow and bottom navigation. Each test logs in as
 * the DK user through AppTestCase and reads screens through currentFragment.
 */
package dk.braralor.easycert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.braralor.easycert.fragments.EquipmentEditFragment;
import dk.braralor.easycert.fragments.EquipmentFragment;
import dk.braralor.easycert.fragments.EquipmentLookupFragment;
import dk.braralor.easycert.fragments.ProfileFragment;
import dk.braralor.easycert.scanner.ScannerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EquipmentTest extends AppTestCase {

    /**
     * Plain text children, such as document buttons, give their text. Any other child is taken as
     * a note row, whose date, time, author and content are joined with single spaces.
     */
    private static List<String> childTexts(View root, int id) {
        List<String> texts = new ArrayList<>();
        LinearLayout group = root.findViewById(id);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            texts.add(child instanceof TextView ? ((TextView) child).getText().toString()
                    : text(child, R.id.noteDate) + " " + text(child, R.id.noteTime) + " "
                    + text(child, R.id.noteAuthor) + " " + text(child, R.id.noteContent));
        }
        return texts;
    }

    @Test
    public void lookupByCertificateIdShowsEquipment() {
        MainMenuActivity menu = loginDK();
        searchCertId(menu, "4711");
        View screen = waitForEquipment(menu);

        View department = screen.findViewById(R.id.equipmentPropertyDepartment);
        assertEquals("Department", text(department, R.id.equipmentPropertyName));
        assertEquals("Workshop", text(department, R.id.equipmentPropertyValue));
        assertEquals("EQ-100", text(screen.findViewById(R.id.equipmentPropertyEquipmentId), R.id.equipmentPropertyValue));
        // custom20 is empty for this tool
        assertEquals(View.GONE, screen.findViewById(R.id.equipmentPropertyOutlay).getVisibility());
        // last first; the txt document gets no button
        assertEquals(List.of("label.png", "photo.jpg", "certificate.pdf"), childTexts(screen, R.id.documentButtonGroup));
        assertEquals(List.of("2026-06-12 14:05 written by Jens Hansen Moved to hall 2",
                "2026-03-01 09:30 written by Inspector Olsen Inspected, no remarks"), childTexts(screen, R.id.notesList));
        assertEquals("Notes", text(screen, R.id.equipmentPropertyNameNotes));

        // a document button's icon keeps its place however often the button is laid out
        TextView button = (TextView) ((LinearLayout) screen.findViewById(R.id.documentButtonGroup)).getChildAt(0);
        // The button is laid out at width 300, then 400, then 300 again. The icon's left edge must
        // equal its first value, so the position depends only on the current width and does not
        // build up over layouts.
        button.layout(0, 0, 300, 60);
        int iconLeft = button.getCompoundDrawables()[0].getBounds().left;
        button.layout(0, 0, 400, 60);
        button.layout(0, 0, 300, 60);
        assertEquals(iconLeft, button.getCompoundDrawables()[0].getBounds().left);

        // the tool's photo comes from the stand-in's img.php
        android.widget.ImageView photo = screen.findViewById(R.id.equipmentImageView);
        // The image is loaded asynchronously, so the test waits for a drawable instead of
        // asserting at once.
        waitFor("photo", () -> photo.getDrawable() != null);
    }

    @Test
    public void lookupByEquipmentIdWithSendAction() {
        MainMenuActivity menu = loginDK();
        EditText field = menu.findViewById(R.id.equipmentIdEditText);
        field.setText("EQ-100");
        // The keyboard's Send action on the equipment ID field starts the same lookup as the
        // Search button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        View screen = waitForEquipment(menu);
        // The Equipment row of the tool found by equipment ID shows its certificate ID.
        assertEquals("4711", text(screen.findViewById(R.id.equipmentPropertyEquipment), R.id.equipmentPropertyValue));

        // the lookup fields are empty on return
        menu.getOnBackPressedDispatcher().onBackPressed();
        waitFor("lookup screen", () -> currentFragment(menu) instanceof EquipmentLookupFragment);
        assertEquals("", ((EditText) menu.findViewById(R.id.equipmentIdEditText)).getText().toString());
    }

    @Test
    public void scanResultIsLookedUpAsCertificateId() {
        MainMenuActivity menu = loginDK();
        menu.findViewById(R.id.scanButton).performClick();
        // The scan button starts ScannerActivity for a result.
        Intent scan = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        // A scanned URL whose query carries the ID after a prefix must be reduced to 4711 before
        // the lookup.
        Intent result = new Intent().putExtra("ActivityResultBarcode", "https://example.invalid/?q=tools%3A4711");
        shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, result);
        View screen = waitForEquipment(menu);
        assertEquals("4711", text(screen.findViewById(R.id.equipmentPropertyEquipment), R.id.equipmentPropertyValue));

        // a code that holds only the ID is looked up as it is
        menu.getOnBackPressedDispatcher().onBackPressed();
        waitFor("lookup screen", () -> currentFragment(menu) instanceof EquipmentLookupFragment);
        menu.findViewById(R.id.scanButton).performClick();
        scan = shadowOf(menu).getNextStartedActivityForResult().intent;
        // A bare ID from the scanner is used unchanged.
        shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ActivityResultBarcode", "4713"));
        screen = waitForEquipment(menu);
        assertEquals("4713", text(screen.findViewById(R.id.equipmentPropertyEquipment), R.id.equipmentPropertyValue));
    }

    @Test
    public void lookupErrorsShowInHud() {
        MainMenuActivity menu = loginDK();
        // An unknown certificate ID gives Not found.
        searchCertId(menu, "1234");
        waitForHud("Not found");

        // tool 4712 belongs to a customer the user has no relation to
        searchCertId(menu, "4712");
        waitForHud("Unauthorized");
        // A failed lookup leaves the user on the lookup screen.
        assertTrue(currentFragment(menu) instanceof EquipmentLookupFragment);
    }

    /**
     * Looks up tool 4711, taps Edit, waits for the edit screen and returns its view.
     */
    private static View openEdit(MainMenuActivity menu) {
        searchCertId(menu, "4711");
        waitForEquipment(menu).findViewById(R.id.editButton).performClick();
        waitFor("edit screen", () -> currentFragment(menu) instanceof EquipmentEditFragment);
        return currentFragment(menu).getView();
    }

    @Test
    public void editAndSaveUpdatesEquipment() {
        MainMenuActivity menu = loginDK();
        View edit = openEdit(menu);
        // The edit fields start filled with the tool's current values.
        assertEquals("Workshop", text(edit, R.id.equipmentPropertyEditValueDepartment));
        assertEquals("Hall 2", text(edit, R.id.equipmentPropertyEditValueLocation));
        View save = menu.findViewById(R.id.action_bar_save_button);
        // The save button shows only while the edit screen is open; the next test steps check that
        // it is hidden after saving.
        assertEquals(View.VISIBLE, save.getVisibility());

        type(menu, R.id.equipmentPropertyEditValueLocation, "Hall 7");
        save.performClick();
        View screen = waitForEquipment(menu);
        // The saved value reaches the equipment row only after the server's answer, so the test
        // waits for it.
        waitFor("updated row", () -> text(screen.findViewById(R.id.equipmentPropertyLocation), R.id.equipmentPropertyValue).equals("Hall 7"));
        assertEquals(View.GONE, save.getVisibility());

        // the edit is still shown after a document was opened and closed
        ((LinearLayout) screen.findViewById(R.id.documentButtonGroup)).getChildAt(0).performClick();
        waitFor("document", () -> !(currentFragment(menu) instanceof EquipmentFragment));
        menu.getOnBackPressedDispatcher().onBackPressed();
        View again = waitForEquipment(menu);
        assertEquals("Hall 7", text(again.findViewById(R.id.equipmentPropertyLocation), R.id.equipmentPropertyValue));
    }

    @Test
    public void saveAnsweredAfterLeavingIsIgnored() {
        MainMenuActivity menu = loginDK();
        openEdit(menu);
        // Save is tapped and the screen is left at once, so the answer arrives after the edit
        // screen has closed.
        menu.findViewById(R.id.action_bar_save_button).performClick();
        menu.getOnBackPressedDispatcher().onBackPressed();
        settleScreens(menu);
        waitForAnswers(menu);
        // The late answer must not navigate again: the screen stays the one Back led to.
        assertTrue(currentFragment(menu) instanceof EquipmentFragment);
    }

    @Test
    public void failedSaveShowsServerMessage() {
        MainMenuActivity menu = loginDK();
        openEdit(menu);
        // the SE contract holds no tool 4711
        DataManager.getInstance(menu).setSupplierIndex(1);
        menu.findViewById(R.id.action_bar_save_button).performClick();
        waitForHud("Tool not found");
        // A failed save keeps the user on the edit screen.
        assertTrue(currentFragment(menu) instanceof EquipmentEditFragment);
    }

    @Test
    public void upArrowAndBottomNavigation() {
        MainMenuActivity menu = loginDK();
        // The start screen has no Up arrow; the equipment screen's lookup turns it on.
        assertEquals(0, menu.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP);
        searchCertId(menu, "4711");
        waitForEquipment(menu);
        assertTrue((menu.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Up leads back to the lookup screen.
        menu.onSupportNavigateUp();
        waitFor("lookup screen", () -> currentFragment(menu) instanceof EquipmentLookupFragment);

        // Bottom navigation moves to the profile and back to the lookup.
        menu.findViewById(R.id.navigation_profile).performClick();
        waitFor("profile", () -> currentFragment(menu) instanceof ProfileFragment);
        menu.findViewById(R.id.navigation_equipment_lookup).performClick();
        waitFor("lookup screen", () -> currentFragment(menu) instanceof EquipmentLookupFragment);
    }
}
