package gw.plugin.web.multicluster;

// Models unsaved work for a remote cluster
public interface IRemoteUnsavedWork {
    // Globally unique work key
    String getGlobalKey();

    // Nice label for the remote work
    String getTitle();

    // Time work was added or last updated
    long getTimeStamp();

    // Group globally unique work key
    String getGlobalGroupKey();

    // Nice label for the work group
    String getGroupTitle();
}
