package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.support.OracleSupport;
import com.elnovio.pl.system.server.config.database.OracleSettingsXMLNode;

import gw.api.database.QueryOptimizer;

/**
 * A QueryOptimizer that switches the Oracle consumer group of the session around a statement.
 */
@Deprecated
public class SwitchOracleConsumerGroup implements QueryOptimizer
{
  /**
   * Both fields are filled by shouldAlterSession, which must run before either execute method.
   */
  private String _beforeQueryValue;
  private String _afterQueryValue;

  public final static String DEFAULT_PLAN_VALUE = "NULL";

  @Override
  public boolean shouldExecute() 
  {
    // shouldAlterSession also loads both group names. Because of short-circuiting, the names stay
    // unset off Oracle.
    return DBType.getCurrentType().isOracle() && shouldAlterSession();
  }

  @Override
  public void executeBeforeQuery(Database database, Query query) 
  {
    // This will change the current session's resource group to the specified oracle consumer group
    DatabaseDependencies.getDatabaseAccessor().update("DECLARE PREVGROUP VARCHAR2(40); BEGIN DBMS_SESSION.SWITCH_CURRENT_CONSUMER_GROUP('" + _beforeQueryValue + "', PREVGROUP, true); END;");
  }

  @Override
  final public void executeAfterQuery( Database database, Query query ) {
    assert _afterQueryValue != null : "QueryOptimizer " + getClass().getSimpleName() + " did not set the after-query value";

    // "OTHER_GROUPS" is sent as an empty name. The field keeps "" until shouldAlterSession reloads
    // it.
    if( _afterQueryValue.equals("OTHER_GROUPS") )
    {
      _afterQueryValue = "";
    }

    // This will change the current session's resource group to the defined after query 
    DatabaseDependencies.getDatabaseAccessor().update("DECLARE PREVGROUP VARCHAR2(40); BEGIN DBMS_SESSION.SWITCH_CURRENT_CONSUMER_GROUP('" + _afterQueryValue + "', PREVGROUP, true); END;");
  }

  protected boolean shouldAlterSession() {
    // the consumer group to switch to before the query, taken from the Oracle settings
    final OracleSettingsXMLNode oracleSettingsNode = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getOracleSettings();

    // This is null when no Oracle settings node is configured.
    _beforeQueryValue = oracleSettingsNode == null? null : oracleSettingsNode.getDbResourceMgrCancelSql();

    // the resource manager group to switch back to after the query
    OracleSupport oracleSupport = (OracleSupport) DatabaseDependencies.getDatabase().getDBSupport();
    _afterQueryValue = oracleSupport.getResourceManagerGroup();

    // This is true only when both group names are non-null and non-empty, so neither switch is
    // sent with a missing name.
    if( _beforeQueryValue != null && !_beforeQueryValue.isEmpty() && _afterQueryValue != null && !_afterQueryValue.isEmpty() )
    {
      return true;
    }	 
    return false;
  }
}
