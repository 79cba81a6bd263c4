package bellatro.lockapps;

public interface PathListener {
    /**
     * Called after every insertPath attempt with the values passed in, even if the insert failed.
     */
    void onPathInserted(String path, String time, String appName);
}
