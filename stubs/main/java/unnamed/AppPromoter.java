package unnamed;

import android.content.Context;

/**
 * Stand-in for the outside promotion service, which posts notifications promoting other apps and
 * hands each to the app's listener. This one posts nothing by itself: start() keeps the listener
 * in {@link #listener}, where a test, playing the service, can hand it a PromoItem.
 */
public class AppPromoter {

    public static Listener listener;

    private Listener pending;

    private AppPromoter() {
    }

    public static AppPromoter with(Context context) {
        return new AppPromoter();
    }

    public AppPromoter setListener(Listener listener) {
        pending = listener;
        return this;
    }

    public void start() {
        listener = pending;
    }

    public interface Listener {
        void onPromoItem(PromoItem item);
    }
}
