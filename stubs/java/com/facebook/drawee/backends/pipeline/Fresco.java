/**
 * Stand-in for Fresco (com.facebook.drawee.backends.pipeline.Fresco). The real image pipeline loads
 * Android-ABI native libraries through SoLoader, which cannot load on the JVM that hosts
 * Robolectric. Here SimpleDraweeView hands network images to Picasso, which starts itself on
 * first use, so there is nothing to set up.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
