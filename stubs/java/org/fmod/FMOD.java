// Stand-in for the Java part of the FMOD audio engine, which no registry serves: it only keeps
// the context that the app hands it, so that the native code can read the app's assets with it.
package org.fmod;

import android.content.Context;

public class FMOD {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void close() {
        context = null;
    }
}
