// Stand-in for the Banner library's image loader (com.youth.banner 1.4 is not served).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one slide's picture into the ImageView that the banner made for it. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
