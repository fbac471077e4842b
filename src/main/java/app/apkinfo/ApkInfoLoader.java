/*
 * Reads an APK's package data off the UI thread and fills shared spannable builders that posted
 * runnables then show in the passed views. run sets resolvedFiles[0] to the file it parsed, which
 * is the base APK pulled out of a split archive or the given file itself. It then loads the icon,
 * the label, license and billing hints, permission descriptions, the SHA-1 of the signing
 * certificate, version, SDK levels and size. Each stage posts a helper runnable that receives this
 * loader and reads its fields, so those builders are filled before the matching post. A null from
 * the package manager or a NullPointerException ends the run early.
 */
package app.apkinfo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.apksig.ApkVerifier;
import com.android.apksig.apk.ApkFormatException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import ru.aaaaaccc.installer.R;

import util.ApkUtils;

import apk.ApkSdkInfo;

import core.AppState;

class ApkInfoLoader implements Runnable {

    final SpannableStringBuilder permissionsBuilder;
    final File apkFile;
    /**
     * One-slot output array: index 0 receives the file actually parsed, so callers must pass a
     * length of at least 1.
     */
    final File[] resolvedFiles;
    final ImageView iconView;
    final TextView titleView;
    final TextView subtitleView;
    final SpannableStringBuilder infoBuilder;
    final TextView extraView;
    final SpannableStringBuilder detailBuilder;
    final TextView footerView;
    final ProgressBar progressBar;
    /** The styled label that NameTextSetter shows in titleView. */
    SpannableString nameText;

    ApkInfoLoader(SpannableStringBuilder permissionsBuilder, File apkFile, File[] resolvedFiles, ImageView iconView, TextView titleView, TextView subtitleView, SpannableStringBuilder infoBuilder, TextView extraView, SpannableStringBuilder detailBuilder, TextView footerView, ProgressBar progressBar) {
        this.permissionsBuilder = permissionsBuilder;
        this.apkFile = apkFile;
        this.resolvedFiles = resolvedFiles;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.infoBuilder = infoBuilder;
        this.extraView = extraView;
        this.detailBuilder = detailBuilder;
        this.footerView = footerView;
        this.progressBar = progressBar;
    }

    public void run() {
        permissionsBuilder.clear();
        try {
            PackageInfo pi;
            if (ApkUtils.isSplitApk(apkFile.getName())) {
                resolvedFiles[0] = ApkUtils.extractBaseApk(apkFile);
                // Only this branch asks for GET_SIGNATURES. For plain files pi.signatures stays
                // unset, so their hash comes from the ApkVerifier branch further down.
                pi = AppState.getPackageManager().getPackageArchiveInfo(resolvedFiles[0].getAbsolutePath(), PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES | PackageManager.GET_ACTIVITIES);
            } else {
                resolvedFiles[0] = apkFile;
                pi = AppState.getPackageManager().getPackageArchiveInfo(resolvedFiles[0].getAbsolutePath(), PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES);
            }
            // The package manager returns null when it cannot parse the archive, so only the
            // damaged-APK message is queued and nothing else runs.
            if (pi == null) {
                detailBuilder.append(ApkUtils.styledText(ApkUtils.getString(R.string.damadged_apk), "#FFFF0000", ""));
                AppState.runOnUi(new DetailTextSetHideAlt(this));
                return;
            }
            try {
                // An icon failure, even an OutOfMemoryError, is only logged, and the rest of the
                // info still loads.
                final Drawable icon = ApkUtils.loadIconFromPath(resolvedFiles[0].getAbsolutePath());
                AppState.runOnUi(new Runnable() {
                    public void run() {
                        iconView.setImageDrawable(icon);
                    }
                });
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] perm = pi.requestedPermissions;
            int statLVL = 0;
            int statBilling = 0;
            String ex = "";
            try {
                nameText = ApkUtils.styledText(pi.applicationInfo.loadLabel(AppState.getPackageManager()).toString(), "#be6e17", "bold");
                AppState.mainHandler.post(new NameTextSetter(this));

                try {
                    // The label is appended when the APK names its splits.
                    if (pi.splitNames != null && pi.splitNames.length != 0) {
                        String str0 = ApkUtils.getString(R.string.app_info_apk_is_splitted) + "\n";
                        infoBuilder.append(ApkUtils.coloredText(str0, 0xFF00BCD4, ""));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Any requested permission whose name contains CHECK_LICENSE sets the flag; this
                // match is case-sensitive.
                if ((perm != null) && (perm.length != 0)) {
                    for (int ip = 0; ip < perm.length; ip++) {
                        if (perm[ip].contains("CHECK_LICENSE")) {
                            statLVL = 1;
                        }
                    }
                }
                if (statLVL == 1) {
                    String str = ApkUtils.getString(R.string.statlvl) + "\n";
                    infoBuilder.append(ApkUtils.coloredText(str, 0xFF00FF73, ""));
                }
                // This match is case-insensitive: "com.android.vending.BILLING" upper-cases to a
                // string containing BILLING, so statBilling becomes 1.
                if ((perm != null) && (perm.length != 0)) {
                    for (int ip = 0; ip < perm.length; ip++) {
                        if (perm[ip].toUpperCase().contains("BILLING")) {
                            statBilling = 1;
                        }
                    }
                }

                if (statBilling == 1) {
                    String str = ApkUtils.getString(R.string.statbilling) + "\n";
                    infoBuilder.append(ApkUtils.coloredText(str, 0xFFC5B5FF, ""));
                }
                // Exactly one of three cases shows: the license line, the billing line, both of
                // them, or, when neither matched, the statnull line.
                if ((statLVL == 0) && (statBilling == 0)) {
                    String str = ApkUtils.getString(R.string.statnull) + "\n";
                    infoBuilder.append(ApkUtils.coloredText(str, 0xFFFF0055, ""));
                }
                AppState.mainHandler.post(new DetailTextSetter(this));

                // Each permission adds its bold name and then a grey description followed by a
                // blank line. ex is reset to null on every pass, so an unknown permission gets the
                // placeholder instead of the previous description.
                if (perm != null && perm.length > 0) {
                    for (int j = 0; j < perm.length; j++) {
                        permissionsBuilder.append(ApkUtils.styledText(perm[j] + "\n", "#6699cc", "bold"));
                        PermissionInfo pm_inf = null;
                        ex = null;
                        try {
                            pm_inf = AppState.getPackageManager().getPermissionInfo(perm[j], 0);
                            ex = pm_inf.loadDescription(AppState.getPackageManager()).toString();
                        } catch (Exception e) {
                            // no description available, a placeholder is used below
                        }
                        if (ex == null) ex = ApkUtils.getString(R.string.permission_not_descr) + "\n\n";
                        else ex += "\n\n";
                        permissionsBuilder.append(ApkUtils.styledText(ex, "#AAAAAA", ""));
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return;
            }

            String hash = "";
            try {
                AppState.mainHandler.post(new DetailTextSetHide(this));
                String str = ApkUtils.getString(R.string.package_name) + ":\n";
                // detailBuilder is cleared here, after the earlier posts, and rebuilt with package
                // name, signature, version, SDK and size for the final post.
                detailBuilder.clear();
                detailBuilder.append(ApkUtils.styledText(str, "#6699cc", "bold"));
                str = pi.packageName + "\n";
                detailBuilder.append(ApkUtils.styledText(str, "#AAAAAA", ""));
                str = ApkUtils.getString(R.string.signature) + " SHA-1:";
                detailBuilder.append(ApkUtils.styledText(str, "#6699cc", "bold"));
                hash = "unknown";
                try {
                    // Only the first signature is used. A test key shows as " testkey"; otherwise
                    // the SHA-1 of its DER encoding is shown as hex on a new line.
                    if (pi.signatures != null && pi.signatures.length != 0) {
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        java.security.cert.Certificate ce = cf.generateCertificate(new ByteArrayInputStream(pi.signatures[0].toByteArray()));
                        byte[] certBytes = ce.getEncoded();
                        if (ApkUtils.isTestKey(certBytes)) {
                            hash = " testkey";
                        } else {
                            MessageDigest md = MessageDigest.getInstance("SHA-1");
                            certBytes = md.digest(certBytes);
                            hash = "\n" + ApkUtils.hexDigest(certBytes);
                        }
                    } else {
                        // no signatures from the package manager, read them from the APK itself
                        int sdk = AppState.sdkVersion;
                        // The verifier range starts no lower than 21 and ends at 34, or at the
                        // device SDK when that is higher.
                        if (sdk <= 21) {
                            sdk = 21;
                        }
                        ApkVerifier.Result result = new ApkVerifier.Builder(resolvedFiles[0]).setMinCheckedPlatformVersion(sdk).setMaxCheckedPlatformVersion(Math.max(34, sdk)).build().verify();
                        for (final ApkVerifier.IssueWithParams err : result.getErrors()) {
                            System.err.println("ERROR: " + err);
                        }
                        result.isVerified();
                        List<X509Certificate> signerCerts = result.getSignerCertificates();
                        // As above, only the first signer certificate counts. If there is none,
                        // hash stays "unknown".
                        if (signerCerts.size() > 0) {
                            byte[] bb = signerCerts.iterator().next().getEncoded();
                            if (ApkUtils.isTestKey(bb)) {
                                hash = " testkey";
                            } else {
                                MessageDigest md = MessageDigest.getInstance("SHA-1");
                                bb = md.digest(bb);
                                hash = "\n" + ApkUtils.hexDigest(bb);
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                detailBuilder.append(ApkUtils.styledText(hash, "#AAAAAA", ""));

            } catch (NullPointerException e) {
                e.printStackTrace();
                return;
            }
            try {
                String str = "\n" + ApkUtils.getString(R.string.statversion) + " ";
                detailBuilder.append(ApkUtils.styledText(str, "#6699cc", "bold"));
                str = pi.versionName;
                detailBuilder.append(ApkUtils.styledText(str, "#AAAAAA", ""));
                str = "\n" + ApkUtils.getString(R.string.statbuild) + " ";
                detailBuilder.append(ApkUtils.styledText(str, "#6699cc", "bold"));
                str = pi.versionCode + "";
                detailBuilder.append(ApkUtils.styledText(str, "#AAAAAA", ""));
                detailBuilder.append(ApkUtils.styledText("\nminSDK: ", "#6699cc", "bold"));

                int minSdk = 0;
                int targetSdk = 0;
                // If reading from applicationInfo throws, the manifest is parsed directly. A parse
                // or I/O failure there leaves both values at 0.
                try {
                    // Catching Throwable, not only Exception, also covers errors raised by the
                    // field access itself, which then lead to the manifest fallback.
                    minSdk = pi.applicationInfo.minSdkVersion;
                    targetSdk = pi.applicationInfo.targetSdkVersion;
                } catch (Throwable e) {
                    try {
                        ApkSdkInfo msdk = ApkUtils.parseSdkInfo(resolvedFiles[0]);
                        minSdk = msdk.minSdkVersion;
                        targetSdk = msdk.targetSdkVersion;
                    } catch (ApkFormatException ex2) {
                        ex2.printStackTrace();
                    } catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                }
                detailBuilder.append(ApkUtils.styledText(minSdk + "", "#AAAAAA", ""));
                detailBuilder.append(ApkUtils.styledText("\nTargetSDK: ", "#6699cc", "bold"));
                detailBuilder.append(ApkUtils.styledText(targetSdk + "", "#AAAAAA", ""));

                str = "\n\n" + ApkUtils.getString(R.string.apk_size) + " ";
                detailBuilder.append(ApkUtils.styledText(str, "#6699cc", "bold"));
                // The size is taken from the original apkFile, not from the extracted base. For
                // example, 5242880 bytes / 1048576 gives "5.000 Mb". The decimal separator follows
                // the default locale.
                str = String.format("%.3f", (float) apkFile.length() / 0x100000 /*1Mb*/) + " Mb";
                detailBuilder.append(ApkUtils.styledText(str, "#AAAAAA", ""));

                // This post comes only after the whole detail text is built. A
                // NullPointerException in this block skips it.
                AppState.runOnUi(new DetailTextSetFinal(this));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
