/*
 * Shows the signed-in user's username, full name and email, taken from DataManager's stored user
 * JSON, and offers logout. Logging out removes the "AuthorizedUser" entry from the app's private
 * preferences, starts MainActivity and finishes the current activity, so the profile is not left
 * on the back stack.
 */
package dk.braralor.easycert.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dk.braralor.easycert.BaseActivity;
import dk.braralor.easycert.DataManager;
import dk.braralor.easycert.MainActivity;
import dk.braralor.easycert.R;

import org.json.JSONObject;

public class ProfileFragment extends BaseStackableFragment {

    /**
     * A plain factory; the fragment takes no arguments.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        JSONObject data = DataManager.getInstance(getActivity()).getUser();

        populatePropertyView(view.findViewById(R.id.equipmentPropertyProfileUsername), R.string.username, data.optString("username"));
        // Joins first and last name with one space. optString supplies an empty part when either
        // one is absent.
        populatePropertyView(view.findViewById(R.id.equipmentPropertyProfileName), R.string.name, data.optString("firstname") + " " + data.optString("lastname"));
        populatePropertyView(view.findViewById(R.id.equipmentPropertyProfileEmail), R.string.email, data.optString("email"));

        Button logoutButton = view.findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showLoadingHUD();

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Removing this entry is what signs the user out. apply updates the in-memory
                // preferences at once and writes to disk in the background.
                editor.remove("AuthorizedUser");
                editor.apply();

                Intent intent = new Intent(getActivity(), MainActivity.class);
                // MainActivity is started before finish(), so the app still has a screen to show
                // when this activity closes.
                getActivity().startActivity(intent);

                ((BaseActivity) getActivity()).dismissHud();
                getActivity().finish();
            }
        });

        return view;
    }

    /**
     * Fills one reusable property row: makes it visible, sets its label from a string resource id
     * and sets its value text. The row must contain views with the ids equipmentPropertyName and
     * equipmentPropertyValue.
     */
    private void populatePropertyView(View view, int fieldName, String fieldValue) {
        view.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.equipmentPropertyName)).setText(fieldName);
        ((TextView) view.findViewById(R.id.equipmentPropertyValue)).setText(fieldValue);
    }
}
