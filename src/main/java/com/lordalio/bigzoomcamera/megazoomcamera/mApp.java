/*
 * Application subclass that runs two library initialisers at startup and keeps a private
 * preferences store holding three string values, behind static getters and setters. For each
 * PromoItem passed to the listener registered with AppPromoter, the store-URL prefix is stripped
 * from the item's link to get a package name, and that item's notification is cancelled if the
 * package is already installed.
 */
package com.lordalio.bigzoomcamera.megazoomcamera;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import unnamed.AppInitializer;
import unnamed.AppPromoter;
import unnamed.BaseApplication;
import unnamed.PromoItem;

public class mApp extends BaseApplication {
    public static SharedPreferences linkPrefs;
    public static SharedPreferences.Editor linkPrefsEditor;


    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
        AppPromoter.with(this)
                .setListener(new PackageCheckListener())
                .start();
        initPrefs();


    }


    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, which becomes false.
     */
    public static boolean isPackageInstalled(Context c, String targetPackage) {
        PackageManager pm = c.getPackageManager();
        try {

            pm.getApplicationInfo(targetPackage, 0);

            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

    /**
     * The static fields are set only here, so every static accessor needs onCreate to have run
     * first; this commit has no pending edits.
     */
    private void initPrefs() {

        linkPrefs = getSharedPreferences("store_link", MODE_PRIVATE);
        linkPrefsEditor = linkPrefs.edit();

        linkPrefsEditor.commit();

    }


    @Override
    public void onTerminate() {
        super.onTerminate();


    }


    /**
     * Each getter returns an empty default when its key has never been set.
     */
    public static String getImgPackage() {
        return linkPrefs.getString("imgPackage1", "");
    }

    /**
     * All setters share one editor and commit synchronously.
     */
    public static void setImgPackage(String imgPackage) {

        linkPrefsEditor.putString("imgPackage1", imgPackage);
        linkPrefsEditor.commit();

    }

    public static String getTvAppName() {
        return linkPrefs.getString("tvAppName1", "");
    }

    public static void setTvAppName(String appName) {

        linkPrefsEditor.putString("tvAppName1", appName);
        linkPrefsEditor.commit();

    }

    public static String getImageUrl() {
        return linkPrefs.getString("ImageUrl", "");
    }

    public static void setImageUrl(String imageUrl) {

        linkPrefsEditor.putString("ImageUrl", imageUrl);
        linkPrefsEditor.commit();

    }


    private class PackageCheckListener implements AppPromoter.Listener {
        @Override
        public void onPromoItem(PromoItem item) {
            // Only that fixed prefix is removed; a URL in any other form is passed to the lookup
            // whole.
            String packageName = item.details.storeUrl.toString().replace("https://play.google.com/store/apps/details?id="
                    , "");

            if (isPackageInstalled(mApp.this, packageName)) {
                cancelNotification(mApp.this, item.notificationId);
            }

        }


    }

}
