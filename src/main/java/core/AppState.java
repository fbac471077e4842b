package core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import model.AppItem;

import ru.aaaaaccc.installer.R;

import ui.AlertDialogBuilder;

/**
 * State shared by the screens and their background tasks. The start activity fills it.
 */
public class AppState {
    public static Activity currentActivity;
    public static Handler mainHandler;
    /** The device's SDK level. */
    public static int sdkVersion;
    /** Runs a Java class as root: followed by the class name and its arguments. */
    public static String suPrefix;
    public static boolean showDataSize = true;
    public static AppItem currentApp;

    public static Context getContext() {
        // The current activity serves as the context, so this is null until the start activity
        // runs.
        return currentActivity;
    }

    public static Resources getResources() {
        return currentActivity.getResources();
    }

    public static PackageManager getPackageManager() {
        return currentActivity.getPackageManager();
    }

    public static void runOnUi(Runnable task) {
        // Needs mainHandler, which the start activity sets; posting before that throws
        // NullPointerException.
        mainHandler.post(task);
    }

    public static void runInBackground(Runnable task) {
        // A new thread per task, with no pool or limit.
        new Thread(task).start();
    }

    public static void showMessage(String title, String message) {
        new AlertDialogBuilder(currentActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create()
                .show();
    }

    public static int getTextAppearanceStyle() {
        return android.R.style.TextAppearance_Medium;
    }

    public static void log(Object message) {
        Log.d("installer", String.valueOf(message));
    }
}
