package gw.processes;

import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.database.impl.IDChunkingProcessor;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ProcessHistory;

import gw.api.database.IQueryResult;
import gw.lang.PublishInGosu;

import typekey.BatchProcessType;

/**
 * The BatchProcessBase is the top-level Gosu batch process class for Elnovio applications.
 * It should be a singleton-style object.  There should only be the current version of the class
 * running.  Any user specific state should go on the classes that you create that manage the work.
 * The only job of a BatchProcessBase subclass instance is to do work.
 * <p>
 * <li>Use <code>setChunkingById(IQueryResult, nbrRecords)</code> to setup a query to chunk
 *     by selecting the ID from the underlying table instead of the full bean.
 * <p>
 * <b>Initial Conditions Check</b>
 * <br>
 * The <code>checkInitialConditions()</code> method should do a quick=ish check for initial
 * conditions the process may want. For example, if the process wants to track the number of beans
 * it will process, it can execute a count(*) to get it. If there are no beans, it can return false.
 * <br>
 * The ProcessController only calls the initial conditions until checkInitialConditions() returns
 * true or the process is canceled.
 * <p>
 * <b>Safety Requirements</b>
 * <p>
 * Each <code>BatchProcess</code> implementation MUST call <code>terminationRequested</code> on a
 * regular basis.  Otherwise there is the risk of having a command that can never
 * be stopped.  Each concrete <code>BatchProcess</code> OUGHT TO call <code>incrementOperationsCompleted</code>
 * as it performs it's work.  Each concrete <code>BatchProcess</code> OUGHT TO call
 * <code>incrementOperationsFailed</code> when it catches an exception (or partial unit of work)
 * that is not reported to the LogFailureThread.
 */
@PublishInGosu
public abstract class BatchProcessBase extends SinglePhaseBatchProcess {
  /**
   * Creates a BatchProcess of the given type.
   */
  protected BatchProcessBase(BatchProcessType batchProcessType) {
    // The type is handed unchanged to SinglePhaseBatchProcess; BatchProcessBase does not keep its
    // own copy.
    super(batchProcessType);
  }

  /**
   * Redeclared abstract so that every concrete subclass must supply its own work body rather than
   * inherit one.
   */
  @Override
  protected abstract void doWork();

  /**
   * Final, so subclasses read the history exactly as the parent keeps it.
   */
  @Override
  public final ProcessHistory getProcessHistory() {
    return super.getProcessHistory();
  }

  /**
   * Final for the same reason as the getter: the parent alone stores the history.
   */
  @Override
  public final void setProcessHistory(ProcessHistory processHistory) {
    super.setProcessHistory(processHistory);
  }

  /**
   * This API is
   * used to setup chunking for this iterator.  Invoke in constructor or initializer.  If you are
   * going to have a large number of rows in the query then chunking is highly recommended so that
   * the query does not use up a lot of database resources. There is not way to disable chunking
   * once it is enabled.
   */
  public final void setChunkingById(IQueryResult queryResult, int chunkingSize) {
    // The chunking processor is attached to the query result itself, so it affects every later
    // iteration of that result. No call here removes it, and chunkingSize is passed through
    // unchecked.
    InternalMethods.asIQueryResultInternal(queryResult).setChunkingProcessor(new IDChunkingProcessor(chunkingSize));
  }

  @Override
  public String getDescription() {
    // Null by default; a subclass that wants a readable description must override this.
    return null;
  }


}
