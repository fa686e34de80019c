package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.optimizer.oracle.AlterSessionParallelDml;
import com.elnovio.pl.system.database.query.optimizer.oracle.SetDegreeOfParallelism;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.LoadError;
import typekey.LoadStepType;

/**
 * Args: callbackName - The name of this Load Callback.
 * tableName - The name of the Staging Table being executed against.
 * loadStepType - The Type of the Current Load LoadStep we are in (from the loadStepType typelist).
 */
public class LoaderParallelUpdate {
  private AlterSessionParallelDml _alterParallelDml = null;
  private SetDegreeOfParallelism _setDegreeOfParallelism = null;
  /**
   * Read once at construction from the loader configuration for this step type, callback name and
   * table.
   */
  private int _dop;
  private String _callbackName;
  private String _tableName;

  public LoaderParallelUpdate(String callbackName, LoadStepType loadStepType) {
    // The default table is the one that holds LoadError entities.
    this(callbackName, TableMetadata.getTableName(LoadError.TYPE.get()),
         loadStepType);
  }

  public LoaderParallelUpdate(String callbackName, String tableName, LoadStepType loadStepType) {
    _callbackName = callbackName;
    _tableName = tableName;
    _dop = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration().getDegreeOfParallelism(loadStepType,
        callbackName, tableName);

    _setDegreeOfParallelism = new SetDegreeOfParallelism(_dop, tableName);
    _alterParallelDml = new AlterSessionParallelDml(_dop);
  }

  /**
   * Takes a sql string that updates a large amount of rows as its parameter
   * returns how many rows were updated. This interface takes into account
   * whether run on oracle using parallelism and the degree of parallelism
   * specified in the loader configuration for the table passed into the constructor
   * of this class.
   */
  public int update(String sql) {
    Integer dop = getDegreeOfParallelism();

    int numRows;
    // Only a degree of 1 runs a plain update. Any other value takes the parallel path.
    if (dop.intValue() == 1) { // Regular update
      numRows = DatabaseDependencies.getDatabase().update(sql);
    } else { // Oracle parallel update.
      // The degree of parallelism and parallel DML are set on the session before the statement and
      // reverted after it, in the same order.
      _setDegreeOfParallelism.executeBeforeQuery(DatabaseDependencies.getDatabase(), null);
      _alterParallelDml.executeBeforeQuery(DatabaseDependencies.getDatabase(), null);
      PLLoggerCategory.SERVER_DATABASE.info(String.format("DOParallel: %d: Executing %s", dop, sql));
      numRows = DatabaseDependencies.getDatabase().update(sql);
      _setDegreeOfParallelism.executeAfterQuery(DatabaseDependencies.getDatabase(), null);
      _alterParallelDml.executeAfterQuery(DatabaseDependencies.getDatabase(), null);
    }
    return numRows;
  }

  public int getDegreeOfParallelism() {
    return _dop;
  }

  public String getCallbackName() {
    return _callbackName;
  }

  public String getTableName() {
    return _tableName;
  }
}
