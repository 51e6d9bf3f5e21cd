/*
 * Shows one piece of equipment held as JSON: its property rows, a set of document buttons and its
 * notes. It also lets the user edit the equipment or upload a photo of it. resetPropertyViews
 * rebuilds all visible content from mTool, mDocuments and mNotes, and it runs again whenever one
 * of those fields is replaced: when a tool is handed back through the back stack's saved state,
 * and when the document list is fetched again after an upload. Uploading is a chain: the upload
 * button checks camera permission, openImageIntent offers camera or gallery, onActivityResult
 * reads the chosen image, uploadFile sends it Base64-encoded, and reloadDocumentList refreshes the
 * buttons and closes the loading HUD.
 */
package dk.braralor.easycert.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import dk.braralor.easycert.BaseActivity;
import dk.braralor.easycert.DataManager;
import dk.braralor.easycert.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentFragment extends BaseStackableFragment {
    /**
     * Key that onViewCreated watches in the current back stack entry's saved state for a returned
     * tool JSON string.
     */
    public static String BACK_STACK_KEY_EQUIPMENT_UPDATED = "BACK_STACK_KEY_EQUIPMENT_UPDATED";
    /**
     * Tool record on screen. Its string fields fill the property rows, and its "id" field names
     * the tool for the image URL, uploads and document reloads.
     */
    private JSONObject mTool;
    /**
     * Document descriptors read for "type" and "filename". reloadDocumentList replaces the whole
     * array.
     */
    private JSONArray mDocuments;
    /**
     * Note objects read for "date", "time", "usertext" and "text".
     */
    private JSONArray mNotes;
    /**
     * Links the chooser started by openImageIntent to its result in onActivityResult.
     */
    private static final int SELECT_PICTURE_REQUEST_CODE = 345;
    /**
     * Matches the requestPermissions call to the branch in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Absolute path of the temp file the camera writes into. It is set before the chooser starts
     * and read back when the result arrives, so it is also saved under KEY_CURRENT_PHOTO_PATH.
     */
    private String mCurrentPhotoPath;
    private static final String KEY_CURRENT_PHOTO_PATH = "mCurrentPhotoPath";

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public EquipmentFragment() {
    }

    /**
     * Sets the three data fields before resetPropertyViews runs, because that method reads all of
     * them, and then wires the edit and upload buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_equipment, container, false);
        // The camera may outlive this fragment; its photo path comes back from the saved state.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString(KEY_CURRENT_PHOTO_PATH);
        }

        if (getArguments() != null) {
            try {
                // Tool and documents are taken from the arguments only once, so a tool returned by
                // the edit screen and a list replaced by reloadDocumentList survive view
                // re-creation; notes are re-read every time.
                if (mTool == null) {
                    mTool = new JSONObject(EquipmentFragmentArgs.fromBundle(getArguments()).getTool());
                }
                if (mDocuments == null) {
                    mDocuments = new JSONArray(EquipmentFragmentArgs.fromBundle(getArguments()).getDocuments());
                }
                mNotes = new JSONArray(EquipmentFragmentArgs.fromBundle(getArguments()).getNotes());

            } catch (JSONException e) {
                // A malformed argument is only logged. The field keeps its earlier value, or null
                // if it was never set.
                e.printStackTrace();
            }
        }

        ImageView equipmentImageView = rootView.findViewById(R.id.equipmentImageView);
        // optString with a default gives "" when the tool has no id, which skips the image
        // request.
        String toolID = mTool.optString("id", "");
        if (!toolID.equals("")) {
            // The base address can be overridden through the system property easycert.imageUrl.
            // For tool id 17 the query reads "?toolid=17&contract=" followed by the supplier
            // contract.
            String imgURL = System.getProperty("easycert.imageUrl", "https://server.example/img.php") + "?"
                    + "toolid=" + toolID
                    + "&contract=" + DataManager.getInstance(getActivity()).getSupplierContract();

            DataManager.getInstance(getActivity()).setImageFromUrl(equipmentImageView, imgURL);
        }

        resetPropertyViews(rootView, inflater);

        Button editButton = rootView.findViewById(R.id.editButton);
        editButton.setOnClickListener(view -> {
            // The whole tool goes to the edit screen as a JSON string. On return, onViewCreated
            // picks up any tool stored under BACK_STACK_KEY_EQUIPMENT_UPDATED.
            NavDirections directions = EquipmentFragmentDirections.actionEquipmentToEquipmentEdit(mTool.toString());
            safeNavigate(directions);
        });

        Button uploadButton = rootView.findViewById(R.id.uploadButton);
        uploadButton.setOnClickListener(view -> {
            // If camera permission is already granted the chooser opens at once. Otherwise
            // permission is requested, and onRequestPermissionsResult opens the chooser after a
            // grant.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openImageIntent();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreateView. When no photo has been started, null is stored
        // and null comes back.
        outState.putString(KEY_CURRENT_PHOTO_PATH, mCurrentPhotoPath);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Now that the view is created, it's safe to interact with it.
        NavBackStackEntry navBackStackEntry = NavHostFragment.findNavController(this).getCurrentBackStackEntry();
        if (navBackStackEntry != null) {
            // The observer is tied to the view's lifecycle, so it stops when the view is destroyed
            // and is registered again with each new view.
            MutableLiveData<String> liveData = navBackStackEntry.getSavedStateHandle().getLiveData(BACK_STACK_KEY_EQUIPMENT_UPDATED);
            liveData.observe(getViewLifecycleOwner(), updatedTool -> {
                Log.i("EASYCERT", "observed returned value");
                try {
                    String updatedToolString = liveData.getValue();
                    // A null value means no tool was returned, so the views stay as they are.
                    if (updatedToolString != null) {
                        mTool = new JSONObject(updatedToolString);
                        // The stored view and a fresh inflater are used because this runs outside
                        // onCreateView. Only mTool has changed, but documents and notes are
                        // redrawn too.
                        resetPropertyViews(view, LayoutInflater.from(getActivity()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Remove the returned value once handled so it is not observed again
                navBackStackEntry.getSavedStateHandle().remove(BACK_STACK_KEY_EQUIPMENT_UPDATED);
            });
        }
    }

    /**
     * Fills one label/value row from mTool[key], or hides the row when the value is empty.
     * optString returns "" for a missing key and the string form of other values, so a number 12
     * shows as "12".
     */
    private void populatePropertyView(View view, int labelResource, String key) {
        String value = mTool.optString(key);
        if (value.equals("")) {
            view.setVisibility(View.GONE);
        } else {
            // VISIBLE is set explicitly so that a row hidden on an earlier pass reappears when an
            // updated tool has a value.
            view.setVisibility(View.VISIBLE);
            TextView propertyName = view.findViewById(R.id.equipmentPropertyName);
            propertyName.setText(labelResource);

            TextView propertyValue = view.findViewById(R.id.equipmentPropertyValue);
            propertyValue.setText(value);
        }
    }

    /**
     * Redraws every property row, the document buttons and the notes from the current fields. It
     * can be called repeatedly because each list is cleared before it is refilled. The inflater is
     * only used for document buttons and note rows.
     */
    private void resetPropertyViews(View rootView, LayoutInflater inflater) {
        // Equipment
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyEquipment), R.string.equipment, "id");

        // Equipment ID
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyEquipmentId), R.string.equipment_id, "custom84");

        // Type
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyType), R.string.type, "group");

        // Next service
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyNextService), R.string.next_service, "nextservice");

        // Last service
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyLastService), R.string.last_service, "lastservice");

        // Product status
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyProductStatus), R.string.product_status, "custom8");

        // Department
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyDepartment), R.string.department, "custom7");

        // Location
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyLocation), R.string.location, "custom19");

        // WLL|SWL (kg)
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyWLL), R.string.wll_swl_kg, "custom9");

        // Length|Height (m)
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyLengthHeight), R.string.length_height_m, "custom11");

        // Outlay|span
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyOutlay), R.string.outlay_span, "custom20");

        // Proof load (kg)
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyProof), R.string.proof_load_kg, "custom14");

        // Existing number
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyExistingNumber), R.string.existing_number, "custom5");

        // PO number
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyPONumber), R.string.po_number, "custom6");

        // Year of production
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyYearOfProduction), R.string.year_of_production, "custom3");

        // Supplier
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertySupplier), R.string.supplier, "custom85");

        // Serialnumber
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertySerialnumber), R.string.serialnumber, "serialnumber");

        // FKU order number
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyFKUOrderNumber), R.string.fku_order_number, "custom192");

        // FKU stock number
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyFKUStockNumber), R.string.fku_stock_number, "custom191");

        // Comments
        populatePropertyView(rootView.findViewById(R.id.equipmentPropertyComments), R.string.comments, "custom17");

        // Documents
        LinearLayout documentButtonGroup = rootView.findViewById(R.id.documentButtonGroup);
        // An empty array hides the whole group. Any old buttons are left in place but unseen.
        if (mDocuments.length() == 0) {
            documentButtonGroup.setVisibility(View.GONE);
        } else {
            documentButtonGroup.setVisibility(View.VISIBLE);

            // Cleared first so that a repeated call does not stack duplicate buttons.
            documentButtonGroup.removeAllViews();
            // Walks the array from the end, so the last entry appears first: for [a, b, c] the
            // buttons read c, b, a.
            for (int i = mDocuments.length() - 1; i >= 0; --i) {
                final JSONObject document = mDocuments.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (document != null) {
                    Button button = null;
                    // Only "jpg", "pdf" and "png" get a button. Any other type, or a missing one,
                    // leaves button null and the document is not shown.
                    switch (document.optString("type")) {
                        case "jpg":
                            button = (Button)inflater.inflate(R.layout.document_button_jpg, documentButtonGroup, false);
                            break;
                        case "pdf":
                            button = (Button)inflater.inflate(R.layout.document_button_pdf, documentButtonGroup, false);
                            break;
                        case "png":
                            button = (Button)inflater.inflate(R.layout.document_button_png, documentButtonGroup, false);
                            break;
                    }

                    if (button != null) {
                        button.setText(document.optString("filename"));
                        // The descriptor is stored as the tag so the listener can read its type
                        // back from the clicked view.
                        button.setTag(document);
                        documentButtonGroup.addView(button);
                        button.setOnClickListener(view -> {
                            // "jpg" and "png" open the image document screen and "pdf" opens the
                            // PDF screen; each receives the descriptor as a JSON string.
                            switch (((JSONObject) view.getTag()).optString("type")) {
                                case "jpg":
                                case "png":
                                    NavDirections directions = EquipmentFragmentDirections.actionEquipmentToImageDocument(document.toString());
                                    safeNavigate(directions);
                                    break;
                                case "pdf":
                                    directions = EquipmentFragmentDirections.actionEquipmentToPdfDocument(document.toString());
                                    safeNavigate(directions);
                                    break;
                            }
                        });
                    }
                }
            }
        }

        // Notes
        LinearLayout notesContainer = rootView.findViewById(R.id.notesContainer);
        // An empty notes array hides the notes section together with its heading.
        if (mNotes.length() == 0) {
            notesContainer.setVisibility(View.GONE);
        } else {
            notesContainer.setVisibility(View.VISIBLE);

            TextView propertyName = rootView.findViewById(R.id.equipmentPropertyNameNotes);
            propertyName.setText(R.string.notes);

            LinearLayout notesList = rootView.findViewById(R.id.notesList);
            // Cleared first for the same reason as the document buttons.
            notesList.removeAllViews();
            // Notes use the same reverse order as the documents: the last array entry is shown at
            // the top.
            for (int i = mNotes.length() - 1; i >= 0; --i) {
                final JSONObject note = mNotes.optJSONObject(i);
                if (note != null) {
                    LinearLayout noteLayout = (LinearLayout) inflater.inflate(R.layout.equipment_note_view, notesList, false);
                    // The row is attached before it is filled, so it is added even when some of
                    // the note's fields are empty.
                    notesList.addView(noteLayout);

                    TextView textView = noteLayout.findViewById(R.id.noteDate);
                    textView.setText(note.optString("date"));

                    textView = noteLayout.findViewById(R.id.noteTime);
                    textView.setText(note.optString("time"));

                    textView = noteLayout.findViewById(R.id.noteAuthor);
                    // written_by is a format string that receives the note's "usertext" value.
                    textView.setText(String.format(getResources().getString(R.string.written_by), note.optString("usertext")));

                    textView = noteLayout.findViewById(R.id.noteContent);
                    textView.setText(note.optString("text"));
                }
            }
        }
    }

    /**
     * Starts one chooser built on the gallery picker. A camera capture is added only when a camera
     * app resolves and a temp file could be created.
     */
    private void openImageIntent() {
        // Determine Uri of camera image to save.
        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                // createTempFile adds a unique part between the "JPEG_" + millis prefix and
                // ".jpg". The file goes in the app's external pictures directory.
                photoFile = File.createTempFile(
                        "JPEG_" + System.currentTimeMillis(), /* prefix */
                        ".jpg", /* suffix */
                        getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
                );
                // Recorded before launch. The camera writes to this file through EXTRA_OUTPUT
                // instead of returning the image, so onActivityResult finds the photo only by this
                // path.
                mCurrentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // If the file could not be created, the camera option is dropped and only the gallery
            // is offered.
            if (photoFile != null) {
                // The file is shared as a content URI through FileProvider, so the camera app can
                // write into this app's storage.
                Uri photoURI = FileProvider.getUriForFile(getActivity(), "dk.braralor.android.fileprovider", photoFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                cameraIntents.add(captureIntent);
            }
        }

        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // The result arrives in onActivityResult under SELECT_PICTURE_REQUEST_CODE.
        startActivityForResult(chooserIntent, SELECT_PICTURE_REQUEST_CODE);
    }

    /**
     * Cancelled results and other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE_REQUEST_CODE) {
                // Counted as a camera result when there is no data, no URI, or the action is image
                // capture. A gallery pick is expected to carry the picked image's URI in getData.
                final boolean isCamera = (data == null || data.getData() == null || (data.getAction() != null && data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)));

                if (isCamera) {
                    // uploadFile reads the whole photo into memory, so the file is deleted after
                    // it returns. A failed delete is only logged.
                    try (InputStream inputStream = new FileInputStream(mCurrentPhotoPath)) {
                        uploadFile(inputStream);

                        // Cleanup of created file.
                        File file = new File(mCurrentPhotoPath);
                        if (file.exists()) {
                            boolean deleted = file.delete();
                            if (!deleted) {
                                Log.e("EasyCert", "File '" + mCurrentPhotoPath + "' could not be deleted.");
                            }
                        }
                    } catch (IOException e) {
                        // A read failure skips both the upload and the delete.
                        e.printStackTrace();
                    }
                } else {
                    Uri selectedImageUri = data.getData();
                    if (null != selectedImageUri) {
                        // A gallery image is read through the content resolver from its content
                        // URI.
                        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(selectedImageUri)) {
                            uploadFile(inputStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks, Base64-encodes it and sends it for
     * the current tool id. The loading HUD shown here is closed by reloadDocumentList on success,
     * or by failed below.
     */
    private void uploadFile(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        final int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len;
        // read returns -1 only at the end of the stream. Each pass writes just the len bytes
        // actually read, so a short last chunk adds no stale bytes.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        byte[] imageBytes = byteBuffer.toByteArray();
        // Every 3 bytes become 4 characters, so a 3,000-byte photo yields 4,000 characters before
        // the line breaks that DEFAULT inserts.
        String imageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        ((BaseActivity)getActivity()).showLoadingHUD();
        DataManager.getInstance(getActivity()).uploadImage(mTool.optString("id"), imageString, new DataManager.CommandListener() {
            @Override
            public void succeeded(JSONObject responseJSON) {
                // On success the HUD stays up until the document reload finishes.
                reloadDocumentList();
            }

            @Override
            public void failed(String message) {
                // If the view has gone, the HUD is neither dismissed nor replaced by an error.
                if (getView() == null) return;
                ((BaseActivity) getActivity()).dismissHud();
                ((BaseActivity) getActivity()).showErrorHud(message);
            }
        });
    }

    /**
     * Fetches the documents for the current tool id and replaces mDocuments with the response,
     * then redraws everything through resetPropertyViews.
     */
    private void reloadDocumentList() {
        DataManager.getInstance(getActivity()).documentsForEquipment(mTool.optString("id", ""), new DataManager.ArrayCommandListener() {
            @Override
            public void succeeded(JSONArray responseArray) {
                // Stored before the view check, so a later onCreateView keeps this list rather
                // than the argument list.
                mDocuments = responseArray;
                // Once the view is gone the list is shown when it is created again.
                if (getView() == null) return;
                resetPropertyViews(EquipmentFragment.this.getView(), LayoutInflater.from(getActivity()));
                ((BaseActivity) getActivity()).dismissHud();
            }

            @Override
            public void failed(String message) {
                if (getView() == null) return;
                ((BaseActivity) getActivity()).dismissHud();
                ((BaseActivity) getActivity()).showErrorHud(message);
            }
        });
    }

    /**
     * Only the camera request is handled. The chooser opens when the first result is a grant; a
     * denial or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImageIntent();
                }
            }
        }
    }
}
