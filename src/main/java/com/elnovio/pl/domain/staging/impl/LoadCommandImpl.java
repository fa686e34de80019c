/*
 * Answers ordered queries over a load command's child records: row counts, integrity checks,
 * inserts and callbacks. Each query restricts the child table to rows whose load-command link
 * equals this command's ID, then sets an order on the processor it returns. Integrity checks and
 * inserts are ranked by their own run time, computed in the database. Callbacks are read from the
 * owner and sorted in memory.
 */
package com.elnovio.pl.domain.staging.impl;

import com.elnovio.commons.system.database.DateDiffFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.staging.LoadCommandPublicMethods;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.LoadCallback;
import entity.LoadCommand;
import entity.LoadInsertSelect;
import entity.LoadIntegrityCheck;
import entity.LoadRowCount;

import gw.api.database.DateDiffPart;
import gw.api.database.IQueryBeanResult;

import java.util.Arrays;
import java.util.Comparator;

import typekey.LoaderCallbackTimeType;

public class LoadCommandImpl extends AbstractKeyableBeanProxy implements LoadCommandPublicMethods
{
  public LoadCommandImpl(LoadCommand owner)
  {
    super(owner);
  }

  protected LoadCommand getOwner()
  {
    return (LoadCommand) super.getOwner();
  }

  public IQueryBeanResult<LoadRowCount> getOrderedRowCounts()
  {
    Query<LoadRowCount> q = new QueryImpl<LoadRowCount>(LoadRowCount.TYPE.get());
    q
        .getPrimaryTableObject()
        .getRestriction()
        .compareEquals(LoadRowCount.LOADCOMMAND_PROP.get(),
            getOwner().getID(), false);

    DBQueryProcessor<LoadRowCount> processor = q.getProcessor();
    // Descending order puts staging table names later in the alphabet first.
    processor.orderByDescending(LoadRowCount.STAGINGTABLENAME_PROP.get());
    return processor;
  }

  /**
   * Returns this command's integrity checks with the longest-running first.
   */
  public IQueryBeanResult<LoadIntegrityCheck> getOrderedIntegrityChecks()
  {
    Query<LoadIntegrityCheck> q = new QueryImpl<LoadIntegrityCheck>(LoadIntegrityCheck.TYPE.get());
    q.getPrimaryTableObject()
        .getRestriction()
        .compareEquals(LoadIntegrityCheck.LOADCOMMAND_PROP.get(),
            getOwner().getID(), false);

    DBQueryProcessor<LoadIntegrityCheck> processor = q.getProcessor();
    // Sorts by the millisecond difference between start and end, computed in the query. For
    // example, a check that ran 3000 ms comes before one that ran 500 ms.
    processor.orderByDescending(
        new QueryColumnBeanPath(
            new DateDiffFunction(
                DateDiffPart.MILLISECONDS, 
                LoadIntegrityCheck.STARTTIME_PROP.get(), 
                LoadIntegrityCheck.ENDTIME_PROP.get()), ""));
    return processor;
  }

  /**
   * Returns this command's insert-selects with the longest-running first, using the same
   * start-to-end millisecond difference as the integrity checks.
   */
  public IQueryBeanResult<LoadInsertSelect> getOrderedInserts()
  {
    Query<LoadInsertSelect> q = new QueryImpl<LoadInsertSelect>(LoadInsertSelect.TYPE.get());
    q.getPrimaryTableObject()
        .getRestriction()
        .compareEquals(LoadInsertSelect.LOADCOMMAND_PROP.get(),
            getOwner().getID(), false);

    DBQueryProcessor<LoadInsertSelect> processor = q.getProcessor();
    processor.orderByDescending(
        new QueryColumnBeanPath(
            new DateDiffFunction(
                DateDiffPart.MILLISECONDS, 
                LoadInsertSelect.STARTTIME_PROP.get(), 
                LoadInsertSelect.ENDTIME_PROP.get()), ""));
    return processor;
  }

  public LoadCallback[] getOrderedCallbacks()
  {
    // Sorts the array that getCallbacks returns in place and hands back that same array.
    LoadCallback[] callbacks = getOwner().getCallbacks();
    Arrays.sort(callbacks, new Comparator() {
      public int compare(Object o1, Object o2)
      {
        LoaderCallbackTimeType ctt1 = ((LoadCallback)o1).getExecutionTime();
        LoaderCallbackTimeType ctt2 = ((LoadCallback)o2).getExecutionTime();
        
        // The execution time type decides the order first, using its compareTo, so every callback
        // needs a non-null execution time.
        int i = ctt1.compareTo(ctt2);
        if (i != 0)
        {
          return i;
        }
        else
        {
          // Within one execution time type, a lower execution order runs first. For example,
          // orders 2 and 1 come out as 1, 2.
          return ((LoadCallback)o1).getExecutionOrder().compareTo(((LoadCallback)o2).getExecutionOrder());
        }
      }      
    });
    return callbacks;
  }
}
