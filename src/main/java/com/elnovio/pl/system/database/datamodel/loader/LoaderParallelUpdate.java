/*
 * Runs an update statement at a degree of parallelism taken from the loader configuration for the
 * step type and callback name. At degree 1 the statement runs as is. Otherwise two helpers, both
 * built in the constructor with the same degree, wrap the update: SetDegreeOfParallelism (which
 * also takes the table) and AlterSessionParallelDml. Each helper's before-query call runs ahead of
 * the update and its after-query call runs after it.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.optimizer.oracle.AlterSessionParallelDml;
import com.elnovio.pl.system.database.query.optimizer.oracle.SetDegreeOfParallelism;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.LoadError;

import typekey.LoadStepType;

/**
 * This helper class allows the loader to run a given update SQL statement, setting the degree of
 * parallelism that the statement should run in.
 */
public class LoaderParallelUpdate
{
  private int _dop;
  private String _callbackName;
  private String _tableName;
  private AlterSessionParallelDml _alterParallelDml = null;
  private SetDegreeOfParallelism _setDegreeOfParallelism = null;

  public LoaderParallelUpdate(String callbackName, LoadStepType loadStepType)
  {
    // With no table given, the table of the LoadError entity is used.
    this(callbackName, TableMetadata.getTableName(LoadError.TYPE.get()), loadStepType);
  }

  public LoaderParallelUpdate(String callbackName, String tableName, LoadStepType loadStepType)
  {
    _callbackName = callbackName;
    _tableName = tableName;

    // degree of parallelism configured for this load step and callback
    _dop = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration().getDegreeOfParallelism(loadStepType, callbackName);

    // Both helpers capture the degree once, so later configuration changes do not reach this
    // instance.
    _setDegreeOfParallelism = new SetDegreeOfParallelism(_dop, tableName);
    _alterParallelDml = new AlterSessionParallelDml(_dop);

  }


  public int update(String sql)
  {
    Integer dop = getDegreeOfParallelism();

    // At degree 1 the session is left untouched and the accessor runs the SQL directly.
    if (dop == 1)
    {
      // use default dop
      return DatabaseDependencies.getDatabaseAccessor().update(sql);
    }

    _setDegreeOfParallelism.executeBeforeQuery(DatabaseDependencies.getDatabase(), null);
    _alterParallelDml.executeBeforeQuery(DatabaseDependencies.getDatabase(), null);
    PLLoggerCategory.SERVER_DATABASE.debug("DOParallel: {}: Executing {}", dop, sql);

    int numRows = DatabaseDependencies.getDatabaseAccessor().update(sql);

    // The after-query calls run in the same order as the before-query calls, once the update has
    // returned its row count.
    _setDegreeOfParallelism.executeAfterQuery(DatabaseDependencies.getDatabase(), null);
    _alterParallelDml.executeAfterQuery(DatabaseDependencies.getDatabase(), null);

    return numRows;
  }

  public int getDegreeOfParallelism()
  {
    return _dop;
  }

  public String getCallbackName()
  {
    return _callbackName;
  }

  public String getTableName()
  {
    return _tableName;
  }

}
