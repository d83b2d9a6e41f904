package toggle;

/**
 * Abstract on/off state that subclasses expose through isOn and setOn.
 */
public abstract class Toggle {

    public abstract boolean isOn();
    public abstract void setOn(boolean value);

}
