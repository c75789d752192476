/**
 * Stand-in for the PhotoCropper library (org.hybridsquad.android.library): an Activity that hands
 * the camera (128) and gallery (127) results to CropHelper, which reports to this CropHandler.
 */
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Intent;

public abstract class BasePhotoCropActivity extends Activity implements CropHandler {

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }
}
