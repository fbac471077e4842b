/*
 * Runs ListModulesScript and groups the returned paths by module folder into MagiskModule entries
 * in lists[0]. For each module not marked replaced, it reads package, version and build from its
 * first readable APK and looks up the installed app's label. It then sorts the list so labelled
 * modules come first, then those with only a package name, then the rest. Finally it posts
 * MagiskModuleDialogTask to the UI thread.
 */
package app.apkinfo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.apksig.apk.ApkFormatException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javaroot.utils.ListModulesScript;

import util.ApkUtils;

import model.MagiskModule;

import core.AppState;

class MagiskModuleLoader implements Runnable {
    /**
     * An array used as a holder: slot 0 is the module list that this loader fills and
     * MagiskModuleDialogTask later reads.
     */
    final ArrayList<MagiskModule>[] lists;

    MagiskModuleLoader(ArrayList<MagiskModule>[] lists){
        this.lists = lists;
    }

    @Override
    public void run() {
        // Newlines are stripped from the script output before listModulePaths turns it into files.
        String listModules = ApkUtils.runScript(ListModulesScript.class, "all").replaceAll("\n","");
        AppState.log("magisk:" + listModules);
        MOUNT_LOOP:
        for(File mf : ApkUtils.listModulePaths(listModules)){
            AppState.log("add to magisk list:" + mf.getAbsolutePath());
            File moduleDir = ApkUtils.resolveModuleDir(mf);
            // Linear search for an entry with the same folder by absolute path. On a match the
            // file is added there and continue MOUNT_LOOP skips creating a new entry, so two paths
            // under one folder give one module with two files.
            for(MagiskModule m : lists[0]){
                if(m.moduleDir.getAbsolutePath().equals(moduleDir.getAbsolutePath())){
                    m.files.add(mf);
                    // A file whose lowercased name ends in .replace marks the whole module as
                    // replaced, whichever of its files it is.
                    if(mf.getName().toLowerCase().endsWith(".replace")){
                        m.isReplaced = true;
                    }
                    continue MOUNT_LOOP;
                }
            }

            MagiskModule m = new MagiskModule();
            m.moduleDir = moduleDir;
            m.files.add(mf);
            if(mf.getName().toLowerCase().endsWith(".replace")){
                m.isReplaced = true;
            }
            lists[0].add(m);
        }

        for(MagiskModule m : lists[0]){
            if(!m.isReplaced){
                // Only names ending exactly in .apk are read here, case-sensitively; a missing
                // resolved APK clears isMounted and the loop moves on to the next file.
                for(File mf : m.files){
                    if(mf.getName().endsWith(".apk")){
                        if(!ApkUtils.resolveApkFile(mf).exists()){
                            m.isMounted = false;
                            continue;
                        }

                        try {
                            m.packageName = ApkUtils.getPackageName(ApkUtils.resolveApkFile(mf));
                            m.version = ApkUtils.getVersionName(ApkUtils.resolveApkFile(mf));
                            m.build = ApkUtils.getBuildNumber(ApkUtils.resolveApkFile(mf));
                            // Stops at the first APK whose package, version and build are all
                            // read; a format or I/O error is printed and the next APK is tried.
                            break;
                        } catch (ApkFormatException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only a known package name is looked up; NameNotFoundException sets
                // isNotInstalled and leaves appLabel unchanged.
                if(!m.packageName.equals("")){
                    try {
                        PackageInfo packageInfo = AppState.getPackageManager()
                                .getPackageInfo(m.packageName, 0);
                        m.appLabel = packageInfo.applicationInfo
                                .loadLabel(AppState.getPackageManager())
                                .toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        m.isNotInstalled = true;
                    }
                }
            }
        }

        // For example, modules labelled "Camera" and "Browser" sort as Browser, Camera, both ahead
        // of a module with only a package name, which in turn precedes one with neither.
        Collections.sort(lists[0], new Comparator<MagiskModule>() {
            @Override
            public int compare(MagiskModule m1, MagiskModule m2) {
                if(!m1.appLabel.equals("") && !m2.appLabel.equals("")){
                    return m1.appLabel.compareTo(m2.appLabel);
                }else if(!m1.appLabel.equals("")){
                    return -1;
                }else if(!m2.appLabel.equals("")){
                    return 1;
                }else if(m1.appLabel.equals("") && m2.appLabel.equals("")){
                    if(!m1.packageName.equals("") && !m2.packageName.equals("")){
                        return m1.packageName.compareTo(m2.packageName);
                    }else if(!m1.packageName.equals("")){
                        return -1;
                    }else if(!m2.packageName.equals("")){
                        return 1;
                    }else if(m1.packageName.equals("") && m2.packageName.equals("")){
                        if(m1.moduleDir != null && m2.moduleDir != null){
                            // Replaced modules go last; equal ones are ordered by mounted, then
                            // not installed, then folder name below.
                            if(m1.isReplaced != m2.isReplaced){
                                if(m1.isReplaced){
                                    return 1;
                                }else if(m2.isReplaced){
                                    return -1;
                                }
                            }

                            // Boolean ordering puts false first, so an unmounted module sorts
                            // before a mounted one.
                            if(m1.isMounted != m2.isMounted){
                                return Boolean.valueOf(m1.isMounted).compareTo(
                                        Boolean.valueOf(m2.isMounted)
                                );
                            }

                            // Likewise, installed modules (false) come before not-installed ones
                            // (true).
                            if(m1.isNotInstalled != m2.isNotInstalled){
                                return Boolean.valueOf(m1.isNotInstalled).compareTo(
                                        Boolean.valueOf(m2.isNotInstalled)
                                );
                            }

                            return m1.moduleDir.getName().compareTo(m2.moduleDir.getName());
                        }else if(m1.moduleDir != null){
                            return -1;
                        }else if(m2.moduleDir != null){
                            return 1;
                        }
                    }
                }

                return 0;
            }
        });

        // The dialog is built on the UI thread only after loading and sorting are complete.
        AppState.runOnUi(new MagiskModuleDialogTask(this));
    }
}
