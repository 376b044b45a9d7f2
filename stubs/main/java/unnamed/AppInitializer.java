package unnamed;

import android.content.Context;

/**
 * Stand-in for the outside promotion service's set-up call. The real service registers the app
 * with its servers; this one has nothing to set up.
 */
public class AppInitializer {

    public static void init(Context context) {
    }
}
