/*
 * Shows a scanned image read from a Uri in the fragment's arguments. The user can switch between
 * the original and colour, gray or black-and-white versions made by the host, which must be a
 * ScanActivity. On Done, the chosen bitmap is returned as a Uri in the activity result and the
 * activity finishes. Every filter starts from originalBitmap, so filters never stack, and
 * currentBitmap records the last choice.
 */
package com.scanlibrary;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dormera.yt.R;

import java.io.IOException;

public class ScanResultFragment extends Fragment {

    private View view;
    private ImageView scannedImage;
    /**
     * Stays null until a mode button is pressed; Done then falls back to originalBitmap.
     */
    private Bitmap currentBitmap;

    private Button originalButton;
    private Button magicColorButton;
    private Button grayModeButton;
    private Button bwModeButton;
    private Button doneButton;

    /**
     * The unfiltered source for every mode button. Done recycles it.
     */
    private Bitmap originalBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.result_layout, null);
        initViews();
        return view;
    }

    private void initViews() {
        scannedImage = (ImageView) view.findViewById(R.id.scannedImage);
        originalButton = (Button) view.findViewById(R.id.original);
        originalButton.setOnClickListener(new OriginalClickListener());
        magicColorButton = (Button) view.findViewById(R.id.magicColor);
        magicColorButton.setOnClickListener(new MagicColorClickListener());
        grayModeButton = (Button) view.findViewById(R.id.grayMode);
        grayModeButton.setOnClickListener(new GrayModeClickListener());
        bwModeButton = (Button) view.findViewById(R.id.BWMode);
        bwModeButton.setOnClickListener(new BWModeClickListener());
        // The bitmap is loaded before the done button is bound. If loading fails, the image is set
        // to null and the back stack has already been popped.
        setScannedBitmap(loadOriginalBitmap());
        doneButton = (Button) view.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new DoneClickListener());
    }

    /**
     * Returns null on IOException. In that case the source Uri is also left undeleted, and an
     * unreadable scan, which leaves nothing to filter or return, goes back to the crop screen.
     */
    private Bitmap loadOriginalBitmap() {
        Bitmap bitmap = null;
        Uri uri = getSourceUri();
        try {
            originalBitmap = Utils.getBitmap(getActivity(), uri);
            // The source Uri is deleted only after the read succeeds.
            getActivity().getContentResolver().delete(uri, null, null);
            bitmap = originalBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(getActivity(), R.string.cantCrop, Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
        }
        return bitmap;
    }

    private Uri getSourceUri() {
        // The same "scannedResult" key carries the result Uri back in DoneClickListener.
        return getArguments().getParcelable("scannedResult");
    }

    public void setScannedBitmap(Bitmap bitmap) {
        scannedImage.setImageBitmap(bitmap);
    }

    private class OriginalClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Selecting the original drops any filter choice, so Done returns the unfiltered
            // image.
            currentBitmap = originalBitmap;
            scannedImage.setImageBitmap(originalBitmap);
        }
    }

    private class MagicColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The filter takes originalBitmap, not currentBitmap; for example, pressing gray and
            // then magic colour gives magic colour of the original, not of the gray version.
            currentBitmap = ((ScanActivity) getActivity()).getMagicColorBitmap(originalBitmap);
            scannedImage.setImageBitmap(currentBitmap);
        }
    }

    private class GrayModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            currentBitmap = ((ScanActivity) getActivity()).getGrayBitmap(originalBitmap);
            scannedImage.setImageBitmap(currentBitmap);
        }
    }

    private class BWModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            currentBitmap = ((ScanActivity) getActivity()).getBWBitmap(originalBitmap);
            scannedImage.setImageBitmap(currentBitmap);
        }
    }

    private class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            // With no mode chosen, the original is sent.
            Bitmap bitmap = currentBitmap;
            if (bitmap == null) {
                bitmap = originalBitmap;
            }
            // The result goes back as a Uri under the same key the input arrived under, so the
            // caller reads both the same way.
            Uri uri = Utils.getUri(getActivity(), bitmap);
            data.putExtra("scannedResult", uri);
            getActivity().setResult(Activity.RESULT_OK, data);
            // Recycled only after its Uri has been written, and taken off the view first, so that
            // nothing draws it after this.
            scannedImage.setImageDrawable(null);
            originalBitmap.recycle();
            System.gc();
            getActivity().finish();
        }
    }
}
