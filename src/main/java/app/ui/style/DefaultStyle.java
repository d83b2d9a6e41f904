package app.ui.style;

/*
    Name:           DefaultStyle
    Description:    default style
*/
public final class DefaultStyle extends AbstractStyle
{
    /**
     * Only the label is defined here. Everything else comes from AbstractStyle.
     */
    @Override public String getLabel() { return getDefaultLabel(); }
}
