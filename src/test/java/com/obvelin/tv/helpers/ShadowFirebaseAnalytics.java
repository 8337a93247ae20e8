package com.obvelin.tv.helpers;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each event the app hands to Firebase Analytics, then lets the real logEvent run.
 * Tests that read it use {@code @Config(shadows = ShadowFirebaseAnalytics.class)}.
 */
@Implements(FirebaseAnalytics.class)
public class ShadowFirebaseAnalytics {

    private static final List<String> names = new ArrayList<>();
    private static final List<Bundle> params = new ArrayList<>();

    @RealObject
    private FirebaseAnalytics real;

    @Implementation
    protected void logEvent(String name, Bundle bundle) {
        synchronized (names) {
            names.add(name);
            params.add(bundle == null ? new Bundle() : new Bundle(bundle));
        }
        reflector(Real.class, real).logEvent(name, bundle);
    }

    public static void clear() {
        synchronized (names) {
            names.clear();
            params.clear();
        }
    }

    /** The parameters of each logged event of that name, in order. */
    public static List<Bundle> events(String name) {
        List<Bundle> found = new ArrayList<>();
        synchronized (names) {
            for (int i = 0; i < names.size(); i++)
                if (names.get(i).equals(name))
                    found.add(params.get(i));
        }
        return found;
    }

    /** The events of that name whose string parameter key has the given value. */
    public static List<Bundle> events(String name, String key, String value) {
        List<Bundle> found = new ArrayList<>();
        for (Bundle bundle : events(name))
            if (value.equals(bundle.getString(key)))
                found.add(bundle);
        return found;
    }

    @ForType(FirebaseAnalytics.class)
    interface Real {
        @Direct
        void logEvent(String name, Bundle bundle);
    }
}
