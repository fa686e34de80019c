package com.elnovio.pl.system.database.checker;

import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.exception.BatchProcessException;
import com.elnovio.pl.system.exception.ParameterTypeException;
import typekey.BatchProcessType;
import typekey.ConsistencyCheckType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs consistency checks as a batch job.
 * <br>
 * Takes one parameter, a ConsistCheckRunParms object,
 * which allows control of checks to run.
 * If no parameter used, then defaults to all tables and
 * all check types.
 */
public class DBConsistencyCheckBatchProcess extends SinglePhaseBatchProcess {

  private Object[] _args = null;

  public DBConsistencyCheckBatchProcess(Object[] args) {
    super(BatchProcessType.TC_DBCONSISTENCYCHECK.get());
    // An empty array is turned into null so it counts as "no parameters". A non-empty array is
    // kept and validated in doWork.
    _args = (args == null || args.length > 0) ? args : null;
  }

  @Override
  protected void doWork() {
    // Extract the run parameters we need
    ConsistCheckRunParms runParms;
    if (_args == null) {
      // User did not provide any parameters
      // so use defaults (e.g. all tables,
      // all check types)
      runParms = new ConsistCheckRunParms();
    } else if (_args.length != 1 || !(_args[0] instanceof ConsistCheckRunParms)) {
      // User did provide parameters,
      // but they are not the parameters we need
      throw new ParameterTypeException("First argument to DBConsistencyCheckBatchProcess, if provided, must be ConsistCheckRunParms",
          new BatchProcessException(getType()));
    } else {
      // Extract the parameters for running the check
      runParms = (ConsistCheckRunParms) _args[0];
    }

    DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
    // A null table array or a null check-type set means "all". The converters below return null in
    // those cases. Parameters that set no thread count run on the configured number of threads.
    dataModel.checkDatabaseConsistency(
        false,
        convertAbstractTableNames(runParms),
        convertCheckTypes(runParms),
        runParms.getRunDescription(),
        runParms.getNumberOfThreads() > 0 ? runParms.getNumberOfThreads() : dataModel.getNumDBCheckerThreads());
  }

  @Override
  public String getDescription() {
    return BatchProcessType.TC_DBCONSISTENCYCHECK.get().getDescription();
  }


  @Override
  public boolean isExclusive() {
    return false;
  }

  /**
   * Each name must be a key of getAbstractDBTablesByName. The assert checks this only when
   * assertions are enabled; otherwise an unknown name leaves null in the array. The array keeps
   * the order of the selected names.
   */
  private AbstractDBTable[] convertAbstractTableNames(ConsistCheckRunParms runParms) {
    if (runParms.isForAllTables() || runParms.getSelectedTableNames() == null) {
      return null;
    }

    final AbstractDBTable dbTablesToCheck[] =
        new AbstractDBTable[runParms.getSelectedTableNames().length];
    int index = 0;

    Map<String, AbstractDBTable> dbAbstractTableByNameMap =
        DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName();
    for (String tableName : runParms.getSelectedTableNames()) {
      AbstractDBTable abstractDbTable = dbAbstractTableByNameMap.get(tableName);
      assert (abstractDbTable != null);
      dbTablesToCheck[index++] = abstractDbTable;
    }
    return dbTablesToCheck;
  }

  /**
   * Each code must resolve to a ConsistencyCheckType; the assert checks this only when assertions
   * are enabled. Duplicate codes collapse into one entry.
   */
  private Set<ConsistencyCheckType> convertCheckTypes(ConsistCheckRunParms runParms) {
    if (runParms.isForAllCheckTypes() || runParms.getSelectedCheckTypeCodes() == null) {
      return null;
    }

    final Set<ConsistencyCheckType> ccTypes = new HashSet<ConsistencyCheckType>();

    for (String ccTypeString : runParms.getSelectedCheckTypeCodes()) {
      ConsistencyCheckType type = ConsistencyCheckType.getTypeKey(ccTypeString);
      assert (type != null);
      ccTypes.add(type);
    }
    return ccTypes;
  }
}
