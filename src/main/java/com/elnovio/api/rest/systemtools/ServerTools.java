/*
 * Exposes server administration to a REST layer. It reads platform state (server id, version,
 * roles, run level, active sessions, logger levels, intentional-logging switches) into generated
 * JSON schema objects, and turns incoming JSON back into calls. Reads go straight to
 * PLDependencies, InitTab and the logging providers. Every write (run level, logger levels,
 * intentional logging) goes through the one shared _systemTools instance.
 */
package com.elnovio.api.rest.systemtools;

import com.elnovio.api.rest.systemtools.utils.SystemUtils;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.LoggingConfigurator;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

import gw.api.locale.DisplayKey;
import gw.api.rest.exceptions.BadInputException;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.RequiredFieldException;
import gw.api.webservice.exception.SOAPServerException;
import gw.api.webservice.exception.ServerStateException;
import gw.api.webservice.systemTools.SystemRunlevel;
import gw.api.webservice.systemTools.SystemToolsImpl;
import gw.logging.LogLevel;
import gw.pl.logging.LoggerCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import jsonschema.gw.pl.system.server_tools.v1_0.ILConfig;
import jsonschema.gw.pl.system.server_tools.v1_0.ILElementConfig;
import jsonschema.gw.pl.system.server_tools.v1_0.ILElementConfigs;
import jsonschema.gw.pl.system.server_tools.v1_0.Loggers;
import jsonschema.gw.pl.system.server_tools.v1_0.ServerInfo;
import jsonschema.gw.pl.system.server_tools.v1_0.ServerRoles;
import jsonschema.gw.pl.system.server_tools.v1_0.ServerVersion;
import jsonschema.gw.pl.system.server_tools.v1_0.SessionData;
import jsonschema.gw.pl.system.server_tools.v1_0.SessionInfo;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class ServerTools
{
  /**
   * Created with each ServerTools instance; setRunlevel, updateLoggingLevel and the
   * intentional-logging methods all delegate to it.
   */
  SystemToolsImpl _systemTools = new SystemToolsImpl();

  public String getServerId()
  {
    return PLDependencies.getEnvironment().getServerId();
  }
  
  public ServerVersion getServerVersion()
  {
    gw.api.webservice.systemTools.ServerVersion serverVersion = InitTab.getInstance().getServerVersion();
    return transformServerVersionToJsonObject(serverVersion);
  }

  /**
   * Reads the same three sources as getServerId, getServerVersion and getServerRoles, so a caller
   * gets id, version and roles in one response.
   */
  public ServerInfo getServerInfo()
  {
    ServerInfo siJson = new ServerInfo();
    siJson.setid(PLDependencies.getEnvironment().getServerId());
    siJson.setversion(transformServerVersionToJsonObject(InitTab.getInstance().getServerVersion()));
    siJson.setserverRoles(getServerRoles());
    return siJson;
  }

  public ServerRoles getServerRoles()
  {
    // The role collection is copied into a String array because the shared converter takes an
    // array.
    return SystemUtils.transformRolesArrayToJsonObject(PLDependencies.getEnvironment().getServerRoles().toArray(new String[0]));
  }

  public SessionData getActiveSessionData()
  {
    ServiceToken[] activeServiceTokens = PLDependencies.getServiceTokenManager().getActiveServiceTokens();
    List<SessionInfo> sessionJsons = new ArrayList<>(activeServiceTokens.length);
    for (ServiceToken token : activeServiceTokens)
    {
      SessionInfo sessionData = new SessionInfo();
      sessionData.setsessionId(token.getSessionID());

      String userName = null;
      String userId = null;
      // Tokens without a user id keep only the session id, and userId and username stay unset.
      if (token.getUserID() != null)
      {
        userId = String.valueOf(token.getUserID().getValue());
        sessionData.setuserId(userId);

        // The user bean is loaded only for its login name; if none comes back, username is set to
        // null while userId is still filled in.
        User user = (User) PLDependencies.getCommonDependencies().getEntitySource().loadBean(token.getUserID());
        if (user != null)
        {
          userName = user.getCredential().getUserName();
        }

        sessionData.setusername(userName);
      }

      sessionJsons.add(sessionData);
    }
    SessionData activeSessionDataJson = new SessionData();
    activeSessionDataJson.setdata(sessionJsons);
    return activeSessionDataJson;
  }

  public String getRunlevel()
  {
    return SystemUtils.transformRunLevelToString(InitTab.getInstance().getRunLevel());
  }

  public void setRunlevel(String value)
      throws ServerStateException
  {
    SystemRunlevel systemRunlevel = getSystemRunlevelForCode(value);
    _systemTools.setRunlevel(systemRunlevel);
  }

  public Loggers getLoggingCategories()
  {
    Logger[] loggers = LoggerCategory.getCategories();
    List<jsonschema.gw.pl.system.server_tools.v1_0.Logger> loggersListJson = new ArrayList<>(loggers.length);
    for (Logger logger : loggers)
    {
      jsonschema.gw.pl.system.server_tools.v1_0.Logger loggerJson = new jsonschema.gw.pl.system.server_tools.v1_0.Logger();
      loggerJson.setname(logger.getName());

      LogLevel logLevel = LoggingSystemProvider.get().getLevel(logger);
      // When the provider reports no level for a category, the level field is left unset.
      if (logLevel != null)
        loggerJson.setlevel(logLevel.getName());

      loggersListJson.add(loggerJson);
    }
    Loggers loggersJson = new Loggers();
    loggersJson.setloggers(loggersListJson);

    return loggersJson;
  }

  /**
   * Runs in one of two modes: reload=true re-reads the logging configuration, and reload=false
   * applies the levels listed in body. Unboxing a null reload throws NullPointerException before
   * any check. For example, reload=true with two loggers gives an ambiguous-request error,
   * reload=true with an empty or null list reloads, and reload=false with no body or an empty list
   * gives a missing-loggers error.
   */
  public void updateLoggingLevel(Boolean reload, Loggers body)
      throws RequiredFieldException, SOAPServerException, PermissionException
  {
    List<jsonschema.gw.pl.system.server_tools.v1_0.Logger> loggersListJson = null;
    if (reload && body != null)
    {
      loggersListJson = body.getloggers();
      if (loggersListJson != null && loggersListJson.size() > 0)
      {
        // Thrown before any reload starts, so an ambiguous request changes nothing.
        throw new BadInputException(DisplayKey.get("Rest.API.ServerTools.UpdateLoggingLevel.AmbiguousRequest"));
      }
    }

    if (reload)
    {
      LoggingConfigurator.get().configureNoEnv();
      return;
    }

    if (!reload && body == null)
    {
      throw new BadInputException(DisplayKey.get("Rest.API.ServerTools.UpdateLoggingLevel.LoggersMissing"));
    }

    // not reloading: update with the loggers supplied in the body
    if (loggersListJson == null)
    {
      // Only the reload path sets loggersListJson earlier, so on this path it is always still null
      // here and is read from the body.
      loggersListJson = body.getloggers();
    }

    if (loggersListJson == null || loggersListJson.size() == 0)
    {
      throw new BadInputException(DisplayKey.get("Rest.API.ServerTools.UpdateLoggingLevel.LoggersMissing"));
    }

    // Entries are applied in list order; if a call throws, the entries before it have already been
    // passed to _systemTools.
    for (jsonschema.gw.pl.system.server_tools.v1_0.Logger loggerJson : loggersListJson)
    {
      String logger = loggerJson.getname();
      String level = loggerJson.getlevel();
      _systemTools.updateLoggingLevel(logger, level);
    }
  }

  private SystemRunlevel getSystemRunlevelForCode(String code)
  {
    // Matching is case-sensitive. Any other string, e.g. "Multiuser", maps to STARTING, and a null
    // code makes the String switch throw NullPointerException.
    switch (code)
    {
      case "maintenance":
        return SystemRunlevel.MAINTENANCE;
      case "daemons":
        return SystemRunlevel.DAEMONS;
      case "multiuser":
        return SystemRunlevel.MULTIUSER;
      default:
        return SystemRunlevel.STARTING;
    }
  }

  private ServerVersion transformServerVersionToJsonObject(gw.api.webservice.systemTools.ServerVersion serverVersion)
  {
    ServerVersion svJson = new ServerVersion();
    svJson.setappVersion(serverVersion.getAppVersion());
    svJson.setplatformVersion(serverVersion.getPlatformVersion());
    svJson.setschemaVersion(serverVersion.getSchemaVersion());
    svJson.setcustomerVersion(serverVersion.getCustomerVersion());
    return svJson;
  }

  //IL

  public ILConfig getIntentionalLoggingConfiguration()
  {
    ILConfig result = new ILConfig();
    result.setenabled(_systemTools.getIntentionalLoggingConfiguration());
    return result;
  }

  public void updateIntentionalLoggingConfiguration(ILConfig ilConfig)
  {
    _systemTools.updateIntentionalLoggingConfiguration(ilConfig.getenabled());
  }

  public ILElementConfigs getIntentionalLoggingElementsConfiguration()
  {
    ILElementConfigs ilElementConfigs = new ILElementConfigs();
    _systemTools.getIntentionalLoggingElementsConfiguration()
        .forEach((marker, isEnabled) -> ilElementConfigs.addToElementConfigurations(toILElementConfig(marker, isEnabled)));
    return ilElementConfigs;
  }

  public void updateIntentionalLoggingElementsConfiguration(ILElementConfigs ilElementConfigs)
  {
    // Each element name becomes an slf4j marker; two entries with the same name give the same
    // marker key, so Collectors.toMap throws IllegalStateException before anything reaches
    // _systemTools.
    _systemTools.updateIntentionalLoggingElementsConfiguration(ilElementConfigs.getelementConfigurations().stream()
        .collect(Collectors.toMap(ServerTools::toMarker, ILElementConfig::getenabled)));
  }

  private static Marker toMarker(ILElementConfig ilElementConfig)
  {
    return MarkerFactory.getMarker(ilElementConfig.getname());
  }

  private static ILElementConfig toILElementConfig(Marker marker, boolean isEnabled)
  {
    ILElementConfig ilElementConfig = new ILElementConfig();
    ilElementConfig.setname(marker.getName());
    ilElementConfig.setenabled(isEnabled);
    return ilElementConfig;
  }
}
