/*
 * Builds module folders that each hold one app. The test lists them from the Magisk modules
 * button, deletes one through its confirm dialog and accepts the reboot prompt; a second test
 * checks the warning when nothing is found. file records each top-level folder it had to create,
 * and removeWhatWasMade deletes those after MagiskListScript.main has run on each folder the test
 * filled.
 */
package app.apkinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javaroot.utils.MagiskListScript;

import ru.aaaaaccc.installer.R;

/**
 * Makes real Magisk module folders under /data/adb/modules and their mount places under /system
 * (as root, like CI), and removes all it made.
 */
@RunWith(RobolectricTestRunner.class)
public class MagiskModulesTest {
    /**
     * Parents come before children, so a child is only tried once its parent exists; a folder is
     * recorded only when mkdir newly created it here.
     */
    static final String[] MADE = {"/data", "/data/adb", "/data/adb/modules", "/system", "/system/app"};
    final List<File> made = new ArrayList<>();

    File file(String path, byte[] content) throws Exception {
        for (String dir : MADE) {
            if (path.startsWith(dir + "/") && new File(dir).mkdir()) {
                // Added at the front, so the list ends up deepest first. For a first path under
                // /data/adb/modules, the list becomes /data/adb/modules, /data/adb, /data, and
                // deleting in that order reaches each child before its parent.
                made.add(0, new File(dir));
            }
        }
        File f = new File(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return f;
    }

    @After
    public void removeWhatWasMade() {
        for (String dir : new String[]{"/data/adb/modules/a_replaced", "/data/adb/modules/b_installed", "/data/adb/modules/d_broken",
                "/data/adb/modules/e_unmounted", "/system/app/Demo", "/system/app/Broken"}) {
            MagiskListScript.main(new String[]{dir});
        }
        // File.delete does not remove a folder that still holds files, so such a folder is left in
        // place.
        made.forEach(File::delete);
    }

    @Test
    public void modulesAreListedInOrderAndOneIsDeleted() throws Exception {
        byte[] apk = Files.readAllBytes(TestSupport.signedApk("magisk", "ru.test.magisk", "Magisk Demo").toPath());
        // An empty .replace file in a module's app folder yields the line saying the module
        // deletes this app.
        file("/data/adb/modules/a_replaced/system/app/Gone/.replace", new byte[0]);
        file("/data/adb/modules/b_installed/system/app/Demo/Demo.apk", apk);
        // The same APK also sits at the mount place under /system, unlike e_unmounted, which shows
        // Not mounted.
        file("/system/app/Demo/Demo.apk", apk);
        file("/data/adb/modules/d_broken/system/app/Broken/Broken.apk", "no zip".getBytes());
        file("/system/app/Broken/Broken.apk", "no zip".getBytes());
        // Four getParentFile steps climb from Lost.apk through Lost, app and system to the module
        // folder e_unmounted, which the delete later removes.
        File unmounted = file("/data/adb/modules/e_unmounted/system/app/Lost/Lost.apk", apk).getParentFile().getParentFile().getParentFile().getParentFile();
        PackageInfo pi = TestSupport.newPackage("ru.test.magisk", "Magisk Demo", null, null);
        // With the package installed, the b_installed entry appears under the app's label. The
        // version shown, 1.2.3 build 7, is the APK's, not the 2.0 that newPackage sets.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        ApkInfoActivity activity = TestSupport.start(new Intent());

        activity.findViewById(R.id.magisk_modules).performClick();
        TestSupport.waitFor(() -> TestSupport.latestDialog() != null);
        AlertDialog modules = (AlertDialog) TestSupport.latestDialog();
        ListView list = TestSupport.find(modules.getWindow().getDecorView(), ListView.class);
        // Each entry has a title line and a status line; d_broken's status line is empty.
        assertEquals("Magisk Demo\nversion:1.2.3 build:7\n"
                + "e_unmounted\nNot mounted\n"
                + "d_broken\n\n"
                + "a_replaced\nThe module deletes this app\n", TestSupport.texts(list));

        // Position 1 is the second row, e_unmounted.
        list.performItemClick(null, 1, 1);
        AlertDialog confirm = (AlertDialog) TestSupport.latestDialog();
        assertEquals("Delete the module folder e_unmounted?", FileBrowserTest.message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when the list has dropped from four rows to three.
        TestSupport.waitFor(() -> list.getCount() == 3);
        assertFalse(unmounted.exists());
        assertEquals("Magisk Demo\nversion:1.2.3 build:7\nd_broken\n\na_replaced\nThe module deletes this app\n", TestSupport.texts(list));

        modules.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a dialog that is neither the delete confirm nor the module list, which is the
        // reboot prompt.
        TestSupport.waitFor(() -> TestSupport.latestDialog() != confirm && TestSupport.latestDialog() != modules);
        AlertDialog reboot = (AlertDialog) TestSupport.latestDialog();
        assertEquals("The device will reboot now. Continue?", FileBrowserTest.message(reboot));
        reboot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !reboot.isShowing());
    }

    @Test
    public void noModulesGiveTheWarning() {
        ApkInfoActivity activity = TestSupport.start(new Intent());
        activity.findViewById(R.id.magisk_modules).performClick();
        TestSupport.waitFor(() -> TestSupport.latestDialog() != null);
        assertEquals("No Magisk modules with apps were found", FileBrowserTest.message(TestSupport.latestDialog()));
    }
}
