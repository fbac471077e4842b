/*
 * Helpers shared by the tests here. start builds and starts the activity through Robolectric.
 * waitFor alternates between draining the main looper and sleeping, so results posted from
 * background threads get run. texts and find walk view trees. signedApk writes a manifest,
 * packages it with aapt against a framework resource APK and signs it with a key pair that loadKey
 * makes with keytool and then keeps in static fields. newPackage and describe feed Robolectric's
 * package manager.
 */
package app.apkinfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.apksig.ApkSigner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a person would under Robolectric: starts it, waits for its background work,
 * reads and taps its screens, and makes signed APKs with aapt, keytool and apksig.
 */
class TestSupport {
    /**
     * aapt links against this framework resource file, so the tests need it at this path.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final File WORK = new File("target/test-work");
    /**
     * Set by loadKey and reused for every APK, so all test APKs share one signer; tests read it to
     * compute the expected digests.
     */
    static X509Certificate certificate;
    static PrivateKey key;

    static ApkInfoActivity start(Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible before
        // it is returned.
        return Robolectric.buildActivity(ApkInfoActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    static void waitFor(BooleanSupplier condition) {
        // The condition is checked after each idle; after 30 seconds without success, the test
        // fails.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling runs the tasks queued on the main looper, including any posted by background
            // threads since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The short sleep gives background threads time to post results before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text that the view and its children show, a line each. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Views that are hidden or gone add nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        // A ListView's rows are made fresh from its adapter, so rows not currently laid out are
        // still included.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                sb.append(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first, so the first match in child order is returned, or null when
        // there is none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An APK with the given permissions, signed with the test's own key (v1, v2 and v3). */
    static File signedApk(String name, String packageName, String label, String... permissions) throws Exception {
        File dir = new File(WORK, name);
        dir.mkdirs();
        // Version code 7, version name 1.2.3 and SDK levels 21 and 29 are fixed, and the other
        // tests' expected texts rely on them.
        StringBuilder manifest = new StringBuilder("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\" android:versionCode=\"7\" android:versionName=\"1.2.3\">\n"
                + "<uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/>\n");
        for (String permission : permissions) {
            manifest.append("<uses-permission android:name=\"").append(permission).append("\"/>\n");
        }
        manifest.append("<application android:label=\"").append(label).append("\"/></manifest>\n");
        File manifestFile = new File(dir, "AndroidManifest.xml");
        Files.write(manifestFile.toPath(), manifest.toString().getBytes(StandardCharsets.UTF_8));
        File unsigned = new File(dir, "unsigned.apk");
        // -f overwrites an existing unsigned.apk, so a name can be built again within a run.
        run("aapt", "package", "-f", "-M", manifestFile.getPath(), "-I", FRAMEWORK, "-F", unsigned.getPath());
        loadKey();
        File signed = new File(dir, name + ".apk");
        new ApkSigner.Builder(Collections.singletonList(new ApkSigner.SignerConfig.Builder("test", key,
                Collections.singletonList(certificate)).build()))
                .setInputApk(unsigned).setOutputApk(signed).setMinSdkVersion(21)
                .setV1SigningEnabled(true).setV2SigningEnabled(true).setV3SigningEnabled(true)
                .build().sign();
        return signed.getAbsoluteFile();
    }

    /**
     * Synchronized and checked for null, so the key pair is made once while the static fields hold
     * it, even if several threads call this.
     */
    static synchronized void loadKey() throws Exception {
        if (key != null) {
            return;
        }
        File store = new File(WORK, "test.p12");
        // Any keystore left from an earlier run is removed first, since keytool refuses an alias
        // that already exists.
        store.delete();
        run("keytool", "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret1", "-keypass", "secret1", "-alias", "test",
                "-dname", "CN=Test Signer, O=Installer Tests", "-validity", "365");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "secret1".toCharArray());
        }
        key = (PrivateKey) ks.getKey("test", "secret1".toCharArray());
        certificate = (X509Certificate) ks.getCertificate("test");
    }

    static void run(String... command) throws Exception {
        // inheritIO sends the tool's output to the test's own console; a non-zero exit fails the
        // test and names the command line.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            fail(String.join(" ", command) + " failed");
        }
    }

    /** A package for Robolectric's package manager to install. */
    static PackageInfo newPackage(String packageName, String label, String[] permissions, int[] flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.versionName = "2.0";
        pi.requestedPermissions = permissions;
        pi.requestedPermissionsFlags = flags;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.applicationInfo.nonLocalizedLabel = label;
        // Marked as installed and enabled; PackageInfoTest expects the enabled flag to show as its
        // first status line.
        pi.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        pi.applicationInfo.enabled = true;
        // sourceDir names a file under the work folder that nothing here creates;
        // CertificateInfoTest points it at a real APK.
        pi.applicationInfo.sourceDir = new File(WORK, packageName + ".apk").getAbsolutePath();
        return pi;
    }

    static void describe(String permission, String description) {
        PermissionInfo info = new PermissionInfo();
        info.name = permission;
        info.nonLocalizedDescription = description;
        // Registers the description with Robolectric's package manager, so the permission lists
        // can show it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
    }
}
