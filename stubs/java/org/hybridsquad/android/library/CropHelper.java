/**
 * Stand-in for the PhotoCropper library (org.hybridsquad.android.library): builds the camera and
 * gallery intents and turns their results into CropHandler calls.
 */
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropHelper {

    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;

    public static Intent buildCaptureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    public static Intent buildCropFromGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        // This stub fixes the aspect at 1:1 and the output at 300 by 300 pixels. The library reads
        // these values from the CropParams fields.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        return intent;
    }

    public static boolean clearCachedCropFile(Uri uri) {
        return new File(uri.getPath()).delete();
    }

    /**
     * Camera (128): the camera wrote the photo to the params' file. Gallery (127): the picked
     * image (data's Uri) is copied into the params' file. Then onPhotoCropped(params.uri).
     * Other request codes are not ours and are left alone.
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onCropFailed("选择图片失败");
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onCropFailed("没有裁剪参数");
            return;
        }
        File file = new File(params.uri.getPath());
        // A camera photo goes straight to onPhotoCropped uncropped, and a gallery pick is copied
        // as it is. The library instead starts a crop of the camera photo and lets the crop
        // activity write the file.
        if (requestCode == REQUEST_CROP && data != null && data.getData() != null
                && !data.getData().equals(params.uri)) {
            try {
                copy(handler.getContext().getContentResolver().openInputStream(data.getData()), file);
            } catch (IOException e) {
                handler.onCropFailed(e.getMessage());
                return;
            }
        }
        if (!file.exists() || file.length() == 0) {
            handler.onCropFailed("没有得到图片");
            return;
        }
        handler.onPhotoCropped(params.uri);
    }

    private static void copy(InputStream in, File to) throws IOException {
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
