package com.elnovio.pl.web.navigation.multicluster;

import gw.plugin.web.multicluster.IRemoteUnsavedWork;

import java.util.Set;

/**
 * Interface for coordinating the current session with other apps
 * in a multi-cluster environment for the purpose of handling
 * session keep-alive and unsaved work.
 */
public interface MultiClusterSessionTracker
{
  /**
   * Get the session for this user across multiple apps.  If this is the first app for which the user has logged in,
   * or if all user sessions have expired in all other apps, then a new session will be created.
   */
  public void getOrCreateSession();

  /**
   * Must be called to update the unsaved work in the current session.
   */
  public void updateUnsavedWork();

  /**
   * Whether there is unsaved work in an other cluster app for the current user session.
   */
  public boolean hasRemoteUnsavedWork();

  /**
   * Return the user's unsaved work in other cluster apps if such work exists.
   * @return The unsaved work.  Will be an empty set if the user has no unsaved work elsewhere or if getOrCreateSession()
   * was not called.
   */
  public Set<IRemoteUnsavedWork> getRemoteUnsavedWork();

  /**
   * Send the user to a location for external unsaved work
   * @param remoteUnsavedWork Information about the remote unsaved work
   * @param groupWork If true go to the group of similar work items, otherwise just go to the remote location
   */
  public void goToRemoteWork( IRemoteUnsavedWork remoteUnsavedWork, boolean groupWork );

  /**
   * Return the URLs for other apps in the cluster to keep alive.
   */
  public Set<String> getKeepAliveUrls();

  /**
   * Leave the cluster app with the given keep-alive URL.
   * @param keepAliveUrl One of the URLs returned by getKeepAliveUrls
   */
  public void exitCluster( String keepAliveUrl );
}
