/*
 * Builds a ServerStateInfo snapshot from the InitTab singleton and the environment's server ID.
 */
package gw.api.webservice.systemTools;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.RunlevelAdapter;

import gw.api.system.server.Runlevel;
import gw.api.webservice.exception.ServerStateException;
import gw.pl.util.ExceptionUtil;

public class ServerStateInfoImpl implements IServerStateInfo {
  @Override
  public ServerStateInfo getServerState () throws ServerStateException {
    InitTab initTab = InitTab.getInstance();
    // The run level is read without a lock, so it may change right after this line; code, name and
    // ordinal all come from this one read, so they agree with each other.
    Runlevel runLevel = initTab.getRunLevelNoLock();
    Throwable startupException = initTab.getStartupException();

    ServerStateInfo data = new ServerStateInfo();
    data.setRunLevelCode(RunlevelAdapter.itoe(runLevel));
    data.setRunLevelName(runLevel.name());
    data.setRunLevelOrdinal(runLevel.ordinal());
    data.setServerId(PLDependencies.getEnvironment().getServerId());
    // Left null when startup had no exception; otherwise it holds the complete stack trace as
    // text.
    if ( startupException != null ) {
      data.setStartupException(ExceptionUtil.getCompleteStackTrace(startupException));
    }
    return data;
  }
}
