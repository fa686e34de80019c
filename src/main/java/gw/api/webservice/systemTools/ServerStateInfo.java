/*
 * Serializable, remotable holder for a server's state: run level code, name and ordinal, server
 * ID, and startup exception text. It is published to Gosu. Because it has a no-argument
 * constructor and setters, it can be filled field by field, as ServerStateInfoImpl does, or all at
 * once through the five-argument constructor. Nothing checks that the three run level fields agree
 * with each other.
 */
package gw.api.webservice.systemTools;

import gw.lang.PublishInGosu;
import gw.pl.util.webservices.GWRemotable;

import java.io.Serializable;

@PublishInGosu
public final class ServerStateInfo implements Serializable, GWRemotable {
  private int runLevelCode;
  private String runLevelName;
  private int runLevelOrdinal;
  private String serverId;
  /**
   * Full stack trace text of a startup failure; it stays null unless set.
   */
  private String startupException;

  public ServerStateInfo () {
  }

  public ServerStateInfo ( int sqlNewRunLevelCode, String sNewRunLevelName, int oNewRunLevelOrdinal, String newServerId, String newStartupException ) {
    runLevelCode = sqlNewRunLevelCode;
    runLevelName = sNewRunLevelName;
    runLevelOrdinal = oNewRunLevelOrdinal;
    serverId = newServerId;
    startupException = newStartupException;
  }

  public int getRunLevelCode ( ) {
    return runLevelCode;
  }

  public void setRunLevelCode ( int sqlNewRunLevelCode ) {
    runLevelCode = sqlNewRunLevelCode;
  }

  public String getRunLevelName ( ) {
    return runLevelName;
  }

  public void setRunLevelName ( String sNewRunLevelName ) {
    runLevelName = sNewRunLevelName;
  }

  public int getRunLevelOrdinal ( ) {
    return runLevelOrdinal;
  }

  public void setRunLevelOrdinal ( int oNewRunLevelOrdinal ) {
    runLevelOrdinal = oNewRunLevelOrdinal;
  }

  public String getServerId ( ) {
    return serverId;
  }

  public void setServerId ( String newServerId ) {
    serverId = newServerId;
  }

  public String getStartupException ( ) {
    return startupException;
  }

  public void setStartupException ( String newStartupException ) {
    startupException = newStartupException;
  }
}
