package gw.plugin.web.multicluster;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.User;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public interface IMultiClusterSessionPlugin extends InternalPlugin {
    /**
     * The returned session is the handle that every other method here takes.
     */
    public IMultiClusterSession getOrCreateSession(User user, HttpServletRequest request);

    /**
     * Only the local session is named here, and remote clusters go through leaveCluster.
     */
    public void closeLocalSession(IMultiClusterSession session );

    // Add work to the list of unsaved work for the current cluster session
    public void addLocalUnsavedWork(IMultiClusterSession session, String globalKey, String title, long timeStamp, String globalGroupKey, String groupTitle );

    // Remove work from the list of unsaved work for the current cluster session
    // Should always call this when work is saved successfully or abandoned
    public void removeLocalUnsavedWork(IMultiClusterSession session, String globalKey );

    // Get unsaved work for other cluster sessions
    public Set<IRemoteUnsavedWork> getRemoteUnsavedWork(IMultiClusterSession session);

    /*
     * Handle a request to go to work on another cluster
     */
    public void goToRemoteWork(IMultiClusterSession session, IRemoteUnsavedWork remoteWork, boolean useNewWindow );

    // Get list of unique keep alive urls for other clusters
    public Set<String> getRemoteKeepAliveUrls(IMultiClusterSession session);

    // Remove a cluster's session data when leaving the cluster
    public void leaveCluster(IMultiClusterSession session, String clusterId);
}
