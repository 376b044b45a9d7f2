package unnamed;

import android.net.Uri;

/**
 * Stand-in for the outside promotion service's item: the promoted app's store link and the id of
 * the notification that promotes it.
 */
public class PromoItem {

    public final Details details;
    public final int notificationId;

    public PromoItem(Uri storeUrl, int notificationId) {
        this.details = new Details(storeUrl);
        this.notificationId = notificationId;
    }

    public static class Details {
        public final Uri storeUrl;

        Details(Uri storeUrl) {
            this.storeUrl = storeUrl;
        }
    }
}
