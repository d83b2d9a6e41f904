/*
 * Exposes one boolean flag through isEnabled.
 */
package app.startup.store;

public interface LockState {

    boolean isEnabled();

}
