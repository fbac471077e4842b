/*
 * Opens APKs built by TestSupport through the activity's data URI and reads the info dialog that
 * follows: title, marker lines, details and permissions. open waits for the background load to
 * finish before it returns, so each test can read the views directly. A file of random bytes
 * covers the failure path, where the info text is only the damage line.
 */
package app.apkinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import ru.aaaaaccc.installer.R;

import util.ApkUtils;

@RunWith(RobolectricTestRunner.class)
public class ApkInfoTest {
    /**
     * Shared with CertificateInfoTest. The latest dialog right after start is taken as the info
     * dialog, and the wait ends only once the progress bar is gone and the info text has reached
     * its size line, which ends in " Mb".
     */
    static Dialog open(File apk) {
        TestSupport.start(new Intent().setData(Uri.fromFile(apk)));
        Dialog dialog = TestSupport.latestDialog();
        TestSupport.waitFor(() -> dialog.findViewById(R.id.progress).getVisibility() == View.GONE
                && ((TextView) dialog.findViewById(R.id.info)).getText().toString().contains(" Mb"));
        return dialog;
    }

    @Test
    public void signedApkShowsItsLabelMarkersAndDetails() throws Exception {
        File apk = TestSupport.signedApk("lvl", "ru.test.lvl", "LVL Demo",
                "com.android.vending.CHECK_LICENSE", "android.permission.INTERNET");
        Dialog dialog = open(apk);
        // The expected fingerprint is the SHA-1 of the DER-encoded signing certificate, the same
        // one loadKey made and signedApk signed with.
        String sha1 = ApkUtils.hexDigest(MessageDigest.getInstance("SHA-1").digest(TestSupport.certificate.getEncoded()));
        assertEquals("LVL Demo", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        String markers = ((TextView) dialog.findViewById(R.id.extra)).getText().toString();
        assertTrue(markers.contains("Contains license verification (LVL)"));
        assertFalse(markers.contains("APK is split"));
        // The no-findings line must be absent once any marker, here LVL, is found.
        assertFalse(markers.contains("No license, ads or billing found"));
        String info = ((TextView) dialog.findViewById(R.id.info)).getText().toString();
        assertTrue(info, info.contains("Package name:\nru.test.lvl\n"));
        assertTrue(info, info.contains("Signature SHA-1:\n" + sha1 + "\n"));
        assertTrue(info, info.contains("Version: 1.2.3\nBuild: 7\nminSDK: 21\nTargetSDK: 29"));
        String permissions = ((TextView) dialog.findViewById(R.id.subtitle)).getText().toString();
        assertTrue(permissions, permissions.contains("android.permission.INTERNET\nNo description\n"));
    }

    @Test
    public void billingLineIsVisibleAndNoneLineIsLeftOut() throws Exception {
        File apk = TestSupport.signedApk("billing", "ru.test.billing", "Billing Demo", "com.android.vending.BILLING");
        Dialog dialog = open(apk);
        CharSequence markers = ((TextView) dialog.findViewById(R.id.extra)).getText();
        // Only the billing marker is present and the none line is not added, so the whole text is
        // this one line.
        assertEquals("Contains in-app billing\n", markers.toString());
        android.text.style.ForegroundColorSpan[] colours = ((android.text.Spanned) markers).getSpans(0, markers.length(),
                android.text.style.ForegroundColorSpan.class);
        // Shifting the colour right by 24 leaves its alpha byte; 0xFF means the marker is drawn
        // fully opaque.
        assertEquals(0xFF, colours[0].getForegroundColor() >>> 24);
    }

    @Test
    public void fileOfRandomBytesShowsTheDamagedLine() throws Exception {
        File junk = new File(TestSupport.WORK, "junk.apk");
        junk.getParentFile().mkdirs();
        byte[] bytes = new byte[4096];
        // A fixed seed gives the same 4096 bytes on every run, so the failure is repeatable.
        new Random(1).nextBytes(bytes);
        Files.write(junk.toPath(), bytes);
        TestSupport.start(new Intent().setData(Uri.fromFile(junk.getAbsoluteFile())));
        Dialog dialog = TestSupport.latestDialog();
        // Only the progress bar is waited for, because a damaged file never produces the size line
        // that open waits for.
        TestSupport.waitFor(() -> dialog.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("The APK file is damaged", ((TextView) dialog.findViewById(R.id.info)).getText().toString());
    }
}
