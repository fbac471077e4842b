/*
 * Sets up the shared AppState, then sends the launch intent and three buttons to dialogs about an
 * APK file, an installed package, or the Magisk modules. The choose button gives the one-element
 * selection and adapter arrays to PathPickerClickListener. When the adapter reports a change and
 * the selection holds a path, the observer opens the APK info dialog. Each info dialog is inflated
 * and shown first, and its views are then passed to a loader that runs on a new thread.
 * showAppInfo also stores a summary of the package in AppState.currentApp before its loader
 * starts.
 */
package app.apkinfo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.aaaaaccc.installer.R;

import util.ApkUtils;

import core.AppState;
import core.PermissionItem;

import model.AppItem;

import ui.AlertDialogBuilder;

/**
 * The start: fills AppState and opens the APK info, installed-app info and Magisk module screens.
 * An intent whose data is a file path opens that file's info, one with EXTRA_PACKAGE that app's.
 */
public class ApkInfoActivity extends Activity {
    public static final String EXTRA_PACKAGE = "package";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are set before any listener or loader can run, because AppState's helpers
        // read currentActivity and mainHandler without checking them.
        AppState.currentActivity = this;
        AppState.mainHandler = new Handler(Looper.getMainLooper());
        AppState.sdkVersion = Build.VERSION.SDK_INT;
        // Runs this app's own code through app_process with /system/bin as the base directory, so
        // a class name and arguments can be appended to it. For example,
        // runScript(RootJavaCode.class, "/data") runs su -c with this prefix followed by
        // "javaroot.utils.RootJavaCode /data".
        AppState.suPrefix = "app_process -Djava.class.path=" + getPackageCodePath() + " /system/bin ";
        setContentView(R.layout.main);

        // One-element arrays give the observer and PathPickerClickListener the same mutable
        // references. The single-row list shows the selection through FileSelection.toString,
        // which is empty until a path is set.
        final FileSelection[] selection = {new FileSelection()};
        final ArrayAdapter[] adapters = {new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Collections.singletonList(selection[0]))};
        ((ListView) findViewById(R.id.selection)).setAdapter(adapters[0]);
        // notifyDataSetChanged fires this observer, and the null check ignores any change that
        // comes before a file has been chosen.
        adapters[0].registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (selection[0].path != null) {
                    showApkInfo(selection[0].path);
                }
            }
        });
        findViewById(R.id.choose_apk).setOnClickListener(new PathPickerClickListener(selection, adapters));
        findViewById(R.id.app_info).setOnClickListener(v -> showAppInfo(packageToShow()));
        // Each tap creates a new list array, so nothing is carried over from one module loader to
        // the next.
        findViewById(R.id.magisk_modules).setOnClickListener(
                v -> AppState.runInBackground(new MagiskModuleLoader(new ArrayList[]{new ArrayList<>()})));

        // A data path takes priority over EXTRA_PACKAGE. When the intent has neither, only the
        // buttons open screens.
        if (getIntent().getData() != null) {
            showApkInfo(new File(getIntent().getData().getPath()));
        } else if (getIntent().hasExtra(EXTRA_PACKAGE)) {
            showAppInfo(packageToShow());
        }
    }

    String packageToShow() {
        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        // With no extra, the info is about this app's own package.
        return packageName != null ? packageName : getPackageName();
    }

    void showApkInfo(final File apkFile) {
        // The permissions button reads resolvedFiles[0] when it is tapped, and uses it instead of
        // apkFile once the loader or the certificate listener has put a file there.
        final File[] resolvedFiles = new File[1];
        View view = showInfoDialog(new CertificateInfoClickListener(resolvedFiles, apkFile), v -> showPermissions(
                getPackageManager().getPackageArchiveInfo((resolvedFiles[0] != null ? resolvedFiles[0] : apkFile).getPath(),
                        PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES)));
        AppState.runInBackground(new ApkInfoLoader(new SpannableStringBuilder(), apkFile, resolvedFiles,
                (ImageView) view.findViewById(R.id.icon), (TextView) view.findViewById(R.id.title),
                (TextView) view.findViewById(R.id.subtitle), new SpannableStringBuilder(),
                (TextView) view.findViewById(R.id.extra), new SpannableStringBuilder(),
                (TextView) view.findViewById(R.id.info), (ProgressBar) view.findViewById(R.id.progress)));
    }

    void showAppInfo(String packageName) {
        final PackageInfo pi;
        try {
            // MATCH_UNINSTALLED_PACKAGES also finds packages that are kept but uninstalled for
            // this user. The two GET flags fill requestedPermissions and activities, which are
            // used below and by showPermissions.
            pi = getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS
                    | PackageManager.GET_ACTIVITIES | PackageManager.MATCH_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            AppState.showMessage(getString(R.string.warning), packageName + ": " + getString(R.string.unknown));
            return;
        }
        AppItem app = new AppItem();
        app.label = pi.applicationInfo.loadLabel(getPackageManager()).toString();
        app.packageName = pi.packageName;
        app.enabled = pi.applicationInfo.enabled;
        app.isSystem = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        app.uninstalledForUser = (pi.applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) == 0;
        // Converts milliseconds to seconds by integer division, so 5999 ms becomes 5.
        app.installTime = pi.firstInstallTime / 1000;
        if (pi.requestedPermissions != null) {
            for (String permission : pi.requestedPermissions) {
                // The flags are combined with OR, so one matching permission sets each of them.
                // The license check is case-sensitive, while BILLING matches in any case.
                app.statLvl |= permission.contains("CHECK_LICENSE");
                app.statBilling |= permission.toUpperCase().contains("BILLING");
            }
        }
        if (pi.activities != null) {
            for (ActivityInfo activity : pi.activities) {
                app.statAds |= ApkUtils.isAdsActivity(activity.name);
            }
        }
        // Set before the dialog and the loader start, so both of them see this app.
        AppState.currentApp = app;

        File[] appFiles = new File[1];
        // There is no file yet for the certificate listener, so it gets null plus the empty
        // appFiles array, which is shared with the loader.
        View view = showInfoDialog(new CertificateInfoClickListener(appFiles, null), v -> showPermissions(pi));
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(pi.applicationInfo.loadIcon(getPackageManager()));
        AppState.runInBackground(new PackageInfoLoader((TextView) view.findViewById(R.id.title),
                (TextView) view.findViewById(R.id.subtitle), new SpannableStringBuilder(), new SpannableStringBuilder(),
                (TextView) view.findViewById(R.id.extra), new SpannableStringBuilder(), appFiles,
                (TextView) view.findViewById(R.id.info), (ProgressBar) view.findViewById(R.id.progress)));
    }

    /** Shows the info layout in a dialog with its buttons and returns the layout for the loader. */
    View showInfoDialog(CertificateInfoClickListener certificateListener, View.OnClickListener permissionsListener) {
        View view = getLayoutInflater().inflate(R.layout.info, null);
        view.findViewById(R.id.permissions).setOnClickListener(permissionsListener);
        ApkUtils.showDialog(new AlertDialogBuilder(this)
                .setView(view)
                .setPositiveButton(R.string.certificate, certificateListener)
                .setNegativeButton(getString(R.string.close), null)
                .create());
        // Callers look up the icon, title and progress views in the returned layout.
        return view;
    }

    /** Lists the requested permissions and the activities, "tagus_" before each activity's name. */
    void showPermissions(PackageInfo pi) {
        List<PermissionItem> items = new ArrayList<>();
        if (pi.requestedPermissions != null) {
            for (int i = 0; i < pi.requestedPermissions.length; i++) {
                // Index i reads both requestedPermissions and requestedPermissionsFlags. When the
                // flags array is null, every permission is shown as not granted.
                items.add(new PermissionItem(pi.requestedPermissions[i], pi.requestedPermissionsFlags != null
                        && (pi.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0));
            }
        }
        if (pi.activities != null) {
            for (ActivityInfo activity : pi.activities) {
                // The prefix marks activity rows in the shared list, and the activity's enabled
                // state fills the granted field.
                items.add(new PermissionItem("tagus_" + activity.name, activity.enabled));
            }
        }
        View view = getLayoutInflater().inflate(R.layout.permissions, null);
        final PermissionListAdapter adapter = new PermissionListAdapter(this, R.layout.permitem, items);
        ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
        ((EditText) view.findViewById(R.id.filter)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit filters the adapter again using the full current text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ApkUtils.showDialog(new AlertDialogBuilder(this)
                .setView(view)
                .setNegativeButton(getString(R.string.close), null)
                .create());
    }
}
