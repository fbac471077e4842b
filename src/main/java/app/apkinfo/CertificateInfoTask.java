/*
 * Builds a styled report of an APK's signing certificates on a background thread and posts it to
 * the current activity for display. It first works out which APK to read and caches that in the
 * listener's shared one-slot array. It then runs the apksig verifier over a platform range derived
 * from the device SDK. Certificates come from the first signature scheme, v1 through v4, that
 * yields any, and each is described by its fields, several digests of its DER encoding, and Base64
 * and PEM forms. Whatever text was built, even empty after a failure, goes to
 * CertificateDialogTask on the UI thread.
 */
package app.apkinfo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.SpannableStringBuilder;
import android.util.Base64;

import com.android.apksig.ApkVerifier;

import java.io.File;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

import ru.aaaaaccc.installer.R;

import util.ApkUtils;

import core.AppState;

/**
 * Holds only the listener; the file to inspect and the cache slot both live there, so tasks
 * started from the same listener share the resolved APK.
 */
class CertificateInfoTask implements Runnable {
    final CertificateInfoClickListener listener;

    CertificateInfoTask(CertificateInfoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ApkVerifier.Result result;
        StringBuilder scheme_versions;
        // Declared outside the try, so a failure part-way still shows every certificate section
        // appended before it.
        SpannableStringBuilder cert_properties = new SpannableStringBuilder("");
        try {
            // The APK is resolved only while slot 0 is empty, and later runs reuse it. A split APK
            // has its base APK extracted first. With no file, the selected app's installed source
            // path is used, and the lookup flag also matches packages uninstalled with their data
            // kept.
            if (this.listener.files[0] == null) {
                if (this.listener.file != null) {
                    if (ApkUtils.isSplitApk(this.listener.file.getName())) {
                        this.listener.files[0] = ApkUtils.extractBaseApk(this.listener.file);
                    } else {
                        this.listener.files[0] = this.listener.file;
                    }
                } else if (AppState.currentApp != null) {
                    // If neither a file nor a selected app exists, files[0] stays null and the
                    // builder call lands in the outer catch.
                    this.listener.files[0] = new File(AppState.getPackageManager().getPackageInfo(AppState.currentApp.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES).applicationInfo.sourceDir);
                }
            }
            // The checked platform range starts at the device SDK, no lower than 21; for example 16
            // is raised to 21 while 26 stays 26, and the upper bound is 34, or the device SDK when
            // that is higher.
            int sdk = AppState.sdkVersion;
            if (sdk <= 21) {
                sdk = 21;
            }
            result = new ApkVerifier.Builder(this.listener.files[0]).setMinCheckedPlatformVersion(sdk).setMaxCheckedPlatformVersion(Math.max(34, sdk)).build().verify();
            result.isVerified();
            // Verifier errors are only printed to standard error; they don't stop the report,
            // which still lists whatever signers the result holds.
            for (ApkVerifier.IssueWithParams err : result.getErrors()) {
                System.err.println("ERROR: " + err);
            }
            List<X509Certificate> certificates = new ArrayList<>();
            // Schemes are tried in the order v1, v2, v3, v4, and each later block runs only while
            // no certificate has been collected, so the first scheme that yields one supplies the
            // whole list. For example, an APK signed with only v2 and v3 reports its v2
            // certificates.
            if (certificates.size() == 0 && result.getV1SchemeSigners() != null && result.getV1SchemeSigners().size() > 0) {
                AppState.log("get cert scheme v1");
                Iterator<ApkVerifier.Result.V1SchemeSignerInfo> it = result.getV1SchemeSigners().iterator();
                boolean schemecert = false;
                while (it.hasNext()) {
                    ApkVerifier.Result.V1SchemeSignerInfo v1SchemeSignerInfo = it.next();
                    if (v1SchemeSignerInfo != null && v1SchemeSignerInfo.getCertificate() != null) {
                        certificates.add(v1SchemeSignerInfo.getCertificate());
                        schemecert = true;
                    } else {
                        // A signer without a certificate empties the list gathered so far, leaving
                        // it to signers after it or to the next scheme. The scheme's tag is still
                        // added if an earlier signer had a certificate.
                        certificates.clear();
                    }
                }
                scheme_versions = new StringBuilder("");
                if (schemecert) {
                    scheme_versions.append("v1+");
                }
            } else {
                scheme_versions = new StringBuilder("");
            }
            if (certificates.size() == 0 && result.getV2SchemeSigners() != null && result.getV2SchemeSigners().size() > 0) {
                AppState.log("get cert scheme v2");
                Iterator<ApkVerifier.Result.V2SchemeSignerInfo> it = result.getV2SchemeSigners().iterator();
                boolean schemecert = false;
                while (it.hasNext()) {
                    ApkVerifier.Result.V2SchemeSignerInfo v2SchemeSignerInfo = it.next();
                    if (v2SchemeSignerInfo != null && v2SchemeSignerInfo.getCertificate() != null) {
                        certificates.add(v2SchemeSignerInfo.getCertificate());
                        schemecert = true;
                    } else {
                        certificates.clear();
                    }
                }
                if (schemecert) {
                    scheme_versions.append("v2+");
                }
            }
            if (certificates.size() == 0 && result.getV3SchemeSigners() != null && result.getV3SchemeSigners().size() > 0) {
                AppState.log("get cert scheme v3");
                Iterator<ApkVerifier.Result.V3SchemeSignerInfo> it = result.getV3SchemeSigners().iterator();
                boolean schemecert = false;
                while (it.hasNext()) {
                    ApkVerifier.Result.V3SchemeSignerInfo v3SchemeSignerInfo = it.next();
                    if (v3SchemeSignerInfo != null && v3SchemeSignerInfo.getCertificate() != null) {
                        certificates.add(v3SchemeSignerInfo.getCertificate());
                        schemecert = true;
                    } else {
                        certificates.clear();
                    }
                }
                if (schemecert) {
                    scheme_versions.append("v3+");
                }
            }
            // v4 is the last fallback; if it also yields nothing, the loop below appends no
            // sections and the dialog receives empty text.
            if (certificates.size() == 0 && result.getV4SchemeSigners() != null && result.getV4SchemeSigners().size() > 0) {
                AppState.log("get cert scheme v4");
                Iterator<ApkVerifier.Result.V4SchemeSignerInfo> it = result.getV4SchemeSigners().iterator();
                boolean schemecert = false;
                while (it.hasNext()) {
                    ApkVerifier.Result.V4SchemeSignerInfo v4SchemeSignerInfo = it.next();
                    if (v4SchemeSignerInfo != null && v4SchemeSignerInfo.getCertificate() != null) {
                        certificates.add(v4SchemeSignerInfo.getCertificate());
                        schemecert = true;
                    } else {
                        certificates.clear();
                    }
                }
                if (schemecert) {
                    scheme_versions.append("v4+");
                }
            }
            // The digest strings sit outside the loop and start as "unknown". Each is overwritten
            // per certificate only when its computation succeeds.
            int count = 0;
            String md5 = "unknown";
            String sha1 = "unknown";
            String sha224 = "unknown";
            String sha256 = "unknown";
            String sha384 = "unknown";
            String sha512 = "unknown";
            String base64 = "unknown";
            String crc32 = "unknown";
            Iterator<X509Certificate> it = certificates.iterator();
            while (it.hasNext()) {
                X509Certificate certificate = it.next();
                count++;
                // Sections are numbered from one; for example, the second certificate gets the
                // localized word followed by " #2", plus " (testkey)" when ApkUtils.isTestKey
                // matches its encoding.
                String label = ApkUtils.getString(R.string.certificate) + " #" + count;
                if (ApkUtils.isTestKey(certificate.getEncoded())) {
                    label = label + " (testkey)";
                }
                String serialnumber = "" + certificate.getSerialNumber();
                String CertType = certificate.getType();
                String CertVersion = "" + certificate.getVersion();
                String Subject = certificate.getSubjectDN().toString();
                String Signature_algorithm = certificate.getSigAlgName();
                // Validity shows both bounds as year-month-day joined by " ~ ", formatted in the
                // device's default time zone.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String Valid = df.format(certificate.getNotBefore()) + " ~ " + df.format(certificate.getNotAfter());
                // Drops the trailing "+" left by the scheme blocks; this takes effect on the first
                // certificate and does nothing after that. If the v1 signers ended with one
                // lacking a certificate and v2 then supplied them, "v1+v2+" becomes "v1+v2".
                if (scheme_versions.toString().endsWith("+")) {
                    scheme_versions = new StringBuilder(scheme_versions.toString().substring(0, scheme_versions.length() - 1));
                }
                byte[] DerBytes = certificate.getEncoded();
                // Shown in hex and decimal; a hash code of -1 gives "0xffffffff (-1)".
                String hex_hashCode = "0x" + Integer.toHexString(certificate.hashCode()) + " (" + certificate.hashCode() + ")";
                CRC32 crc = new CRC32();
                crc.update(DerBytes);
                // The CRC32 value is the unsigned 32-bit checksum held in a long, so its decimal
                // part is never negative, e.g. "0xffffffff (4294967295)".
                try {
                    crc32 = "0x" + Long.toHexString(crc.getValue()) + " (" + crc.getValue() + ")";
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    // Each digest has its own try, so an algorithm the device lacks leaves only
                    // that one value unchanged.
                    md5 = ApkUtils.hexDigest(MessageDigest.getInstance("MD5").digest(DerBytes));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    sha1 = ApkUtils.hexDigest(MessageDigest.getInstance("SHA-1").digest(DerBytes));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    sha224 = ApkUtils.hexDigest(MessageDigest.getInstance("SHA-224").digest(DerBytes));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    sha256 = ApkUtils.hexDigest(MessageDigest.getInstance("SHA-256").digest(DerBytes));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    sha384 = ApkUtils.hexDigest(MessageDigest.getInstance("SHA-384").digest(DerBytes));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    sha512 = ApkUtils.hexDigest(MessageDigest.getInstance("SHA-512").digest(DerBytes));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    // Base64.DEFAULT inserts line breaks; they are stripped to keep one line.
                    base64 = Base64.encodeToString(DerBytes, Base64.DEFAULT);
                    base64 = base64.replace("\n", "");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                String CertBytes = ApkUtils.toPem(certificate.getEncoded());
                String PublicKey = certificate.getPublicKey().toString();
                // Appends one section per certificate in a fixed order: label, scheme versions,
                // basic fields and validity, then hash code, checksum, digests, Base64, PEM and
                // public key.
                try {
                    cert_properties.append(ApkUtils.styledText(label + "\n\n", "#ff00ff73", "bold"));
                    cert_properties.append(ApkUtils.styledText(ApkUtils.getString(R.string.scheme_versions) + ": ", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(scheme_versions.toString() + "\n\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText(ApkUtils.getString(R.string.type) + ": ", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(CertType + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText(ApkUtils.getString(R.string.version) + ": ", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(CertVersion + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText(ApkUtils.getString(R.string.serial) + ": ", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(serialnumber + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText(ApkUtils.getString(R.string.subject) + ": ", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(Subject + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText(ApkUtils.getString(R.string.signature_algorithm) + ": ", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(Signature_algorithm + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText(ApkUtils.getString(R.string.validity) + ": ", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(Valid + "\n\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText(ApkUtils.getString(R.string.hash_code) + ": ", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(hex_hashCode + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText("crc32: ", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(crc32 + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText("md5: ", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(md5 + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText("SHA-1: \n", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(sha1 + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText("SHA-224: \n", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(sha224 + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText("SHA-256: \n", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(sha256 + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText("SHA-384: \n", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(sha384 + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText("SHA-512: \n", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(sha512 + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText("base64: \n", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(base64 + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText(ApkUtils.getString(R.string.сertificate_bytes) + ": \n", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(CertBytes + "\n", "#CCCCCCCC", ""));
                    cert_properties.append(ApkUtils.styledText(ApkUtils.getString(R.string.public_key) + ": \n", "#6699cc", "bold"));
                    cert_properties.append(ApkUtils.styledText(PublicKey + "\n\n", "#CCCCCCCC", ""));
                } catch (Throwable e) {
                    e.printStackTrace();
                    // A styling failure ends the loop; sections already appended are kept, and
                    // later certificates are left out.
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The activity is read only at the end because this runs in the background; with no
        // current activity the report is dropped. The dialog task is posted with runOnUiThread
        // because views may only be touched on that thread.
        Activity activity = AppState.currentActivity;
        if (activity != null) {
            activity.runOnUiThread(new CertificateDialogTask(this, cert_properties));
        }
    }
}
