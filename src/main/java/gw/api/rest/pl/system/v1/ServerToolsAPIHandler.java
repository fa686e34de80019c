/*
 * Exposes server-level administration operations over REST by forwarding each call to one
 * ServerTools instance created with the handler: identity, version, info, roles, session data, run
 * level, logging categories and intentional-logging settings. Read methods return null instead of
 * calling through when the field is null, while write methods call it directly and return nothing.
 */
package gw.api.rest.pl.system.v1;

import com.elnovio.api.rest.systemtools.ServerTools;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import jsonschema.gw.pl.system.server_tools.v1_0.ILConfig;
import jsonschema.gw.pl.system.server_tools.v1_0.ILElementConfigs;
import jsonschema.gw.pl.system.server_tools.v1_0.Loggers;
import jsonschema.gw.pl.system.server_tools.v1_0.ServerInfo;
import jsonschema.gw.pl.system.server_tools.v1_0.ServerRoles;
import jsonschema.gw.pl.system.server_tools.v1_0.ServerVersion;
import jsonschema.gw.pl.system.server_tools.v1_0.SessionData;

import manifold.internal.runtime.Bootstrap;

/**
 * Base APIHandler implementation for Server Tools (OpenAPI v1)
 */
public class ServerToolsAPIHandler implements IGosuClassObject {
  /**
   * Created once per handler instance and shared by every method; the read methods check it for
   * null before use.
   */
  ServerTools _serverTools = new ServerTools();

  static {
    // Runs once when the class is first loaded, before any handler instance is created.
    Bootstrap.init();
  }

  public String getServerId() {
    return _serverTools == null ? null : _serverTools.getServerId();
  }

  public ServerVersion getVersion() {
    return _serverTools == null ? null : _serverTools.getServerVersion();
  }

  public ServerInfo getServerInfo() {
    return _serverTools == null ? null : _serverTools.getServerInfo();
  }

  public ServerRoles getServerRoles() {
    return _serverTools == null ? null : _serverTools.getServerRoles();
  }

  public SessionData getActiveSessionData() {
    return _serverTools == null ? null : _serverTools.getActiveSessionData();
  }

  public String getRunlevel() {
    return _serverTools == null ? null : _serverTools.getRunlevel();
  }

  /**
   * The level string is passed through unchanged, with no validation at this layer.
   */
  public void setRunlevel(String level) {
    _serverTools.setRunlevel(level);
  }

  public Loggers getLoggingCategories() {
    return _serverTools == null ? null : _serverTools.getLoggingCategories();
  }

  /**
   * Both arguments reach the tools call as given; reload is a boxed Boolean and may arrive as
   * null.
   */
  public void updateLoggingLevel(Boolean reload, Loggers body) {
    _serverTools.updateLoggingLevel(reload, body);
  }

  public ILConfig getIntentionalLoggingConfiguration() {
    return _serverTools == null ? null : _serverTools.getIntentionalLoggingConfiguration();
  }

  public void updateIntentionalLoggingConfiguration(ILConfig body) {
    _serverTools.updateIntentionalLoggingConfiguration(body);
  }

  public ILElementConfigs getIntentionalLoggingElements() {
    return _serverTools == null ? null : _serverTools.getIntentionalLoggingElementsConfiguration();
  }

  public void updateIntentionalLoggingElements(ILElementConfigs body) {
    _serverTools.updateIntentionalLoggingElementsConfiguration(body);
  }

  /**
   * Reports this object's Gosu runtime type, as IGosuClassObject requires.
   */
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
