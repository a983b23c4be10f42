/*
 * Image-loader callback that animates a bitmap only on its first successful display, keeping the
 * URLs already shown in one static set that every listener instance shares.
 */
package mymap.ge.mymap.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time its URL is shown; later displays of the same URL appear at
 * once.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
    /**
     * Nothing here ever clears the set, so "first" means first since the process started; it is
     * synchronized so that concurrent adds stay consistent.
     */
    private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // add returns false for a URL already present, so the test and the marking happen in one
        // step. A failed load (null bitmap) is not recorded and can still fade in later. The view
        // must be an ImageView.
        if (loadedImage != null && displayedImages.add(imageUri)) {
            FadeInBitmapDisplayer.animate((ImageView) view, 500);
        }
    }
}
