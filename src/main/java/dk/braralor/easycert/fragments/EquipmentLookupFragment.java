/*
 * Lets the user find equipment by certificate ID, by equipment ID, or by scanning a code, and then
 * opens the equipment screen. A search shows a loading HUD and chains three DataManager calls
 * through their listeners. The lookup returns a tool JSON object, whose "id" is used to fetch its
 * documents and then its notes. Only when the notes arrive is the HUD dismissed, the inputs
 * cleared and navigation started, with all three passed as JSON text. A failure at any stage
 * dismisses the HUD and shows the error. Typing into one ID field clears the other, so a search
 * normally uses just one of them.
 */
package dk.braralor.easycert.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.navigation.NavDirections;

import dk.braralor.easycert.BaseActivity;
import dk.braralor.easycert.DataManager;
import dk.braralor.easycert.R;
import dk.braralor.easycert.scanner.ScannerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipmentLookupFragment extends BaseStackableFragment {

    /**
     * Ties the scanner's activity result back to onActivityResult; results with any other request
     * code are ignored there.
     */
    private static final int CODE_SCANNER_REQUEST = 2;

    public static EquipmentLookupFragment newInstance() {
        return new EquipmentLookupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_equipment_lookup, container, false);

        AppCompatButton scanButton = view.findViewById(R.id.scanButton);
        // The scanner starts only while the fragment is attached to an activity; its result comes
        // back through onActivityResult with CODE_SCANNER_REQUEST.
        scanButton.setOnClickListener((clickView) -> {
            if (getActivity() != null) {
                Intent scannerIntent = new Intent(getActivity(), ScannerActivity.class);
                startActivityForResult(scannerIntent, CODE_SCANNER_REQUEST);
            }
        });

        // Both fields are final locals so each one's listeners can reach the other field.
        final EditText certIdEditText = view.findViewById(R.id.certIdEditText);
        final EditText equipmentIdEditText = view.findViewById(R.id.equipmentIdEditText);

        // Search if the "enter" key is pressed
        certIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // && binds tighter than ||. So this fires on the keyboard's send action, or on
                // an unspecified action ID together with a key-down event. Acting only on key-down
                // means one Enter press searches once.
                if(actionId == EditorInfo.IME_ACTION_SEND || actionId==EditorInfo.IME_ACTION_UNSPECIFIED&& event.getAction()==KeyEvent.ACTION_DOWN) {

                    final String certId = v.getText().toString();
                    // Empty text starts no lookup, but the keyboard is still hidden below.
                    if (!certId.equals("")) {
                        lookupEquipmentByCertId(certId);
                    }
                }

                // Hides the keyboard whether or not a search ran, using a null token when nothing
                // has focus.
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus() == null ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Returning true marks the editor action as handled, even when it did not match
                // the condition above.
                return true;
            }
        });

        // Clear the "other" edittext when editing one of both edittexts
        certIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // only clear the edittext when it has focus - this means the user is typing into it
               if (getActivity().getCurrentFocus() == certIdEditText) {
                   // This setText fires the other field's watcher, but that field lacks focus, so
                   // it does not clear this one in turn.
                   equipmentIdEditText.setText("");
               }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Hide keyboard when edittext is not in focus.
        certIdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard as soon as the field loses focus.
                if (!hasFocus) {
                    ((BaseActivity)getActivity()).hideKeyboard(v);
                }
            }
        });

        // Search if the "enter" key is pressed
        equipmentIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Same condition as the certificate field: the send action, or an unspecified
                // action on key-down only.
                if(actionId == EditorInfo.IME_ACTION_SEND || actionId==EditorInfo.IME_ACTION_UNSPECIFIED&& event.getAction()==KeyEvent.ACTION_DOWN) {

                    final String equipmentId = v.getText().toString();
                    // An empty equipment ID starts nothing; the keyboard is still hidden and the
                    // action is still consumed.
                    if (!equipmentId.equals("")) {
                        lookupEquipmentByEquipmentId(equipmentId);
                    }
                }

                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus() == null ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                return true;
            }
        });

        // Clear the "other" edittext when editing one of both edittexts
        equipmentIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // only clear the edittext when it has focus - this means the user is typing into it
                if (getActivity().getCurrentFocus() == equipmentIdEditText) {
                    // Mirrors the certificate watcher; the focus test keeps the programmatic clear
                    // from starting a chain of clears.
                    certIdEditText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Hide keyboard when edittext is not in focus.
        equipmentIdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((BaseActivity)getActivity()).hideKeyboard(v);
                }
            }
        });

        final Button searchButton = view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Search logic lives in its own method so the button reads the current field text
                // at click time.
                handleSearchButtonClicked();
            }
        });
        return view;
    }

    /**
     * The certificate ID takes priority. For example, with certificate "123" and equipment "X",
     * only the certificate lookup runs, and the equipment ID is used only when the certificate
     * field is empty.
     */
    private void handleSearchButtonClicked() {
        View view = getView();
        // Without a view, nothing happens, including hiding the keyboard.
        if (view != null) {
            boolean searched = false;
            final EditText certIdEditText = view.findViewById(R.id.certIdEditText);
            final String certId = certIdEditText.getText().toString();
            if (!certId.equals("")) {
                lookupEquipmentByCertId(certId);
                searched = true;
            }

            if (!searched) {
                final EditText equipmentIdEditText = view.findViewById(R.id.equipmentIdEditText);
                final String equipmentId = equipmentIdEditText.getText().toString();
                if (!equipmentId.equals("")) {
                    lookupEquipmentByEquipmentId(equipmentId);
                }
            }

            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus() == null ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void lookupEquipmentByCertId(final String certId) {
        ((BaseActivity)getActivity()).showLoadingHUD();
        DataManager.getInstance(getActivity()).lookupEquipmentByCertId(certId, new DataManager.CommandListener() {
            @Override
            public void succeeded(JSONObject responseObject) {

                // On success the HUD is left showing, because two more calls follow.
                fetchDocumentsAndContinue(responseObject);
            }

            @Override
            public void failed(String error) {
                ((BaseActivity)getActivity()).dismissHud();
                ((BaseActivity)getActivity()).showErrorHud(error);
            }
        });
    }

    private void lookupEquipmentByEquipmentId(final String equipmentId) {
        ((BaseActivity)getActivity()).showLoadingHUD();
        DataManager.getInstance(getActivity()).lookupEquipmentByEquipmentId(equipmentId, new DataManager.CommandListener() {
            @Override
            public void succeeded(JSONObject responseObject) {

                fetchDocumentsAndContinue(responseObject);
            }

            @Override
            public void failed(String error) {
                ((BaseActivity)getActivity()).dismissHud();
                ((BaseActivity)getActivity()).showErrorHud(error);
            }
        });
    }

    /**
     * Second stage: it needs the tool's "id", and it sends an empty string when the object has no
     * such key, because of the optString default.
     */
    private void fetchDocumentsAndContinue(final JSONObject tool) {

        // fetch documents in a second call, when we have the tool ID
        DataManager.getInstance(getActivity()).documentsForEquipment(tool.optString("id",""), new DataManager.ArrayCommandListener() {

            @Override
            public void succeeded(JSONArray documents) {

                // Passes the tool and documents forward so the final stage has all three pieces.
                fetchNotesAndContinue(tool, documents);
            }

            @Override
            public void failed(String error) {
                ((BaseActivity)getActivity()).dismissHud();
                ((BaseActivity)getActivity()).showErrorHud(error);
            }
        });
    }

    /**
     * Third and last stage, which must run after the documents call because it completes the data
     * for navigation.
     */
    private void fetchNotesAndContinue(final JSONObject tool, final JSONArray documents) {

        // fetch notes in a third call, when we have the tool ID and its documents
        DataManager.getInstance(getActivity()).notesForEquipment(tool.optString("id",""), new DataManager.ArrayCommandListener() {

            @Override
            public void succeeded(JSONArray notes) {

                ((BaseActivity)getActivity()).dismissHud();

                // Both fields are emptied before leaving this screen.
                clearInputs();

                // JSON objects and arrays travel as their toString text, because the navigation
                // arguments are declared as strings.
                NavDirections actionToEquipment = EquipmentLookupFragmentDirections.actionEquipmentLookupToEquipment(tool.toString(), documents.toString(), notes.toString());
                safeNavigate(actionToEquipment);
            }

            @Override
            public void failed(String error) {
                ((BaseActivity)getActivity()).dismissHud();
                ((BaseActivity)getActivity()).showErrorHud(error);
            }
        });
    }

    /**
     * Does nothing if the view is gone; setting text fires the watchers, but both fields end empty
     * either way.
     */
    private void clearInputs() {
        View view = getView();
        if (view != null) {
            final EditText certIdEditText = view.findViewById(R.id.certIdEditText);
            certIdEditText.setText("");

            final EditText equipmentIdEditText = view.findViewById(R.id.equipmentIdEditText);
            equipmentIdEditText.setText("");
        }
    }

    //region -- start of code connected to the scanner
    // called back from the scanner
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled scan or another request code is ignored, and no HUD is shown.
        if (requestCode == CODE_SCANNER_REQUEST && resultCode == Activity.RESULT_OK) {

            // A result without data is dropped without any lookup.
            if (data == null) {
                return;
            }
            // handle the barcode scanning result
            String url = data.getStringExtra("ActivityResultBarcode");
            // If the barcode extra is missing, nothing is looked up.
            if (url != null) {
                // Takes everything after the last "tools%3A", the URL-encoded form of "tools:",
                // which is 8 characters long. For example, ".../tools%3A4711" gives "4711", which
                // is then looked up as a certificate ID. A code without it is looked up whole.
                int marker = url.lastIndexOf("tools%3A");
                String idFoundInUrl = marker == -1 ? url : url.substring(marker + 8);
                // A scanned value is always looked up as a certificate ID, never as an equipment
                // ID.
                lookupEquipmentByCertId(idFoundInUrl);
            }
        }
    }
    //endregion -- end of code connected to the scanner
}
