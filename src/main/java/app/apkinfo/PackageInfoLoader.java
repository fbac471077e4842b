/*
 * Builds three styled text sections for the current app in a fixed order and hands each one to the
 * main thread as soon as it is complete. The title is posted first. The status lines then fill
 * statusBuilder and an UpdateStatusTask is queued. The requested permissions fill
 * permissionsBuilder before an UpdateSubtitleTask is queued. Last, the details fill infoBuilder
 * before an UpdateTitleTask goes through AppState.runOnUi. Each builder is cleared before it is
 * refilled, so the same caller-owned objects are reused across runs, and most lookups sit in their
 * own try blocks, so a failed query drops only the lines of that block.
 */
package app.apkinfo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.apksig.apk.ApkFormatException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javaroot.utils.RootJavaCode;

import ru.aaaaaccc.installer.R;

import util.ApkUtils;

import apk.ApkSdkInfo;

import core.AppState;

/**
 * Fills the title, status, permission and info text for AppState.currentApp off the UI thread.
 * Only code posted to AppState.mainHandler or passed to AppState.runOnUi touches views. A
 * NullPointerException anywhere ends the run early.
 */
class PackageInfoLoader implements Runnable
{
    
    /**
     * Receives the styled app label, and is set only inside the runnable posted to the main
     * handler at the start of run.
     */
    final TextView titleView;
    /**
     * Blanked on the main thread together with the title at the start of each run.
     */
    final TextView subtitleView;
    /**
     * Collects one styled line per status flag; it is cleared at the start of each run and filled
     * completely before UpdateStatusTask is queued.
     */
    final SpannableStringBuilder statusBuilder;
    /**
     * Holds each requested permission name followed by its description or a fallback text; it
     * stays empty when the package requests none or cannot be found.
     */
    final SpannableStringBuilder permissionsBuilder;
    /**
     * Not written by run itself; the tasks built with this loader can reach it.
     */
    final TextView extraView;
    /**
     * Collects the labelled details: package name, launch activity, signature hash, paths,
     * versions, SDK levels, uid, installer, install date and sizes.
     */
    final SpannableStringBuilder infoBuilder;
    /**
     * Caller-supplied array whose slot 0 receives the base APK file during run, so it must hold at
     * least one element.
     */
    final File[] appFiles;
    final TextView infoView;
    final ProgressBar progressBar;
    
    /**
     * Stores references only, so the views and builders stay shared with the caller and each run
     * rewrites those same objects.
     */
    PackageInfoLoader(TextView tView, TextView stView, SpannableStringBuilder sBuilder, SpannableStringBuilder pBuilder, TextView eView, SpannableStringBuilder iBuilder, File[] apps, TextView iView, ProgressBar pBar)
    {
        titleView = tView;
        subtitleView = stView;
        statusBuilder = sBuilder;
        permissionsBuilder = pBuilder;
        extraView = eView;
        infoBuilder = iBuilder;
        appFiles = apps;
        infoView = iView;
        progressBar = pBar;
    }
    
    @Override
    public void run()
    {
        try
        {
            // Built on the worker thread and held in a final local so that the anonymous runnable
            // below can capture it.
            final SpannableString title = ApkUtils.styledText(AppState.currentApp.label, "#be6e17", "bold");
            // Queued before any of the package manager queries that follow, so the title update
            // does not wait for them.
            AppState.mainHandler.post(new Runnable(){
                    @Override
                    public void run()
                    {
                        titleView.setText(title);
                        subtitleView.setText("");
                    }
                });
            SpannableString status;
            // Cleared like the permission and info builders, so a repeated run does not list
            // every status line twice.
            statusBuilder.clear();
            
            // Split packages get a leading extra line; the 0xFF alpha byte in each ARGB color
            // keeps the text fully opaque.
            if (ApkUtils.isSplitPackage(AppState.currentApp.packageName))
            {
                status = ApkUtils.coloredText(ApkUtils.getString(R.string.app_info_apk_is_splitted) + "\n", 0xFF00BCD4, "");
                statusBuilder.append(status);
            }
            
            // One of the enabled or disabled lines is added in every case.
            if (AppState.currentApp.enabled)
            {
                status = ApkUtils.styledText(ApkUtils.getString(R.string.enabled_package) + "\n", "#AAAAAA", "");
                statusBuilder.append(status);
            }
            
            else
            {
                status = ApkUtils.styledText(ApkUtils.getString(R.string.disabled_package) + "\n", "#AAAAAA", "");
                statusBuilder.append(status);
            }
            
            // Each of the four stat flags adds its own line independently, so anywhere from zero
            // to four of these lines may appear.
            if (AppState.currentApp.statCustom)
            {
                status = ApkUtils.coloredText(ApkUtils.getString(R.string.statcustom) + "\n", 0xFFF0E442, "");
                statusBuilder.append(status);
            }
            
            if (AppState.currentApp.statLvl)
            {
                status = ApkUtils.coloredText(ApkUtils.getString(R.string.statlvl) + "\n", 0xFF00FF73, "");
                statusBuilder.append(status);
            }
            
            if (AppState.currentApp.statAds)
            {
                status = ApkUtils.coloredText(ApkUtils.getString(R.string.statads) + "\n", 0xFFF0E442, "");
                statusBuilder.append(status);
            }
            
            if (AppState.currentApp.statBilling)
            {
                status = ApkUtils.coloredText(ApkUtils.getString(R.string.statbilling) + "\n", 0xFFC5B5FF, "");
                statusBuilder.append(status);
            }
            
            // Reached only when none of the four flags above is set, so this line never appears
            // together with any of those lines.
            if (!AppState.currentApp.statAds && !AppState.currentApp.statLvl && !AppState.currentApp.statCustom && !AppState.currentApp.statBilling)
            {
                status = ApkUtils.coloredText(ApkUtils.getString(R.string.statnull) + "\n", 0xFFFF0055, "");
                statusBuilder.append(status);
            }
            
            // Modified, fixed and system each choose one of two lines, so those three lines are
            // present on every run that gets this far.
            if (AppState.currentApp.modified)
            {
                status = ApkUtils.coloredText(ApkUtils.getString(R.string.statmodified) + "\n", 0xFF00FF73, "");
                statusBuilder.append(status);
            }
            
            else
            {
                status = ApkUtils.styledText(ApkUtils.getString(R.string.statnotmodified) + "\n", "#AAAAAA", "");
                statusBuilder.append(status);
            }
            
            if (ApkUtils.isFixed(AppState.currentApp.fixFlag, AppState.currentApp.isSystem))
            {
                status = ApkUtils.coloredText(ApkUtils.getString(R.string.statfix) + "\n", 0xFFF0E442, "");
                statusBuilder.append(status);
            }
            
            else
            {
                status = ApkUtils.styledText(ApkUtils.getString(R.string.statnotfix) + "\n", "#AAAAAA", "");
                statusBuilder.append(status);
            }
            
            if (AppState.currentApp.isSystem)
            {
                // The system line has no trailing newline; the uninstalled-for-user line below
                // begins with its own newline instead, so the status text does not end in a line
                // break.
                status = ApkUtils.coloredText(ApkUtils.getString(R.string.statsys), 0xFFFD8617, "");
                statusBuilder.append(status);
            }
            
            else
            {
                status = ApkUtils.coloredText(ApkUtils.getString(R.string.statnotsys), 0xFF00FF73, "");
                statusBuilder.append(status);
            }
            
            if (AppState.currentApp.uninstalledForUser)
            {
                status = ApkUtils.coloredText("\n" + ApkUtils.getString(R.string.uninstalled_package_for_user), 0xFFFF0055, "");
                statusBuilder.append(status);
            }
            
            // Queued only after every status line has been appended, and statusBuilder is not
            // changed again during this run.
            AppState.mainHandler.post(new UpdateStatusTask(this));
            final PackageManager pm = AppState.getPackageManager();
            // Cleared before the query, so a failed lookup leaves it empty instead of holding the
            // previous list.
            permissionsBuilder.clear();
            
            try
            {
                // MATCH_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept
                // their data; requestedPermissions is null when the package requests no
                // permissions.
                final String[] perms = pm.getPackageInfo(AppState.currentApp.packageName, PackageManager.GET_PERMISSIONS | PackageManager.MATCH_UNINSTALLED_PACKAGES).requestedPermissions;
                SpannableString permName;
                SpannableString permDesc;
                
                if (perms != null && perms.length > 0)
                {
                    // Each entry appends a bold name line, then a description and a blank line;
                    // for example, two permissions give four appended spans.
                    for (int i = 0; i < perms.length; i++)
                    {
                        permName = ApkUtils.styledText(perms[i] + "\n", "#6699cc", "bold");
                        permissionsBuilder.append(permName);
                        String desc = null;
                        
                        try
                        {
                            // An unknown permission throws here, and a missing description makes
                            // toString throw; either exception is swallowed and desc stays null.
                            desc = pm.getPermissionInfo(perms[i], 0).loadDescription(pm).toString();
                        }
                        
                        catch (Exception ex)
                        {}
                        
                        // A null desc, left by any failure above, switches this entry to the
                        // localized not-described text.
                        if (desc == null)
                        {
                            permDesc = ApkUtils.styledText(ApkUtils.getString(R.string.permission_not_descr) + "\n\n", "#AAAAAA", "");
                        }
                        
                        else
                        {
                            permDesc = ApkUtils.styledText(desc + "\n\n", "#AAAAAA", "");
                        }
                        
                        permissionsBuilder.append(permDesc);
                    }
                }
            }
            
            catch (PackageManager.NameNotFoundException nnfe)
            {
                // The lookup fails before the loop starts, so the permission builder stays empty
                // and the run goes on to the details section.
                nnfe.printStackTrace();
            }
            
            // Queued once the permission section is finished, whether or not the lookup succeeded.
            AppState.mainHandler.post(new UpdateSubtitleTask(this));
            String infoName = ApkUtils.getString(R.string.package_name) + ":\n";
            final SpannableString infoTextName;
            final SpannableString infoTextPackage;
            final SpannableString infoTextActivity;
            // Cleared here, after the two earlier sections are queued, and then rebuilt from the
            // package name down.
            infoBuilder.clear();
            infoTextName = ApkUtils.styledText(infoName, "#6699cc", "bold");
            infoBuilder.append(infoTextName);
            infoTextPackage = ApkUtils.styledText(AppState.currentApp.packageName + "\n", "#AAAAAA", "");
            infoBuilder.append(infoTextPackage);
            infoTextActivity = ApkUtils.styledText(ApkUtils.getString(R.string.stat_launch_activity) + "\n", "#6699cc", "bold");
            infoBuilder.append(infoTextActivity);
            
            try
            {
                // getLaunchIntentForPackage returns null for apps without a launcher activity; the
                // resulting NullPointerException is caught below, so the heading appears with
                // nothing under it.
                Intent launchIntent = AppState.getPackageManager().getLaunchIntentForPackage(AppState.currentApp.packageName);
                String infoActivityName = launchIntent.getComponent().getClassName() + "\n";
                SpannableString infoTextActivityName = ApkUtils.styledText(infoActivityName, "#AAAAAA", "");
                infoBuilder.append(infoTextActivityName);
            }
            
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            
            // The heading ends without a newline; the value adds its own separator, a leading
            // newline before the hex digest or a leading space in the test-key case.
            String infoSHA1 = ApkUtils.getString(R.string.signature) + " SHA-1:";
            SpannableString infoTextSHA1 = ApkUtils.styledText(infoSHA1, "#6699cc", "bold");
            infoBuilder.append(infoTextSHA1);
            SpannableString infoTextSHA1Value = null;
            // Stays as the localized unknown text when there are no signatures or any step below
            // throws, and is then printed straight after the colon.
            String sha1 = ApkUtils.getString(R.string.unknown);
            
            try
            {
                CertificateFactory certFactory;
                
                byte[] cert_raw;
                
                // GET_SIGNATURES fills the signatures array; only the first entry is used, even
                // when there are several.
                Signature[] sigs =
                    AppState.getPackageManager().getPackageInfo(AppState.currentApp.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES | PackageManager.GET_SIGNATURES).signatures;
                    
                if (sigs != null && sigs.length >= 1)
                {
                    certFactory = CertificateFactory.getInstance("X.509");
                    // Parsing the signature as X.509 and calling getEncoded gives the
                    // certificate's encoded bytes, which are what the test-key check and the
                    // digest use.
                    cert_raw = certFactory.generateCertificate(new ByteArrayInputStream(sigs[0].toByteArray())).getEncoded();
                    
                    // When ApkUtils.isTestKey matches, a fixed label takes the place of the hash.
                    if (ApkUtils.isTestKey(cert_raw))
                    {
                        sha1 = " test signature";
                    }
                    
                    else
                    {
                        // SHA-1 yields a 20-byte digest, which ApkUtils.hexDigest turns into text.
                        byte[] cert_sha1 = MessageDigest.getInstance("SHA-1").digest(cert_raw);
                        sha1 = "\n" + ApkUtils.hexDigest(cert_sha1);
                    }
                }
            }
            
            catch (Throwable t)
            {
                // Catching Throwable means a certificate or digest failure never stops the rest of
                // the details section.
                t.printStackTrace();
            }
            
            infoTextSHA1Value = ApkUtils.styledText(sha1, "#AAAAAA", "");
            infoBuilder.append(infoTextSHA1Value);
            
            //Путь к файлу
            String infoPlace = "\n" + ApkUtils.getString(R.string.statappplace) + "\n";
            SpannableString infoTextPlace = ApkUtils.styledText(infoPlace, "#6699cc", "bold");
            infoBuilder.append(infoTextPlace);
            
            try
            {
                // Writes the base APK into the caller's array. Every step from here down to the
                // size line shares the single NameNotFoundException catch below, so a missing
                // package drops all of them at once.
                appFiles[0] = new File(AppState.getPackageManager().getPackageInfo(AppState.currentApp.packageName,
                                       PackageManager.MATCH_UNINSTALLED_PACKAGES).applicationInfo.sourceDir);
                SpannableString infoTextPlaceApk = ApkUtils.styledText(appFiles[0].getAbsolutePath(), "#AAAAAA", "");
                infoBuilder.append(infoTextPlaceApk);
                
                String infoDataPlace = "\n" + ApkUtils.getString(R.string.statdataplace) + "\n";
                SpannableString infoTextDataPlace = ApkUtils.styledText(infoDataPlace, "#6699cc", "bold");
                infoBuilder.append(infoTextDataPlace);
                SpannableString infoTextDataPlaceValue = ApkUtils.styledText(ApkUtils.getDataDir(AppState.currentApp.packageName) + "/", "#AAAAAA", "");
                infoBuilder.append(infoTextDataPlaceValue);
                String infoStatVersionName = "\n" + ApkUtils.getString(R.string.statversion) + " ";
                SpannableString infoTextStatVersionName = ApkUtils.styledText(infoStatVersionName, "#6699cc", "bold");
                infoBuilder.append(infoTextStatVersionName);
                SpannableString infoTextStatVersionNameValue = ApkUtils.styledText(ApkUtils.getVersionName(AppState.currentApp.packageName), "#AAAAAA", "");
                infoBuilder.append(infoTextStatVersionNameValue);
                
                String infoStatVersion = "\n" + ApkUtils.getString(R.string.statbuild) + " ";
                SpannableString infoTextStatVersion = ApkUtils.styledText(infoStatVersion, "#6699cc", "bold");
                infoBuilder.append(infoTextStatVersion);
                // versionCode is an int; concatenating it with an empty string gives its decimal
                // text.
                SpannableString infoTextStatVersionValue = ApkUtils.styledText("" + AppState.getPackageManager().getPackageInfo(AppState.currentApp.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES).versionCode, "#AAAAAA", "");
                infoBuilder.append(infoTextStatVersionValue);
                
                //MinSDK
                SpannableString infoTextStatMinSDK = ApkUtils.styledText("\n" + "minSDK: ", "#6699cc", "bold");
                infoBuilder.append(infoTextStatMinSDK);
                // Both values start at 0, and 0 is what is shown when the system lookup and the
                // APK parse both fail.
                int minsdk = 0, targetsdk = 0;
                
                try
                {
                    // ApplicationInfo.minSdkVersion exists only from API 24, so on older systems
                    // this access throws NoSuchFieldError; the Throwable catch then falls back to
                    // reading the APK.
                    minsdk = AppState.getPackageManager().getApplicationInfo(AppState.currentApp.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES).minSdkVersion;
                    targetsdk = AppState.getPackageManager().getApplicationInfo(AppState.currentApp.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES).targetSdkVersion;
                }
                
                catch (Throwable t)
                {
                    try
                    {
                        //Если система не отдала версии SDK, читаем их из самого APK
                        ApkSdkInfo apkinfo = ApkUtils.parseSdkInfo(
                                    new File(AppState.getPackageManager().getApplicationInfo(AppState.currentApp.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES).publicSourceDir));
                        // Only a successful parse replaces the zeros; a NameNotFoundException from
                        // the lookup inside this fallback escapes both inner catches and lands at
                        // the outer one, skipping the rest of that block.
                        minsdk = apkinfo.minSdkVersion;
                        targetsdk = apkinfo.targetSdkVersion;
                    }
                    
                    catch (ApkFormatException afe)
                    {
                        // A parse or read failure leaves both values at 0, so the rest is still
                        // shown.
                        afe.printStackTrace();
                    }
                    
                    catch (IOException ioe)
                    {
                        ioe.printStackTrace();
                    }
                }
                
                SpannableString infoTextStatMinSDKValue = ApkUtils.styledText("" + minsdk, "#AAAAAA", "");
                infoBuilder.append(infoTextStatMinSDKValue);
                //TargetSDK
                SpannableString infoTextStatTargetSDK = ApkUtils.styledText("\n" + "TargetSDK: ", "#6699cc", "bold");
                infoBuilder.append(infoTextStatTargetSDK);
                SpannableString infoTextStatTargetSDKValue = ApkUtils.styledText("" + targetsdk, "#AAAAAA", "");
                infoBuilder.append(infoTextStatTargetSDKValue);
                String infoStatUid = "\n" + ApkUtils.getString(R.string.statuserid) + " ";
                SpannableString infoTextStatUid = ApkUtils.styledText(infoStatUid, "#6699cc", "bold");
                infoBuilder.append(infoTextStatUid);
                SpannableString infoTextStatUidValue = ApkUtils.styledText("" + AppState.getPackageManager().getPackageInfo(AppState.currentApp.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES).applicationInfo.uid, "#AAAAAA", "");
                infoBuilder.append(infoTextStatUidValue);
                
                String installedFrom = "";
                
                try
                {
                    // Resolves the installer's package name, then that package's label; a null
                    // installer name or an installer that is not on the device makes this fail,
                    // and installedFrom stays empty.
                    installedFrom = "" + AppState.getPackageManager().getPackageInfo(AppState.getPackageManager().getInstallerPackageName(AppState.currentApp.packageName), PackageManager.MATCH_UNINSTALLED_PACKAGES).applicationInfo.loadLabel(AppState.getPackageManager());
                }
                
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
                
                String infoInstalledFrom = "\n" + ApkUtils.getString(R.string.installed_from) + ": ";
                SpannableString infoTextInstalledFrom = ApkUtils.styledText(infoInstalledFrom, "#6699cc", "bold");
                infoBuilder.append(infoTextInstalledFrom);
                SpannableString infoTextInstalledFromValue;
                
                // An empty string, left by any failure above, is replaced with the localized
                // unknown text.
                if (installedFrom == null || installedFrom.equals(""))
                {
                    installedFrom = ApkUtils.getString(R.string.unknown);
                }
                
                infoTextInstalledFromValue = ApkUtils.styledText(installedFrom, "#AAAAAA", "");
                infoBuilder.append(infoTextInstalledFromValue);
                String infoInstallDate = "\n" + ApkUtils.getString(R.string.install_date) + " ";
                SpannableString infoTextInstallDate = ApkUtils.styledText(infoInstallDate, "#6699cc", "bold" );
                infoBuilder.append(infoTextInstallDate);
                // SimpleDateFormat uses the device's default locale and time zone, so the same
                // timestamp can print differently on different devices.
                DateFormat dtFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // installTime is treated as seconds and scaled to the milliseconds Date expects,
                // for example 1000 becomes 1,000,000; the long literal makes the product long, so
                // it cannot overflow int.
                Date dt = new Date(AppState.currentApp.installTime * 1000L);
                String installDate = dtFmt.format(dt);
                // Both the raw value and the scaled value go to the app log.
                AppState.log(AppState.currentApp.installTime);
                AppState.log(AppState.currentApp.installTime * 1000L);
                SpannableString infoTextInstallDateValue = ApkUtils.styledText(installDate, "#AAAAAA", "");
                infoBuilder.append(infoTextInstallDateValue);
                String infoApkSize = "\n\n" + ApkUtils.getString(R.string.apk_size) + " ";
                SpannableString infoTextApkSize = ApkUtils.styledText(infoApkSize, "#6699cc", "bold");
                infoBuilder.append(infoTextApkSize);
                // sourceDir names only the base APK; for split packages the split files are added
                // in the loop below.
                File file = new File(AppState.getPackageManager().getPackageInfo(AppState.currentApp.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES).applicationInfo.sourceDir);
                // Dividing bytes by 1,048,576 gives megabytes; for example, 5,242,880 bytes gives
                // 5.0.
                float apkSize = (float) file.length() / (1024 * 1024);
                
                //Размер сплитов (app bundles)
                if (ApkUtils.isSplitPackage(AppState.currentApp.packageName))
                {
                    for (File splitApk : ApkUtils.getSplitFiles(AppState.currentApp.packageName))
                    {
                        // Each split adds its own size, so the total covers the base APK and all
                        // of its splits.
                        apkSize += (float) splitApk.length() / (1024 * 1024);
                    }
                }
                
                // %.3f uses the default locale, so 5.0 prints as 5.000, or as 5,000 where the
                // decimal separator is a comma.
                SpannableString infoTextApkSizeValue = ApkUtils.styledText(String.format("%.3f", apkSize) + " Mb", "#AAAAAA", "");
                infoBuilder.append(infoTextApkSizeValue);
            }
            
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            
            // Kept in its own try, so a failure here cannot skip the data-size line or the final
            // posting below.
            try
            {
                String infoApkCacheSize = "\n" + ApkUtils.getString(R.string.dalvik_cache_size) + " ";
                SpannableString infoTextApkCacheSize = ApkUtils.styledText(infoApkCacheSize, "#6699cc", "bold");
                infoBuilder.append(infoTextApkCacheSize);
                long sizes = 0;
                File dalvikCache = null;
                
                try
                {
                    // Any failure to find the cache file, including a null result, leaves sizes at
                    // 0, and the line then shows 0.000 Mb.
                    dalvikCache = ApkUtils.getDalvikCache(AppState.getPackageManager().getPackageInfo(AppState.currentApp.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES).applicationInfo.sourceDir);
                    sizes = dalvikCache.length();
                }
                
                catch (Exception ex)
                {}
                
                SpannableString infoTextApkCacheSizeValue = ApkUtils.styledText(String.format("%.3f", (float) sizes / (1024 * 1024)) + " Mb", "#AAAAAA", "");
                infoBuilder.append(infoTextApkCacheSizeValue);
            }
            
            catch (Exception ex)
            {}
            
            //Размер папки /data/data
            try
            {
                // The data directory size line appears only when this setting is on.
                if (AppState.showDataSize)
                {
                    try
                    {
                        String infoData = "\n" + ApkUtils.getString(R.string.data_dir_size) + " ";
                        SpannableString infoTextData = ApkUtils.styledText(infoData, "#6699cc", "bold");
                        infoBuilder.append(infoTextData);
                        String out = "";
                        
                        try
                        {
                            ApkUtils apku = new ApkUtils("");
                            // Runs a command made from AppState.suPrefix, the RootJavaCode class
                            // name and the data directory path, and keeps its output text.
                            out = apku.execute(AppState.suPrefix + RootJavaCode.class.getName() + " " + ApkUtils.getDataDir(AppState.currentApp.packageName));
                            // Removes that exact banner text, so the line that followed it becomes
                            // the first line.
                            out = out.replace("SU Java-Code Running!\n", "");
                            AppState.log(out);
                        }
                        
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        
                        // Keeps only the text before the first newline, so "12.5\n" becomes "12.5
                        // Mb". With no newline, indexOf returns -1, substring throws, and the
                        // Throwable catch leaves only the heading.
                        out = out.substring(0, out.indexOf("\n")).replace("\n", "").replace("\r", "") + " Mb";
                        SpannableString infoTextDataValue = ApkUtils.styledText(out, "#AAAAAA", "");
                        infoBuilder.append(infoTextDataValue);
                    }
                    
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                    }
                }
                
                // The last step of the run, queued after the whole details section, including the
                // optional data size, has been appended.
                AppState.runOnUi(new UpdateTitleTask(this));
            }
            
            catch (NullPointerException npe)
            {
                // A NullPointerException in this final part ends only this part; everything
                // appended before it stays in the builders.
                npe.printStackTrace();
            }
        }
        
        catch (NullPointerException e)
        {
            // A null AppState.currentApp fails on its first use, when the title is built, so
            // nothing is posted and no builder is cleared.
            e.printStackTrace();
        }
    }
}
