package app.permissions;

/**
 * The options of a permission request: its outcome comes back under {@link #requestCode}.
 */
public final class PermissionOptions {
    public final int requestCode;

    public PermissionOptions(int requestCode) {
        this.requestCode = requestCode;
    }
}
