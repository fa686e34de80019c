/*
 * Contract for reporting a server's run level, server ID and startup failure.
 */
package gw.api.webservice.systemTools;

import gw.api.webservice.exception.ServerStateException;

public interface IServerStateInfo {
  ServerStateInfo getServerState () throws ServerStateException;
}
