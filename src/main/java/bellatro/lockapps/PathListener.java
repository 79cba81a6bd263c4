package bellatro.lockapps;

public interface PathListener {
    /**
     * Called after each insertPath that stored a row, with the values passed in.
     */
    void onPathInserted(String path, String time, String appName);
}
