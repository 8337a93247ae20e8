// Stand-in for the Fabric SDK (not served): the registry of the kits the app starts.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Each call of with replaces the registered kits with the ones given.
 */
public class Fabric {
    private static Fabric singleton;
    private final Map<Class<? extends Kit>, Kit> kits = new HashMap<>();

    private Fabric(Kit[] kits) {
        for (Kit kit : kits)
            this.kits.put(kit.getClass(), kit);
    }

    public static synchronized void with(Context context, Kit... kits) {
        singleton = new Fabric(kits);
    }

    /**
     * The registered kit of that type, or null when Fabric is not started or has none.
     */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (singleton == null)
            return null;
        return type.cast(singleton.kits.get(type));
    }
}
