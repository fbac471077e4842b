package model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One folder under /data/adb/modules with the .apk and .replace files that it mounts over /system.
 */
public class MagiskModule {
    public File moduleDir;
    public List<File> files = new ArrayList<>();
    public boolean isReplaced;
    /**
     * Starts as mounted; packageName and appLabel start empty, not null.
     */
    public boolean isMounted = true;
    public boolean isNotInstalled;
    public String packageName = "";
    public String appLabel = "";
    public String version;
    public int build;
}
