// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageView, whose native library loads
// only on Android: a plain ImageView, so a GIF shows still (its first frame).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that accepts GIF resources through the usual src / setImageResource.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
