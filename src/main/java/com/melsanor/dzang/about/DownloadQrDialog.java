/*
 * Shows a dialog fragment whose whole content is one image, the download QR drawable, and closes
 * it when the image is tapped.
 */
package com.melsanor.dzang.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.melsanor.dzang.about.resources.ResourceIds;

/** Shows the app's download QR code; a tap closes it. */
public class DownloadQrDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getContext());
        // The drawable is found by name through ResourceIds at run time, not through an R
        // constant.
        image.setImageResource(ResourceIds.getIdOfDrawable(getContext(), "download_qrcode"));
        image.setOnClickListener(v -> dismiss());
        return image;
    }
}
