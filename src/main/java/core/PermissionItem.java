package core;

/**
 * A requested permission, or an activity tagged "tagus_", and whether it is granted or enabled.
 */
public class PermissionItem {
    public final String name;
    /**
     * For an activity entry this holds whether the activity is enabled.
     */
    public final boolean granted;

    public PermissionItem(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
