/*
 * Starts the main activity with an empty intent and checks that its three buttons show their
 * labels and that starting it fills the static AppState fields: the current activity, the SDK
 * level and the root command prefix.
 */
package app.apkinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.AppState;

import ru.aaaaaccc.installer.R;

@RunWith(RobolectricTestRunner.class)
public class ApkInfoActivityTest {
    @Test
    public void startShowsItsThreeButtonsAndFillsAppState() {
        ApkInfoActivity activity = TestSupport.start(new Intent());
        assertEquals("Choose APK", ((Button) activity.findViewById(R.id.choose_apk)).getText().toString());
        assertEquals("App info", ((Button) activity.findViewById(R.id.app_info)).getText().toString());
        assertEquals("Magisk modules", ((Button) activity.findViewById(R.id.magisk_modules)).getText().toString());
        assertEquals(activity, AppState.currentActivity);
        assertEquals(35, AppState.sdkVersion);
        // Only the end of the prefix is checked, so whatever comes before the folder may differ
        // between setups.
        assertTrue(AppState.suPrefix.endsWith(" /system/bin "));
    }
}
