/*
 * Carries one server's snapshot as a mutable bean with plain getters and setters and no
 * validation, so any field stays at its Java default until a producer fills it. ClusterState
 * collects these members alongside the unassigned components, and each member lists the
 * ComponentInfo records for its own components.
 */
package gw.api.system.cluster;

import gw.api.system.server.Runlevel;
import gw.lang.PublishInGosu;
import gw.pl.util.webservices.GWRemotable;

import java.util.Date;
import java.util.List;

/**
 * Defines the state of a server, including runlevel, roles, and active components, together with relevant
 * timestamps such as when the server started and when its background tasks stopped. Any of the timestamps
 * may be <code>null</code>.
 */
@SuppressWarnings("deprecation")
@PublishInGosu
public class ClusterMemberState implements GWRemotable {
  /**
   * Same kind of server identifier taken by ClusterStateProvider.getActiveComponents and
   * nodeFailed.
   */
  private String _serverId;
  /**
   * False until setInCluster is called.
   */
  private boolean _inCluster;
  private Runlevel _runlevel;
  /**
   * Stored by reference: the setter keeps the caller's list and the getter hands back that same
   * list.
   */
  private List<String> _roles;
  private Date _serverStarted;
  private Date _lastUpdateTime;
  /**
   * ClusterStateProvider.nodeFailed takes a plannedShutdown flag whose documentation points to
   * this class for its meaning.
   */
  private Date _plannedShutdownInitiated;
  private Date _plannedShutdownTime;
  private Date _bgTasksStopped;
  /**
   * Primitive, so it reads 0 rather than null when never set; the class comment's note on null
   * covers only the timestamps.
   */
  private int _userSessions;
  /**
   * Stored and returned by reference like the roles list.
   */
  private List<ComponentInfo> _components;

  public String getServerId() {
    return _serverId;
  }

  public void setServerId(String serverId) {
    this._serverId = serverId;
  }

  public boolean isInCluster() {
    return _inCluster;
  }

  public void setInCluster(boolean inCluster) {
    this._inCluster = inCluster;
  }

  public Runlevel getRunlevel() {
    return _runlevel;
  }

  public void setRunlevel(Runlevel runlevel) {
    this._runlevel = runlevel;
  }

  public List<String> getRoles() {
    return _roles;
  }

  public void setRoles(List<String> roles) {
    this._roles = roles;
  }

  public Date getServerStarted() {
    return _serverStarted;
  }

  public void setServerStarted(Date serverStarted) {
    this._serverStarted = serverStarted;
  }

  public Date getLastUpdateTime() {
    return _lastUpdateTime;
  }

  public void setLastUpdateTime(Date lastUpdateTime) {
    this._lastUpdateTime = lastUpdateTime;
  }

  public Date getPlannedShutdownInitiated() {
    return _plannedShutdownInitiated;
  }

  public void setPlannedShutdownInitiated(Date plannedShutdownInitiated) {
    this._plannedShutdownInitiated = plannedShutdownInitiated;
  }

  public Date getPlannedShutdownTime() {
    return _plannedShutdownTime;
  }

  public void setPlannedShutdownTime(Date plannedShutdownTime) {
    this._plannedShutdownTime = plannedShutdownTime;
  }

  public Date getBgTasksStopped() {
    return _bgTasksStopped;
  }

  public void setBgTasksStopped(Date bgTasksStopped) {
    this._bgTasksStopped = bgTasksStopped;
  }

  public int getUserSessions() {
    return _userSessions;
  }

  public void setUserSessions(int userSessions) {
    this._userSessions = userSessions;
  }

  public List<ComponentInfo> getComponents() {
    return _components;
  }

  public void setComponents(List<ComponentInfo> components) {
    this._components = components;
  }
}
