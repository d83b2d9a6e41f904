// Stand-in for the you.thiago carouselview library (ImageListener), which no registry serves.
package you.thiago.carouselview;

import android.widget.ImageView;

/** Fills the ImageView of the page at the given position. */
public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
