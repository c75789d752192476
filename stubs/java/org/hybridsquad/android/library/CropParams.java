/** Stand-in for the PhotoCropper library (org.hybridsquad.android.library): the parameters of one photo pick. */
package org.hybridsquad.android.library;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class CropParams {

    /** The local file that the camera writes and the gallery pick is copied to. */
    public Uri uri;

    public CropParams() {
        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "crop_photo.jpg"));
    }
}
