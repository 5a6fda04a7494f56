/*
 * Turns a network's transports into a list of distinct names in transport-id order, so a cellular
 * and VPN network gives ["mobile", "vpn"]. A list with a single "none" stands for no transports at
 * all.
 */
package app.compat;

import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the transports of a network for Dart.
 */
public final class NetworkCapabilityMapper {
    // Transport ids run from TRANSPORT_CELLULAR (0) to TRANSPORT_SATELLITE (10).
    private static final int LAST_TRANSPORT = 10;

    private NetworkCapabilityMapper() {
    }

    public static List<String> mapCapabilities(NetworkCapabilities capabilities) {
        List<String> types = new ArrayList<>();
        // A null capabilities object skips the loop entirely and so yields ["none"].
        for (int transport = 0; capabilities != null && transport <= LAST_TRANSPORT; transport++) {
            if (capabilities.hasTransport(transport)) {
                String name = switch (transport) {
                    case NetworkCapabilities.TRANSPORT_WIFI -> "wifi";
                    case NetworkCapabilities.TRANSPORT_CELLULAR -> "mobile";
                    case NetworkCapabilities.TRANSPORT_ETHERNET -> "ethernet";
                    case NetworkCapabilities.TRANSPORT_VPN -> "vpn";
                    case NetworkCapabilities.TRANSPORT_BLUETOOTH -> "bluetooth";
                    // Every transport id without its own name shares "other", so several of them
                    // still add it once.
                    default -> "other";
                };
                // The contains check keeps "other" from repeating.
                if (!types.contains(name)) {
                    types.add(name);
                }
            }
        }
        if (types.isEmpty()) {
            types.add("none");
        }
        return types;
    }
}
