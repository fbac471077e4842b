package model;

/**
 * The installed app whose info is shown: what the package manager and the patch scanner know of
 * it.
 */
public class AppItem {
    public String label;
    public String packageName;
    public boolean enabled;
    public boolean statCustom;
    /**
     * statLvl, statAds and statBilling are set in showAppInfo from the manifest's permissions and
     * activity names.
     */
    public boolean statLvl;
    public boolean statAds;
    public boolean statBilling;
    public boolean modified;
    public int fixFlag;
    public boolean isSystem;
    public boolean uninstalledForUser;
    /** Seconds since the epoch. */
    public long installTime;
}
