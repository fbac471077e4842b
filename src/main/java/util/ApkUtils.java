/*
 * Static helpers shared by the screens: styled text spans, dialog display, detection of ad
 * activities and split packages, certificate digests, manifest reads through apksig, and paths for
 * compiled code and Magisk modules. Root work uses an instance that holds a command prefix.
 * runScript builds its command from AppState.suPrefix and a class name, so a class such as
 * ListModulesScript runs under su through app_process, and listModulePaths then splits that output
 * into files. Each manifest reader opens the APK again through readManifest. parseSdkInfo is the
 * only one that reads two values from the same buffer.
 */
package util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.android.apksig.apk.ApkFormatException;
import com.android.apksig.internal.apk.AndroidBinXmlParser;
import com.android.apksig.util.DataSources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import apk.ApkSdkInfo;

import core.AppState;

import javaroot.utils.ListModulesScript;

import ru.aaaaaccc.installer.R;

import ui.AlertDialogBuilder;

/**
 * Text, dialog, APK and root helpers shared by the screens.
 */
public class ApkUtils {
    /** SHA-1 of the certificate of the AOSP test key. */
    static final String TEST_KEY_SHA1 = "61ed377e85d386a8dfee6b864bd85b0bfaa5af81";
    /**
     * Each prefix is searched for anywhere in an activity name. The trailing dot means
     * "com.vungle.ads.X" matches but "com.vunglex.X" does not.
     */
    static final String[] ADS_PACKAGES = {"com.google.android.gms.ads.", "com.facebook.ads.", "com.unity3d.ads.",
            "com.applovin.", "com.mopub.", "com.startapp.", "com.chartboost.", "com.vungle.", "com.ironsource.",
            "com.yandex.mobile.ads.", "com.my.target.", "com.inmobi."};
    public static final String MODULES_DIR = "/data/adb/modules";
    /** android:versionName */
    static final int ATTR_VERSION_NAME = 0x0101021c;

    /**
     * Put in front of every command that execute() runs.
     */
    final String prefix;

    /** prefix goes before every command that execute() runs. */
    public ApkUtils(String prefix) {
        this.prefix = prefix;
    }

    /** Runs the command as root through su and returns what it printed. */
    public String execute(String command) throws IOException, InterruptedException {
        // The prefix and the command are joined into the one string that su -c gives to its shell,
        // which then splits the arguments.
        Process process = new ProcessBuilder("su", "-c", prefix + command).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            // All output is read before waitFor, so a process that fills its output pipe is never
            // left waiting for a reader.
            in.transferTo(out);
        }
        process.waitFor();
        return out.toString("UTF-8");
    }

    public static String runScript(Class<?> cls, String... args) {
        try {
            // Uses an empty instance prefix, so the command begins with suPrefix; for example,
            // RootJavaCode with "/data/app" becomes the suPrefix followed by
            // "javaroot.utils.RootJavaCode /data/app".
            return new ApkUtils("").execute(AppState.suPrefix + cls.getName() + " " + String.join(" ", args));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing su, returns an empty string, and listModulePaths
            // turns that into an empty list.
            return "";
        }
    }

    public static void rebootDevice() {
        try {
            new ApkUtils("").execute("reboot");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(int id) {
        return AppState.getResources().getString(id);
    }

    public static String getFormattedString(int id, Object... args) {
        return AppState.getResources().getString(id, args);
    }

    public static SpannableString styledText(String text, String colour, String style) {
        // Color.parseColor takes forms such as "#RRGGBB" and throws IllegalArgumentException on a
        // colour it cannot parse.
        return coloredText(text, Color.parseColor(colour), style);
    }

    public static SpannableString coloredText(String text, int colour, String style) {
        SpannableString s = new SpannableString(text);
        // The span covers the whole text, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // end unstyled.
        s.setSpan(new ForegroundColorSpan(colour), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // style must not be null. Any value other than "bold" or "italic", such as "", gives
        // colour only.
        if (style.equals("bold")) {
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (style.equals("italic")) {
            s.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    public static void showConfirmDialog(String title, String message, DialogInterface.OnClickListener positive,
                                         DialogInterface.OnClickListener negative, DialogInterface.OnCancelListener cancel) {
        showConfirmDialogWithOptions(title, message, getString(R.string.ok), positive, negative, cancel, true);
    }

    public static void showConfirmDialogWithOptions(String title, String message, String positiveText,
                                                    DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
                                                    DialogInterface.OnCancelListener cancel, boolean cancelable) {
        Dialog dialog = new AlertDialogBuilder(AppState.currentActivity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(getString(R.string.close), negative)
                .create();
        // Set on the dialog because the wrapper builder has no setter for it. It fires on back or
        // on a tap outside, and only when the dialog is cancelable.
        dialog.setOnCancelListener(cancel);
        showDialog(dialog);
    }

    public static boolean isAdsActivity(String name) {
        for (String ads : ADS_PACKAGES) {
            if (name.contains(ads)) {
                return true;
            }
        }
        return false;
    }

    /** An .apks, .xapk or .apkm archive of a base APK and its splits. */
    public static boolean isSplitApk(String fileName) {
        // Lowercased first, so "Game.XAPK" also counts.
        String name = fileName.toLowerCase();
        return name.endsWith(".apks") || name.endsWith(".xapk") || name.endsWith(".apkm");
    }

    public static boolean isSplitPackage(String packageName) {
        try {
            String[] splits = AppState.getPackageManager().getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES).splitSourceDirs;
            // splitSourceDirs is null when a package has no splits, and an unknown package gives
            // false.
            return splits != null && splits.length > 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static File[] getSplitFiles(String packageName) throws PackageManager.NameNotFoundException {
        String[] splits = AppState.getPackageManager().getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES).splitSourceDirs;
        // Meant for a package that isSplitPackage accepts; each split path becomes one File, in
        // the same order.
        File[] files = new File[splits.length];
        for (int i = 0; i < splits.length; i++) {
            files[i] = new File(splits[i]);
        }
        return files;
    }

    /**
     * Unpacks the base APK of a split archive into the cache folder: base.apk or base-master.apk,
     * else the first APK that is no config split. Null when there is none or it cannot be read.
     */
    public static File extractBaseApk(File archive) {
        try (ZipFile zip = new ZipFile(archive)) {
            ZipEntry base = null;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // Only the last part of the entry name is compared, so "splits/base.apk" matches
                // too.
                String name = new File(entry.getName()).getName();
                if (name.equals("base.apk") || name.equals("base-master.apk")) {
                    base = entry;
                    break;
                }
                // An exact base name wins and stops the scan; otherwise the first qualifying APK
                // is kept. For example, with entries config.arm64.apk, app.apk, base.apk, app.apk
                // is held until base.apk replaces it.
                if (base == null && name.endsWith(".apk") && !name.startsWith("config.") && !name.startsWith("split_")) {
                    base = entry;
                }
            }
            // The output is named after the archive, for example "game.xapk.base.apk" in the cache
            // folder, and each call writes over it.
            File out = new File(AppState.getContext().getCacheDir(), archive.getName() + ".base.apk");
            try (InputStream in = zip.getInputStream(base); FileOutputStream os = new FileOutputStream(out)) {
                in.transferTo(os);
            }
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Drawable loadIconFromPath(String apkPath) {
        PackageManager pm = AppState.getPackageManager();
        ApplicationInfo ai = pm.getPackageArchiveInfo(apkPath, 0).applicationInfo;
        // Points the archive's ApplicationInfo at the file so that loadIcon can read the icon from
        // this APK.
        ai.sourceDir = apkPath;
        ai.publicSourceDir = apkPath;
        return ai.loadIcon(pm);
    }

    public static boolean isTestKey(byte[] certDer) {
        try {
            // The digest is taken over the DER bytes and compared as lowercase hex.
            return hexDigest(MessageDigest.getInstance("SHA-1").digest(certDer)).equals(TEST_KEY_SHA1);
        } catch (Exception e) {
            return false;
        }
    }

    public static String hexDigest(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask maps negative bytes into 0 to 255, so (byte) -1 becomes "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String toPem(byte[] certDer) {
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(certDer)
                + "\n-----END CERTIFICATE-----";
    }

    static ByteBuffer readManifest(File apk) throws ApkFormatException, IOException {
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            // apksig finds AndroidManifest.xml in the APK's ZIP and returns it as a buffer of
            // binary XML.
            return com.android.apksig.apk.ApkUtils.getAndroidManifest(DataSources.asDataSource(f));
        }
    }

    public static String getPackageName(File apk) throws ApkFormatException, IOException {
        return com.android.apksig.apk.ApkUtils.getPackageNameFromBinaryAndroidManifest(readManifest(apk));
    }

    public static String getVersionName(File apk) throws ApkFormatException, IOException {
        try {
            AndroidBinXmlParser parser = new AndroidBinXmlParser(readManifest(apk));
            while (parser.next() != AndroidBinXmlParser.EVENT_END_DOCUMENT) {
                // Only the root element at depth 1 is checked, and the attribute is matched by
                // resource id rather than by name. If the root has no versionName, the result is
                // null without reading further.
                if (parser.getEventType() == AndroidBinXmlParser.EVENT_START_ELEMENT && parser.getDepth() == 1) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeNameResourceId(i) == ATTR_VERSION_NAME) {
                            return parser.getAttributeStringValue(i);
                        }
                    }
                    return null;
                }
            }
            return null;
        } catch (AndroidBinXmlParser.XmlParserException e) {
            // Parser errors are wrapped, so callers only handle ApkFormatException and
            // IOException.
            throw new ApkFormatException("Unable to parse AndroidManifest.xml", e);
        }
    }

    public static int getBuildNumber(File apk) throws ApkFormatException, IOException {
        return com.android.apksig.apk.ApkUtils.getVersionCodeFromBinaryAndroidManifest(readManifest(apk));
    }

    public static ApkSdkInfo parseSdkInfo(File apk) throws ApkFormatException, IOException {
        ByteBuffer manifest = readManifest(apk);
        ApkSdkInfo info = new ApkSdkInfo();
        info.minSdkVersion = com.android.apksig.apk.ApkUtils.getMinSdkVersionFromBinaryAndroidManifest(manifest);
        // The first parse may move the buffer's position, so rewinding lets the second parse start
        // at the beginning.
        manifest.rewind();
        info.targetSdkVersion = com.android.apksig.apk.ApkUtils.getTargetSdkVersionFromBinaryAndroidManifest(manifest);
        return info;
    }

    public static String getVersionName(String packageName) throws PackageManager.NameNotFoundException {
        return AppState.getPackageManager().getPackageInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES).versionName;
    }

    public static String getDataDir(String packageName) throws PackageManager.NameNotFoundException {
        return AppState.getPackageManager().getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES).dataDir;
    }

    /**
     * The compiled code of an APK: oat/ISA/NAME.odex beside it, else its file in /data/dalvik-cache.
     */
    public static File getDalvikCache(String sourceDir) {
        String abi = Build.SUPPORTED_ABIS[0];
        // For example, "arm64-v8a" becomes "arm64", "armeabi-v7a" becomes "arm", and "x86_64" is
        // kept as it is.
        String isa = abi.startsWith("arm64") ? "arm64" : abi.startsWith("arm") ? "arm" : abi;
        File apk = new File(sourceDir);
        // For example, /data/app/x/base.apk maps to /data/app/x/oat/arm64/base.odex.
        File odex = new File(apk.getParent(), "oat/" + isa + "/" + apk.getName().replaceFirst("\\.apk$", "") + ".odex");
        if (odex.exists()) {
            return odex;
        }
        return new File("/data/dalvik-cache/" + isa + "/" + sourceDir.substring(1).replace('/', '@') + "@classes.dex");
    }

    /** Whether the patch scanner marked the app as fixed. */
    public static boolean isFixed(int fixFlag, boolean isSystem) {
        return fixFlag != 0;
    }

    /** Splits what ListModulesScript printed into its files. */
    public static List<File> listModulePaths(String output) {
        List<File> files = new ArrayList<>();
        // split takes a regex, and ";" matches itself. The empty piece after the trailing
        // separator is dropped.
        for (String path : output.split(ListModulesScript.SEPARATOR)) {
            if (!path.isEmpty()) {
                files.add(new File(path));
            }
        }
        return files;
    }

    /** The folder under /data/adb/modules that holds the file. */
    public static File resolveModuleDir(File file) {
        File dir = file;
        // Climbs until the parent is MODULES_DIR, so /data/adb/modules/foo/system/app/A/A.apk
        // gives /data/adb/modules/foo. A path outside that folder climbs up to "/".
        while (dir.getParentFile() != null && !dir.getParent().equals(MODULES_DIR)) {
            dir = dir.getParentFile();
        }
        return dir;
    }

    /** Where Magisk mounts a module's file: /data/adb/modules/ID/system/X is mounted at /system/X. */
    public static File resolveApkFile(File file) {
        // Removes the module folder from the front of the path, so
        // /data/adb/modules/foo/system/app/A/A.apk becomes /system/app/A/A.apk.
        return new File(file.getPath().substring(resolveModuleDir(file).getPath().length()));
    }
}
