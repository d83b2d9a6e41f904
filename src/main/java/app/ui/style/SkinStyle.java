package app.ui.style;

/*
    Name:           interface
    Description:    interface for a style that can be loaded by class name
*/
public interface SkinStyle
{
    /**
     * Implementations need a public no-argument constructor, because StyleLoader creates them by
     * reflection.
     */
    void setSize(int width, int height);
    String getLabel();
    String getTitle();
    void apply();
    SkinStyle createChild();
    void setMode(int mode);
    void applyTransform(long t, float[] m);
}
