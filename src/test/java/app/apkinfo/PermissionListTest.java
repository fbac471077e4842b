/*
 * Installs a package with three requested permissions and an advertising activity, opens its
 * permission list from the info dialog, and checks the rows, their colours and the text filter.
 * colour reads the first ForegroundColorSpan over the first character of a row.
 */
package app.apkinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.aaaaaccc.installer.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionListTest {
    static int colour(CharSequence text) {
        return ((Spanned) text).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void listShowsPermissionsAndActivitiesAndFilters() {
        PackageInfo pi = TestSupport.newPackage("ru.test.perms", "Perms Demo",
                new String[]{"android.permission.CAMERA", "ru.test.permission.DESCRIBED", "disabled_ru.test.permission.HIDDEN"},
                new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED, 0, 0});
        ActivityInfo ads = new ActivityInfo();
        // An activity of this class is listed with an advertising SDK note.
        ads.name = "com.google.android.gms.ads.AdActivity";
        ads.packageName = pi.packageName;
        ads.applicationInfo = pi.applicationInfo;
        pi.activities = new ActivityInfo[]{ads};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        TestSupport.describe("ru.test.permission.DESCRIBED", "Reads the notes");
        // The description is registered under the name without the disabled_ prefix, and the list
        // shows the name without it too.
        TestSupport.describe("ru.test.permission.HIDDEN", "Hides the notes");

        TestSupport.start(new Intent().putExtra(ApkInfoActivity.EXTRA_PACKAGE, "ru.test.perms"));
        TestSupport.latestDialog().findViewById(R.id.permissions).performClick();
        Dialog dialog = TestSupport.latestDialog();
        ListView list = dialog.findViewById(R.id.list);
        // The android.permission. prefix is dropped from CAMERA, while the other names are shown
        // in full.
        assertEquals("CAMERA\nNo description\n"
                + "ru.test.permission.DESCRIBED\nReads the notes\n"
                + "ru.test.permission.HIDDEN\nHides the notes\n"
                + "com.google.android.gms.ads.AdActivity\nActivity of an advertising SDK\n", TestSupport.texts(list));
        // The granted permission is drawn green (0xff00ff00), the ungranted one red, and the ad
        // activity yellow.
        assertEquals(0xff00ff00, colour(((TextView) list.getAdapter().getView(0, null, list)).getText()));
        assertEquals(0xffff0000, colour(((TextView) list.getAdapter().getView(1, null, list)).getText()));
        assertEquals(0xffffff00, colour(((TextView) list.getAdapter().getView(3, null, list)).getText()));

        EditText filter = dialog.findViewById(R.id.filter);
        // Mixed case still matches the lower-case names, so only the two ru.test.permission rows
        // stay.
        filter.setText("Test.Permission");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("ru.test.permission.DESCRIBED\nReads the notes\nru.test.permission.HIDDEN\nHides the notes\n",
                TestSupport.texts(list));
        filter.setText("");
        // Clearing the filter brings back all four rows.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
    }
}
