/*
 * Opens the info dialog for an installed package and checks each section, including a data folder
 * size computed from a file of known length. A second test runs a PackageInfoLoader twice over the
 * same builders to check that status lines are not added again.
 */
package app.apkinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.SpannableStringBuilder;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import ru.aaaaaccc.installer.R;

@RunWith(RobolectricTestRunner.class)
public class PackageInfoTest {
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void installedAppShowsEverySection() throws Exception {
        PackageInfo pi = TestSupport.newPackage("ru.test.installed", "Installed Demo",
                new String[]{"com.android.vending.CHECK_LICENSE", "ru.test.permission.DESCRIBED"}, new int[]{0, 0});
        File data = new File(TestSupport.WORK, "data/ru.test.installed").getAbsoluteFile();
        data.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(data, "db"), "rw")) {
            // 1572864 bytes is 1.5 × 1048576, which the size line shows as 1.500 Mb.
            f.setLength(1572864);
        }
        pi.applicationInfo.dataDir = data.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        // Only the second permission gets a description; CHECK_LICENSE falls back to No
        // description.
        TestSupport.describe("ru.test.permission.DESCRIBED", "Lets the test read its notes");

        TestSupport.start(new Intent().putExtra(ApkInfoActivity.EXTRA_PACKAGE, "ru.test.installed"));
        Dialog dialog = TestSupport.latestDialog();
        // The size line ends the info text, so waiting for its label waits for the whole load.
        TestSupport.waitFor(() -> text(dialog, R.id.info).contains("Data folder size:"));

        assertEquals("Installed Demo", text(dialog, R.id.title));
        String status = text(dialog, R.id.extra);
        // The first line follows the enabled flag set by newPackage; the LVL line follows the
        // CHECK_LICENSE permission.
        assertTrue(status, status.startsWith("Package is enabled\nContains license verification (LVL)\nNot modified\n"));
        String permissions = text(dialog, R.id.subtitle);
        assertTrue(permissions, permissions.contains("com.android.vending.CHECK_LICENSE\nNo description\n\n"));
        assertTrue(permissions, permissions.contains("ru.test.permission.DESCRIBED\nLets the test read its notes\n\n"));
        String info = text(dialog, R.id.info);
        assertTrue(info, info.startsWith("Package name:\nru.test.installed\n"));
        // The data folder path is shown with a trailing slash.
        assertTrue(info, info.contains("Data folder:\n" + data.getPath() + "/"));
        assertTrue(info, info.endsWith("Data folder size: 1.500 Mb"));
    }

    @Test
    public void secondRunListsEachStatusLineOnce() {
        // Uses the app's own package, which Robolectric's package manager knows without installing
        // anything.
        ApkInfoActivity activity = TestSupport.start(new Intent().putExtra(ApkInfoActivity.EXTRA_PACKAGE, "ru.aaaaaccc.installer"));
        Dialog dialog = TestSupport.latestDialog();
        TestSupport.waitFor(() -> text(dialog, R.id.info).contains("Data folder size:"));
        TextView extra = dialog.findViewById(R.id.extra);
        SpannableStringBuilder status = new SpannableStringBuilder();
        // The loader works on the dialog's own views but with a fresh status builder, and the
        // first assertion below checks that the extra view ends up showing that builder's text.
        PackageInfoLoader loader = new PackageInfoLoader(dialog.findViewById(R.id.title), dialog.findViewById(R.id.subtitle),
                status, new SpannableStringBuilder(), extra, new SpannableStringBuilder(), new File[1],
                dialog.findViewById(R.id.info), (ProgressBar) dialog.findViewById(R.id.progress));
        loader.run();
        // A second run over the same builder must not append the status lines again; indexOf equal
        // to lastIndexOf shows the enabled line appears once.
        loader.run();
        assertEquals(text(dialog, R.id.extra), status.toString());
        assertEquals(status.toString().indexOf("Package is enabled"), status.toString().lastIndexOf("Package is enabled"));
    }
}
