/*
 * Shows one PDF document and lets the user share it. onCreateView parses the document JSON from
 * the navigation arguments and reveals the activity's share button. When the document has an id,
 * it fetches the Base64 content through DataManager, keeps the decoded bytes in mDecodedData and
 * renders them in a PDFView. Sharing writes exactly those bytes to a cache file and passes a
 * FileProvider URI to an app chooser. onResume re-enables the share button and onDetach hides it.
 */
package dk.braralor.easycert.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;

import dk.braralor.easycert.BaseActivity;
import dk.braralor.easycert.DataManager;
import dk.braralor.easycert.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFDocumentFragment extends BaseStackableFragment {

    private JSONObject mDocument;
    /**
     * Raw PDF bytes from the last successful fetch; null before that, and the share handler
     * returns early while it is null.
     */
    private byte[] mDecodedData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdfdocument, container, false);

        if (getArguments() != null) {
            try {
                this.mDocument = new JSONObject(PDFDocumentFragmentArgs.fromBundle(getArguments()).getDocumentJsonString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ImageButton shareButton = getActivity().findViewById(R.id.action_bar_share_button);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDecodedData == null) {
                    return;
                }

                // Blocks further taps during a share. The IOException path re-enables the button,
                // and after a successful share onResume re-enables it.
                shareButton.setClickable(false);

                try {
                    // Every share overwrites the same document.pdf. The "documents" folder has to
                    // be a path the FileProvider exposes, or getUriForFile rejects the file.
                    File cachePath = new File(getActivity().getCacheDir(), "documents");
                    cachePath.mkdirs();
                    // try-with-resources closes the stream even if the write fails; the
                    // IOException then reaches the outer catch.
                    try (FileOutputStream stream = new FileOutputStream(cachePath + "/document.pdf")) {
                        stream.write(mDecodedData);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    shareButton.setClickable(true);
                    ((BaseActivity) getActivity()).showErrorHud("Error saving document");
                    return;
                }

                // Rebuilt from the same cache directory and names as the write above, so the URI
                // points to the file just saved.
                File newFile = new File(getActivity().getCacheDir(), "documents");
                newFile = new File(newFile, "document.pdf");

                Uri contentUri = FileProvider.getUriForFile(getActivity(), "dk.braralor.android.fileprovider", newFile);

                if (contentUri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setDataAndType(contentUri, getActivity().getContentResolver().getType(contentUri));

                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    // setType clears the data URI set above, so the PDF reaches the receiver only
                    // through EXTRA_STREAM, as application/pdf.
                    shareIntent.setType("application/pdf");

                    startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                }
            }
        });

        // A missing id gives -1, which skips the fetch and leaves the viewer empty with no loading
        // HUD.
        int documentId  = mDocument.optInt("id", -1);

        if (documentId != -1) {
            PDFView pdfView = view.findViewById(R.id.pdfView);

            ((BaseActivity) getActivity()).showLoadingHUD();

            DataManager.getInstance(getActivity()).fetchDocument(documentId, new DataManager.CommandListener() {
                @Override
                public void succeeded(JSONObject response) {
                    // Nothing is shown once the user has left this screen.
                    if (getActivity() == null) return;
                    String data = response.optString("data");
                    // The bytes are kept for sharing and rendered directly, without a temporary
                    // file.
                    mDecodedData = Base64.decode(data, Base64.DEFAULT);
                    pdfView.fromBytes(mDecodedData).load();
                    ((BaseActivity) getActivity()).dismissHud();
                }

                @Override
                public void failed(String message) {
                    if (getActivity() == null) return;
                    ((BaseActivity) getActivity()).dismissHud();
                    ((BaseActivity) getActivity()).showErrorHud(message);
                }
            });
        }

        return view;
    }

    @Override
    public void onDetach() {
        // Hidden before super.onDetach, while getActivity() still returns the host activity.
        ImageButton shareButton = getActivity().findViewById(R.id.action_bar_share_button);
        shareButton.setVisibility(View.GONE);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        ImageButton shareButton = getActivity().findViewById(R.id.action_bar_share_button);
        // Re-enables sharing after the user comes back from the chooser, because a successful
        // share leaves the button disabled.
        shareButton.setClickable(true);
    }
}
