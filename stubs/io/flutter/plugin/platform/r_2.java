// Stand-in for a shrunk class of the Flutter engine's platform plug-in: it records the flag it was
// given.
package io.flutter.plugin.platform;

public final class r_2 {
    public Boolean lastFlag;

    public void e(boolean flag) {
        lastFlag = flag;
    }
}
