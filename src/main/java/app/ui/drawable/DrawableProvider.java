package app.ui.drawable;

import android.graphics.drawable.Drawable;

/*
    Name:           interface
    Description:    drawable provider
*/
public interface DrawableProvider
{
    /**
     * Each call may build a new drawable. How the arguments are used is up to the implementation.
     */
    Drawable createDrawable(int w, Object obj);
}
