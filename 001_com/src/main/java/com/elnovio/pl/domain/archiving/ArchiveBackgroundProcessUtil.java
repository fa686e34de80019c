/*
 * Wraps batch process actions so that each one runs inside its own system service transaction,
 * executed by the server's transaction manager. The wrappers do nothing until act is called. A
 * TransactionException comes out as an unchecked exception, and the description or profiler tag is
 * passed through from the wrapped action. The list overload wraps each element separately.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.system.batchprocessing.BatchProcessAction;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.GWRunnable;

import gw.api.profiler.ProfilerTag;

import java.util.ArrayList;
import java.util.List;

public class ArchiveBackgroundProcessUtil
{
  /**
   * Returns a new list with the same size and order as the input and leaves the input unchanged.
   * Each element gets its own wrapper, so each one commits in a separate transaction.
   */
  public static List<BatchProcessAction> wrapInTransaction(List<BatchProcessAction> actions)
  {
    List<BatchProcessAction> result = new ArrayList<BatchProcessAction>(actions.size());
    for (BatchProcessAction action : actions)
    {
      result.add(wrapInTransaction(action));
    }
    return result;
  }

  public static BatchProcessAction wrapInTransaction(final BatchProcessAction action)
  {
    return new BatchProcessAction()
    {
      public void act()
      {
        try
        {
          // The wrapped action's act runs inside the transaction that execute opens, so its bundle
          // changes belong to that transaction.
          ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable()
          {
            public void run()
            {
              action.act();
            }
          }));
        }
        catch (TransactionException e)
        {
          // Rethrows the checked TransactionException as an unchecked exception so that a failure
          // still propagates out of act.
          throw ExceptionUtil.convertToRuntimeException(e);
        }
      }

      public String getDescription()
      {
        return action.getDescription();
      }

    };
  }

  /**
   * Wraps in the same way, but keeps the inner action's profiler tag, so callers that push
   * getProfilerTag still time the work under the inner tag.
   */
  public static ArchiveBatchProcessAction wrapInTransaction(final ArchiveBatchProcessAction action)
  {
    return new ArchiveBatchProcessAction()
    {
      public void act()
      {
        try
        {
          ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable()
          {
            public void run()
            {
              action.act();
            }
          }));
        }
        catch (TransactionException e)
        {
          throw ExceptionUtil.convertToRuntimeException(e);
        }
      }

      public ProfilerTag getProfilerTag()
      {
        return action.getProfilerTag();
      }

    };
  }
}
