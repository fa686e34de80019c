/*
 * Moves the session into another Oracle consumer group for one query and back afterwards.
 * shouldAlterSession, reached through shouldExecute, reads the target group from a config
 * parameter and the return group from the database support, and allows the switch only if both are
 * non-empty. Both execute methods read the fields it stores, so it must run first. Each switch
 * runs an anonymous PL/SQL block calling DBMS_SESSION.SWITCH_CURRENT_CONSUMER_GROUP.
 */
package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.support.OracleSupport;

import gw.api.database.QueryOptimizer;
import gw.api.system.PLConfigParameters;

/**
 * This QueryOptimizer switches current Oracle Consumer Group for the query and switches back afterwards.
 */

public class SwitchOracleConsumerGroup
    implements QueryOptimizer {
  /**
   * Both fields stay null until shouldAlterSession runs, which refreshes them on every call.
   */
  private String _beforeQueryValue;
  private String _afterQueryValue;
  public static final String DEFAULT_PLAN_VALUE = "NULL";

  @Override
  public boolean shouldExecute() {
    return DBType.getCurrentType().isOracle() && shouldAlterSession();
  }

  @Override
  public void executeBeforeQuery(Database database, Query query, boolean isNumRowsQuery) {
    database.update("DECLARE PREVGROUP VARCHAR2(40); BEGIN " +
        "DBMS_SESSION.SWITCH_CURRENT_CONSUMER_GROUP('" + _beforeQueryValue + "', PREVGROUP, true); END;");
  }

  @Override
  public final void executeAfterQuery(Database database, Query query, boolean isNumRowsQuery) {
    assert _afterQueryValue != null : "QueryOptimizer "
        + getClass().getSimpleName() + " did not set the after-query value";
    // A return group of OTHER_GROUPS is sent as an empty name; the field itself is overwritten, so
    // it stays empty until shouldAlterSession reads it again.
    if (_afterQueryValue.equals("OTHER_GROUPS")) {
      _afterQueryValue = "";
    }

    database.update("DECLARE PREVGROUP VARCHAR2(40); BEGIN " +
        "DBMS_SESSION.SWITCH_CURRENT_CONSUMER_GROUP('" + _afterQueryValue + "', PREVGROUP, true); END;");
  }


  protected boolean shouldAlterSession() {
    _beforeQueryValue = PLConfigParameters.UseDbResourceMgrCancelSql.getValue();
    _afterQueryValue = ((OracleSupport) DatabaseDependencies.getDatabase()
        .getDBSupport()).getResourceManagerGroup();
    return
        !((_beforeQueryValue == null)
            || (_beforeQueryValue.isEmpty())
            || (_afterQueryValue == null)
            || (_afterQueryValue.isEmpty()));
  }
}
