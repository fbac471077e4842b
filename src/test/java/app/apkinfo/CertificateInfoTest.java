/*
 * Checks the certificate dialog reached from the info dialog's positive button, both for an APK
 * file and for an installed package whose source path points to a signed APK. tapCertificate
 * clicks, waits for a newer dialog and returns its message text. The expected digests are computed
 * from the same test certificate.
 */
package app.apkinfo;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

import util.ApkUtils;

@RunWith(RobolectricTestRunner.class)
public class CertificateInfoTest {
    static String tapCertificate(Dialog info) {
        ((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait compares dialog identity, so it ends as soon as any new dialog has replaced the
        // info dialog as the latest shown.
        TestSupport.waitFor(() -> TestSupport.latestDialog() != info);
        return ((TextView) TestSupport.latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void certificateButtonListsTheSignerCertificate() throws Exception {
        String text = tapCertificate(ApkInfoTest.open(TestSupport.signedApk("cert", "ru.test.cert", "Cert Demo")));
        byte[] der = TestSupport.certificate.getEncoded();
        // The text starts with the certificate's index, counted from 1, then the signature scheme
        // versions.
        assertTrue(text, text.startsWith("Certificate #1\n\nScheme versions: v"));
        assertTrue(text, text.contains("Subject: CN=Test Signer, O=Installer Tests\n"));
        assertTrue(text, text.contains("md5: " + ApkUtils.hexDigest(MessageDigest.getInstance("MD5").digest(der)) + "\n"));
        // Unlike md5, the SHA-256 label is followed by a line break before the hex digest.
        assertTrue(text, text.contains("SHA-256: \n" + ApkUtils.hexDigest(MessageDigest.getInstance("SHA-256").digest(der)) + "\n"));
        assertTrue(text, text.contains("-----BEGIN CERTIFICATE-----\n"));
    }

    @Test
    public void installedAppCertificateIsReadFromItsSourceFolder() throws Exception {
        PackageInfo pi = TestSupport.newPackage("ru.test.cert", "Cert Demo", null, null);
        // The package manager entry has no APK of its own, so its sourceDir is pointed at a
        // freshly signed APK for the certificate to be read from.
        pi.applicationInfo.sourceDir = TestSupport.signedApk("cert", "ru.test.cert", "Cert Demo").getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        TestSupport.start(new Intent().putExtra(ApkInfoActivity.EXTRA_PACKAGE, "ru.test.cert"));
        String text = tapCertificate(TestSupport.latestDialog());
        assertTrue(text, text.contains("Subject: CN=Test Signer, O=Installer Tests\n"));
    }
}
