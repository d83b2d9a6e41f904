// Stand-in for the you.thiago carouselview library (ImageClickListener), which no registry serves.
package you.thiago.carouselview;

/** Receives the position of the tapped page. */
public interface ImageClickListener {
    void onClick(int position);
}
