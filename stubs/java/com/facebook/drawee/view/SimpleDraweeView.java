/**
 * Stand-in for Fresco's SimpleDraweeView (com.facebook.drawee.view): an ImageView whose
 * setImageURI shows "res:///<id>" as that resource, hands http(s) to Picasso and leaves file and
 * content Uris to ImageView.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        String scheme = uri.getScheme();
        if ("res".equals(scheme)) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            Picasso.with(getContext()).load(uri).into(this);
        } else {
            super.setImageURI(uri);
        }
    }
}
