/*
 * Walks the APK browser from the Choose APK button through the external storage folder. The test
 * enters a subfolder, goes back with "..", is refused a non-APK file, and then confirms an APK,
 * which fills the selection list and opens the info dialog for it. tap finds an entry by its shown
 * text in the browser's static list view.
 */
package app.apkinfo;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import ru.aaaaaccc.installer.R;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    static void tap(String name) {
        ListView list = ApkBrowser.listView;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Failing with the name makes a missing entry plain instead of letting the test go on.
        throw new AssertionError(name + " is not listed");
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void browserPicksAnApkAndOpensItsInfo() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "sub/inner").mkdirs();
        File apk = new File(storage, "demo.apk");
        Files.copy(TestSupport.signedApk("browse", "ru.test.browse", "Browser Demo").toPath(), apk.toPath());
        Files.write(new File(storage, "notes.txt").toPath(), "notes".getBytes());
        ApkInfoActivity activity = TestSupport.start(new Intent());
        ListView selection = activity.findViewById(R.id.selection);

        activity.findViewById(R.id.choose_apk).performClick();
        // ".." comes first, then the folder, then files; both the APK and the text file are
        // listed.
        assertEquals("..\nsub\ndemo.apk\nnotes.txt\n", TestSupport.texts(ApkBrowser.listView));
        tap("sub");
        assertEquals("..\ninner\n", TestSupport.texts(ApkBrowser.listView));
        tap("..");
        tap("notes.txt");
        assertEquals("[notes.txt] cannot be read", message(TestSupport.latestDialog()));
        // After the refused pick, the selection list still holds an empty first entry.
        assertEquals("", selection.getAdapter().getItem(0).toString());

        tap("demo.apk");
        AlertDialog confirm = (AlertDialog) TestSupport.latestDialog();
        assertEquals("Open the file demo.apk?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !confirm.isShowing());
        // The selection's first entry now holds the full path of the chosen file.
        assertEquals(apk.getPath(), selection.getAdapter().getItem(0).toString());
        Dialog info = TestSupport.latestDialog();
        // The title only reaches the label once the background load has read the APK, hence the
        // wait.
        TestSupport.waitFor(() -> ((TextView) info.findViewById(R.id.title)).getText().toString().equals("Browser Demo"));
    }
}
