/*
 * Edit screen for three properties of one tool held as JSON. It reads the tool from the navigation
 * arguments, fills the department, location and comments fields from the keys custom7, custom19
 * and custom17, and shows the activity's shared save button. Saving writes the edited text back
 * into the same JSON object and sends it with DataManager.updateEquipment. On success it replaces
 * the local copy with the returned object, passes it to the previous back-stack entry under
 * EquipmentFragment.BACK_STACK_KEY_EQUIPMENT_UPDATED, and navigates up. The save button belongs to
 * the activity, so it is shown when the view is created and hidden on detach.
 */
package dk.braralor.easycert.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import dk.braralor.easycert.BaseActivity;
import dk.braralor.easycert.DataManager;
import dk.braralor.easycert.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentEditFragment extends BaseStackableFragment {

    /**
     * Stays null when there are no arguments or the tool string is not valid JSON.
     */
    private JSONObject mTool;

    @Override
    public void onDetach() {
        // The save button lives in the activity's toolbar, so it is hidden here to keep it off
        // other screens.
        Button saveButton = getActivity().findViewById(R.id.action_bar_save_button);
        saveButton.setVisibility(View.GONE);

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equipment_edit, container, false);

        if( getArguments() != null ) {
            String toolStr = EquipmentEditFragmentArgs.fromBundle(getArguments()).getTool();
            try {
                mTool = new JSONObject(toolStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        resetPropertyViews(view);

        EditText departmentEdit = view.findViewById(R.id.equipmentPropertyEditValueDepartment);
        EditText locationEdit = view.findViewById(R.id.equipmentPropertyEditValueLocation);
        EditText commentsEdit = view.findViewById(R.id.equipmentPropertyEditValueComments);

        Button saveButton = getActivity().findViewById(R.id.action_bar_save_button);
        saveButton.setVisibility(View.VISIBLE);
        // The listener is replaced each time the view is created. It captures this view's
        // EditTexts, so the values saved come from the current view.
        saveButton.setOnClickListener(v -> {
            try {
                // The edits are written into mTool itself before the request, so the local object
                // holds them even if the update fails.
                mTool.put("custom7", departmentEdit.getText().toString());
                mTool.put("custom19", locationEdit.getText().toString());
                mTool.put("custom17", commentsEdit.getText().toString());
                saveEquipmentUpdate(mTool);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        return view;
    }

    private void populatePropertyView(TextView textView, EditText editText, int nameId, String key) {
        // optString gives an empty string for a missing key, so an absent property shows as an
        // empty field.
        String value = mTool.optString(key);
        textView.setText(nameId);
        editText.setText(value);
        // Hides the keyboard when the field loses focus.
        editText.setOnFocusChangeListener((v, isFocused) -> {
            if( !isFocused ) {
                ((BaseActivity)getActivity()).hideKeyboard(v);
            }
        });
    }

    /**
     * Called at creation and again after a successful save, so the fields show the values the
     * update returned.
     */
    private void resetPropertyViews(View view) {
        TextView departmentName = view.findViewById(R.id.equipmentPropertyEditNameDepartment);
        EditText departmentEdit = view.findViewById(R.id.equipmentPropertyEditValueDepartment);
        populatePropertyView(departmentName, departmentEdit, R.string.department, "custom7");

        TextView locationName = view.findViewById(R.id.equipmentPropertyEditNameLocation);
        EditText locationEdit = view.findViewById(R.id.equipmentPropertyEditValueLocation);
        populatePropertyView(locationName, locationEdit, R.string.location, "custom19");

        TextView commentsName = view.findViewById(R.id.equipmentPropertyEditNameComments);
        EditText commentsEdit = view.findViewById(R.id.equipmentPropertyEditValueComments);
        populatePropertyView(commentsName, commentsEdit, R.string.comments, "custom17");
    }

    private void saveEquipmentUpdate(JSONObject tool) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showLoadingHUD();

        DataManager dataManager = DataManager.getInstance(getActivity());

        dataManager.updateEquipment(tool, new DataManager.CommandListener() {
            @Override
            public void succeeded(JSONObject object) {
                // Nothing is left to update once the user has left this screen.
                if (getView() == null) return;
                // The returned object becomes the new local copy, so later edits start from it.
                mTool = object;
                resetPropertyViews(getView());
                // Runs before navigateUp, so the previous entry's saved state already holds the
                // update when that screen comes back.
                notifyEquipmentFragment(mTool);
                ((BaseActivity) getActivity()).dismissHud();
                navigateUp();
            }

            @Override
            public void failed(String message) {
                // After the user has left, a failure shows nothing; otherwise the loading HUD
                // gives way to an error HUD with the message.
                if (getView() == null) return;
                ((BaseActivity) getActivity()).dismissHud();
                ((BaseActivity) getActivity()).showErrorHud(message);
            }
        });
    }

    private void notifyEquipmentFragment(JSONObject obj) {
        NavController navController = NavHostFragment.findNavController(this);
        // With no previous entry there is no one to notify. The tool is stored as its JSON string.
        if(navController.getPreviousBackStackEntry() != null) {
            SavedStateHandle handle = navController.getPreviousBackStackEntry().getSavedStateHandle();
            handle.set(EquipmentFragment.BACK_STACK_KEY_EQUIPMENT_UPDATED, obj.toString());
        }
    }
}
