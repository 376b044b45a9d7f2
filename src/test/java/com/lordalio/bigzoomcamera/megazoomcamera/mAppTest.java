/*
 * Tests the promotion listener that mApp gives to AppPromoter, and the store-link settings that
 * mApp keeps in shared preferences. The application already exists when a test runs, so
 * AppPromoter.listener is set and a test, acting as the promotion service, can pass it a
 * PromoItem.
 */
package com.lordalio.bigzoomcamera.megazoomcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPromoter;
import unnamed.PromoItem;

@RunWith(RobolectricTestRunner.class)
public class mAppTest {

    /**
     * Each PromoItem below adds a package name to this prefix, and the listener tells installed
     * apps apart by that package.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Test
    public void promotionOfAnInstalledAppIsCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(app).setSmallIcon(android.R.drawable.ic_dialog_info).build();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.installed";
        // Only this package is installed; org.example.absent is not.
        shadowOf(app.getPackageManager()).installPackage(installed);

        notifications.notify(7, notification);
        notifications.notify(8, notification);
        // The promoted app isn't installed, so notification 7 stays and both notifications remain.
        AppPromoter.listener.onPromoItem(new PromoItem(Uri.parse(STORE + "org.example.absent"), 7));
        assertEquals(2, shadowOf(notifications).size());

        // Only the promotion's own notification goes.
        AppPromoter.listener.onPromoItem(new PromoItem(Uri.parse(STORE + "org.example.installed"), 7));
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(notification, shadowOf(notifications).getNotification(8));
    }

    @Test
    public void storeLinkSettingsAreKeptInThePreferences() {
        // Each value is read back through its getter. The package is also stored under the key
        // imgPackage1 in the store_link preferences.
        mApp.setImgPackage("org.example.game");
        mApp.setTvAppName("Game");
        mApp.setImageUrl("https://example.org/game.png");
        assertEquals("org.example.game", mApp.getImgPackage());
        assertEquals("Game", mApp.getTvAppName());
        assertEquals("https://example.org/game.png", mApp.getImageUrl());
        assertEquals("org.example.game", RuntimeEnvironment.getApplication()
                .getSharedPreferences("store_link", Context.MODE_PRIVATE).getString("imgPackage1", null));
    }
}
