package com.elnovio.pl.system.staging.impl;

import com.elnovio.commons.system.database.ExpressionSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.staging.LoadCallback;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadInsertSelect;
import com.elnovio.pl.system.staging.LoadIntegrityCheck;
import com.elnovio.pl.system.staging.LoadRowCount;
import com.elnovio.pl.system.staging.gen.LoadCommandStub;
import com.elnovio.pl.system.typelist.tl.LoaderCallbackTimeType;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;

import java.util.Arrays;
import java.util.Comparator;

/*
 * Represents an admin load operation, be it for a step or
 * an operation, for both data and admin loaders.  It contains
 * the data file to be used by the loader when doing a insert-select
 * plus some basic statistics.
 * <p>
 * PERMISSIONS    Not Applicable
 * LOCALIZATION   None
 * FINDERS        <LoadOperation.getInserts()
 * <LoadOperation.getUpdateStatistics()
 */

public class LoadCommandImpl extends LoadCommandStub implements LoadCommand {


  /**
   * Gets all the row count rows, ordered by staging table name descending
   */
  public IQueryBeanResult<LoadRowCount> getOrderedRowCounts(){
    Query q = new QueryImpl(LoadRowCount.TYPE.get());
    // Only row counts linked to this command's ID are returned.
    q.getPrimaryTableObject().getRestriction().compareEquals(LoadRowCount.LOADCOMMAND_PROP.get(), this.getID(),false);
    IQueryBeanResult<LoadRowCount> processor = q.getProcessor();
    // Descending on staging table name, so names come in reverse alphabetical order, e.g. "ZB"
    // before "ZA".
    processor.orderByDescending(LoadRowCount.STAGINGTABLENAME_PROP.get());
    return processor;
  }

  /**
   * Gets all the integrity check rows, ordered by longest run time
   */
  public IQueryBeanResult<LoadIntegrityCheck> getOrderedIntegrityChecks(){
    Query q = new QueryImpl(LoadIntegrityCheck.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(LoadIntegrityCheck.LOADCOMMAND_PROP.get(), this.getID(),false);
    IQueryBeanResult<LoadIntegrityCheck> processor = q.getProcessor();
    // The database computes end time minus start time for each row. ${1} and ${2} are filled from
    // the property array in order, so swapping the two entries flips the sign and reverses the
    // ordering.
    ExpressionSQLFunction endTimeMinusStartTime = new ExpressionSQLFunction("${1} - ${2}",
                                                                            new IEntityPropertyInfo[] {LoadIntegrityCheck.ENDTIME_PROP.get(),
                                                                                                       LoadIntegrityCheck.STARTTIME_PROP.get()});
    // Descending on that difference puts the longest-running checks first.
    processor.orderByDescending(new QueryColumnBeanPath(endTimeMinusStartTime, ""));
    return processor;
  }

  /**
   * Gets all the insert rows, ordered by longest run time
   */
  public IQueryBeanResult<LoadInsertSelect> getOrderedInserts(){
    Query q = new QueryImpl(LoadInsertSelect.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(LoadInsertSelect.LOADCOMMAND_PROP.get(), this.getID(), false);
    IQueryBeanResult<LoadInsertSelect> processor = q.getProcessor();
    // Same duration ordering as for integrity checks, applied to this command's insert-select
    // rows.
    ExpressionSQLFunction endTimeMinusStartTime = new ExpressionSQLFunction("${1} - ${2}",
                                                                            new IEntityPropertyInfo[] {LoadInsertSelect.ENDTIME_PROP.get(),
                                                                                                       LoadInsertSelect.STARTTIME_PROP.get()});
    processor.orderByDescending(new QueryColumnBeanPath(endTimeMinusStartTime, ""));
    return processor;
  }

  /**
   * Gets all the callback rows, ordered by execution time
   */
  public LoadCallback[] getOrderedCallbacks(){
    // The array returned by getCallbacks is sorted in place, and that same array is returned.
    LoadCallback[] callbacks = getCallbacks();
    // Sorts by execution time type first. Execution order only breaks ties within one execution
    // time, so two callbacks with equal time and orders 1 and 2 come out 1 then 2.
    Arrays.sort(callbacks, new Comparator() {
     public int compare(Object o1, Object o2){
       int i ;
       LoaderCallbackTimeType executionTime1 = ((LoadCallback) o1).getExecutionTime();
       LoaderCallbackTimeType executionTime2 = ((LoadCallback) o2).getExecutionTime();
       i = executionTime1.compareTo(executionTime2);
       if (i == 0) {
         i = ((LoadCallback) o1).getExecutionOrder().compareTo(((LoadCallback) o2).getExecutionOrder());
       }
       return i;
     }
   }
    );
    return callbacks;
  }

}
