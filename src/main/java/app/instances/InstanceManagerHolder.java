package app.instances;

import app.webview.PigeonHostApi;

/**
 * Tells Dart about the instance manager's changes through {@link #hostApi}.
 */
public final class InstanceManagerHolder {
    public final PigeonHostApi hostApi;

    public InstanceManagerHolder(PigeonHostApi hostApi) {
        this.hostApi = hostApi;
    }
}
