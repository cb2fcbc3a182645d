package sandbox.art.sandbox.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image editor's preview: shows the filtered picture with sharp cells, as the board will be.
 */
public class FilteredImageView extends AppCompatImageView {

    private Bitmap filteredBitmap;

    public FilteredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap getFilteredBitmap() {
        return filteredBitmap;
    }

    public void setFilteredBitmap(Bitmap bitmap) {
        filteredBitmap = bitmap;
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setFilterBitmap(false);
        setImageDrawable(drawable);
    }
}
