/*
 * Used as a launcher rather than a check. The -Dstart value picks a file URI, a package extra or a
 * plain start. The dialog texts are then polled until they stay unchanged for over two seconds,
 * after which each window is printed and drawn.
 */
package app.apkinfo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start under Robolectric, the app's host here (see README): launches the start activity with
 * the APK path or package name given as -Dstart, waits until the screen stops changing, prints
 * the texts of the activity and of each open dialog and writes a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartRun {
    @Test
    public void start() throws Exception {
        String target = System.getProperty("start", "");
        Intent intent = new Intent();
        // A value with a slash is taken as a file path, any other non-empty value as a package
        // name, and an empty value starts the bare activity.
        if (target.contains("/")) {
            intent.setData(Uri.fromFile(new File(target).getAbsoluteFile()));
        } else if (!target.isEmpty()) {
            intent.putExtra(ApkInfoActivity.EXTRA_PACKAGE, target);
        }
        ApkInfoActivity activity = TestSupport.start(intent);
        // One-element arrays let the lambda update the last seen text and the time it last
        // changed.
        final String[] last = {""};
        final long[] since = {System.currentTimeMillis()};
        TestSupport.waitFor(() -> {
            String now = screen();
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            // waitFor's 30 second limit still applies, so a screen that never settles fails the
            // run.
            return System.currentTimeMillis() - since[0] > 2000;
        });
        System.out.println("== activity\n" + TestSupport.texts(activity.getWindow().getDecorView()));
        png(activity.getWindow().getDecorView(), new File("target/start-activity.png"));
        int n = 0;
        // The list can hold dialogs that have since closed, so only those still showing are
        // printed and numbered from 1.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                n++;
                System.out.println("== dialog " + n + "\n" + TestSupport.texts(dialog));
                png(dialog.getWindow().getDecorView(), new File("target/start-dialog-" + n + ".png"));
            }
        }
    }

    static String screen() {
        StringBuilder sb = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            sb.append(TestSupport.texts(dialog));
        }
        return sb.toString();
    }

    static void png(View view, File file) throws Exception {
        // The width is 480 dp in pixels, matching the w480dp qualifier. The density is cast to int
        // first, so a density of 1.5 gives 480, not 720.
        int width = 480 * (int) view.getResources().getDisplayMetrics().density;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
        // The height is the content's measured height at that width, kept at least 1 because a
        // bitmap cannot be 0 pixels high.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file.getPath() + ")");
    }
}
