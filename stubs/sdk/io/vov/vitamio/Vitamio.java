// Stand-in for the Vitamio player library's io.vov.vitamio.Vitamio (no registry serves it).
// There are no native libraries to load, so initializing always succeeds.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean initialize(Context context) {
        return true;
    }
}
