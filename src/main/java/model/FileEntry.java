package model;

/**
 * One row of the file browser: the path it opens and the name it shows.
 */
public class FileEntry {
    public final String path;
    public final String name;

    public FileEntry(String path, String name) {
        this.path = path;
        this.name = name;
    }

    @Override
    public String toString() {
        // An ArrayAdapter row shows this name, not the path.
        return name;
    }
}
