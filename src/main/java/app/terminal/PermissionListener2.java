package app.terminal;

/**
 * PermissionActivity reports a granted permission group ("write-read") through this.
 */
public interface PermissionListener2 {
    void onPermissionGranted(String permission);
}
