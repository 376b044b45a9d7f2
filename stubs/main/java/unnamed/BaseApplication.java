package unnamed;

import android.app.Application;

/**
 * Stand-in for the outside promotion service's application base class: a plain Application.
 */
public class BaseApplication extends Application {
}
