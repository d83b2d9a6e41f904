package app.ui.style;

import android.content.res.TypedArray;

import app.attrs.TransactionData2;

/*
    Name:           StyleLoader
    Description:    creates the style named in the attributes, or the default style
*/
public class StyleLoader
{
    private SkinStyle style = null;

    public StyleLoader(TypedArray attrsArray)
    {
        String styleName = attrsArray.getString(TransactionData2.styleClass);

        try
        {
            // A null or unknown class name, or a class that is not a SkinStyle, throws here and
            // falls back to DefaultStyle.
            Class<?> cls = Class.forName(styleName);
            style = (SkinStyle) cls.newInstance();
        }
        catch (Exception ex)
        {
            style = new DefaultStyle();
        }
    }

    /**
     * Never null once constructed, because either branch assigns a style.
     */
    public SkinStyle getStyle() { return style; }
}
