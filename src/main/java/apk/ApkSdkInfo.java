package apk;

/**
 * The SDK levels that an APK's manifest declares.
 */
public class ApkSdkInfo {
    /**
     * Filled by ApkUtils.parseSdkInfo; both stay 0 until then.
     */
    public int minSdkVersion;
    public int targetSdkVersion;
}
