package app.widgets;

/**
 * The engine view's handler; the default kind of DispatchRunnable only touches it.
 */
public final class FlutterViewHandler {
}
