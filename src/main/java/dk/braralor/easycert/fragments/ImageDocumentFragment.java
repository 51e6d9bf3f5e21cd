/*
 * Shows one image document in a zoomable view and lets the user share it. onCreateView parses the
 * document JSON from the navigation arguments and shows the activity's share button. When the
 * document has an id, it fetches the Base64 content through DataManager, decodes it into mBitmap
 * and displays it. Sharing re-encodes mBitmap into a cache file in the format named by the
 * document's "type" and offers it through a FileProvider URI. onResume re-enables the share button
 * and onDetach hides it, because the button belongs to the activity rather than to this fragment.
 */
package dk.braralor.easycert.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import dk.braralor.easycert.BaseActivity;
import dk.braralor.easycert.DataManager;
import dk.braralor.easycert.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDocumentFragment extends BaseStackableFragment {

    /**
     * The "id" field selects what to fetch, and the "type" field chooses the share format.
     */
    private JSONObject mDocument;
    /**
     * Null until a fetch succeeds, or when the fetched bytes are not an image; the share handler
     * ignores taps while it is null.
     */
    private Bitmap mBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_document, container, false);

        if (getArguments() != null) {
            try {
                this.mDocument = new JSONObject(ImageDocumentFragmentArgs.fromBundle(getArguments()).getDocumentJsonString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The button is found through the activity because it sits in the action bar, not in this
        // fragment's layout.
        ImageButton shareButton = getActivity().findViewById(R.id.action_bar_share_button);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = "image.jpg";
                String mimeType = "image/jpeg";
                File cachePath = null;

                if (mBitmap == null) {
                    return;
                }

                // Stops repeated taps during a share. Each error return below re-enables the
                // button, and after a successful share onResume re-enables it when the user comes
                // back from the chooser.
                shareButton.setClickable(false);

                try {
                    // getUriForFile accepts only files under paths the FileProvider exposes, so
                    // this "images" folder has to be one of them.
                    cachePath = new File(getActivity().getCacheDir(), "images");
                    cachePath.mkdirs();
                    FileOutputStream stream;

                    // "jpg" writes image.jpg as JPEG, and "png" writes image.png as PNG with
                    // mimeType switched to match. Any other or missing type writes nothing and
                    // shows an error. The file is encoded from the decoded bitmap, not copied from
                    // the fetched bytes.
                    switch (mDocument.optString("type")) {
                        case "jpg":
                            stream = new FileOutputStream(cachePath + "/" + fileName);
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.close();
                            break;
                        case "png":
                            fileName = "image.png";
                            stream = new FileOutputStream(cachePath + "/" + fileName);
                            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            stream.close();
                            mimeType = "image/png";
                            break;
                        default:
                            shareButton.setClickable(true);
                            ((BaseActivity) getActivity()).showErrorHud("Unsupported image type");
                            return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    shareButton.setClickable(true);
                    ((BaseActivity) getActivity()).showErrorHud("Error saving image");
                    return;
                }

                File newFile = new File(getActivity().getCacheDir(), "images");
                newFile = new File(newFile, fileName);

                Uri contentUri = FileProvider.getUriForFile(getActivity(), "dk.braralor.android.fileprovider", newFile);

                if (contentUri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setDataAndType(contentUri, getActivity().getContentResolver().getType(contentUri));

                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    // Intent.setType clears the data set above, so the receiver gets the file only
                    // through EXTRA_STREAM, typed as mimeType.
                    shareIntent.setType(mimeType);

                    startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                }
            }
        });

        // A missing id gives -1, which skips the fetch and leaves an empty view with no loading
        // HUD.
        int docId = mDocument.optInt("id", -1);

        if (docId != -1) {
            ImageView imageView = view.findViewById(R.id.imageView);

            ((BaseActivity) getActivity()).showLoadingHUD();

            DataManager.getInstance(getActivity()).fetchDocument(docId, new DataManager.CommandListener() {
                @Override
                public void succeeded(JSONObject response) {
                    // Nothing is shown once the user has left this screen.
                    if (getActivity() == null) return;
                    String data = response.optString("data");

                    // decodeByteArray returns null for bytes that are not an image.
                    byte[] decodedData = Base64.decode(data, Base64.DEFAULT);

                    mBitmap = BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length);

                    imageView.setImageBitmap(mBitmap);

                    // Attached after the bitmap is set, it adds pinch-zoom and panning to the
                    // ImageView.
                    new PhotoViewAttacher(imageView);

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
        // Hidden before super.onDetach, while getActivity() still returns the host, so the next
        // screen does not show a share action for this document.
        ImageButton shareButton = getActivity().findViewById(R.id.action_bar_share_button);
        shareButton.setVisibility(View.GONE);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        ImageButton shareButton = getActivity().findViewById(R.id.action_bar_share_button);
        shareButton.setClickable(true);
    }
}
