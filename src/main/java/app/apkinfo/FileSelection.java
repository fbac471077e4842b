package app.apkinfo;

import java.io.File;

/**
 * The file picked in the browser; a list shows its path.
 */
class FileSelection {
    File path;

    @Override
    public String toString() {
        // Empty until a file is picked, so the row shows blank.
        return path == null ? "" : path.getPath();
    }
}
