package com.elnovio.pl.system.database;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;

import com.elnovio.commons.util.AbstractLogEnabled;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.util.Assert;

import java.sql.ResultSet;
import java.util.List;

import org.apache.commons.collections.Closure;

/**
 * Used to asynchronously read a database and perform the processing of the rows in a different thread.
 */
public class AsynchronousDBReader extends AbstractLogEnabled {

  /**
   * Rows are read and processed into results on a parallel transaction thread. The closure then
   * runs each result on the thread that called read().
   */
  public interface ResultSetProcessor {
    /**
     * Called to process a result set and return some arbitrary result
     */
    public Object processResultSet(ResultSet rs);
  }

  /**
   * A queue with a max size
   */
  private BoundedBuffer _queue = new BoundedBuffer();

  /**
   * The execution of the result set processing occurs in this block. Receives a single parameter
   * containing the processed result from the result set.
   */
  private Closure _block;

  /**
   * The sql to run
   */
  private String _sql;

  /**
   * If an exception occurs, it is stored here
   */
  private volatile Throwable _exception;

  private ResultSetProcessor _resultSetProcessor;

  /**
   * The reader thread always puts this in its finally block, so the consumer loop ends even when
   * the read fails.
   */
  private static final Object SENTINEL = new Object();

  private static final int DEBUG_PERIOD = 10000;

  /**
   * Construct a new AsynchronousDBReader
   * @param sql the sql to run
   * @param resultSetProcessor the code used to process a result set and return an processed result
   * @param block the code used in the execution.
   */
  public AsynchronousDBReader(String sql, ResultSetProcessor resultSetProcessor, Closure block) {
    super(PLLoggerCategory.SERVER_DATABASE);
    _sql = sql;
    _resultSetProcessor = resultSetProcessor;
    _block = block;
  }

  /**
   * Perform the read.
   */
  public void read(Database db) {
    ResultSetHandler resultSetHandler = new ResultSetHandler() {
      private int _debugRowsRead = 0;

      public void readRow(ResultSet rs) {
        // Once the consumer has recorded an error, throwing here ends db.read, which lets the
        // sentinel be queued.
        if (errorOccurred()) {
          throw new RuntimeException("An error has occurred in the result set processing thread. Exiting out of read.");
        }
        // The result set is converted while the row is current. Only the converted result crosses
        // threads, because the cursor moves on.
        final Object result = _resultSetProcessor.processResultSet(rs);
        _debugRowsRead++;
        int queueSize = _queue.size();
        if ((_debugRowsRead % DEBUG_PERIOD) == 0) {
        }
        if (queueSize == _queue.capacity()) {
          getLogger().debug("READER: The queue is full. Rows read so far: " + _debugRowsRead);
        } 
        try {
          // put blocks while the buffer is full, so reading never runs further ahead than the
          // buffer's capacity.
          _queue.put(new Runnable() {
            public void run() {
              _block.execute(result);
            }
          });
        } catch (InterruptedException e) {
          Assert.check("Unexpected interruption on put");
        }
      }

      public List getResults() {
        throw new UnsupportedOperationException("Asynchronous result reader cannot return results as list");
      }

      public void resetResults() {
        throw new UnsupportedOperationException("Asynchronous result reader cannot reset results");
      }
    };
    ServerDependencies.getTransactionManager().executeInParallelThread(new ActiveUserTransaction() {
      public void run() throws Exception {
        try {
          db.read(resultSetHandler, _sql);
        } catch (Throwable t) {
          setException(t);
        } finally {
          try {
            _queue.put(SENTINEL);
          } catch (InterruptedException e) {
            Assert.check("Unexpected interruption on put");
          }
        }
      }
    });

    Object runnable;
    int debugResultsProcessed = 0;
    // The loop ends on the sentinel or on any recorded error.
    while (!errorOccurred()) {
      runnable = null;
      if (_queue.size() == 0) {
      }
      try {
        runnable = _queue.take();
      } catch (InterruptedException e) {
        Assert.check("Unexpected interruption on take");
      }
      if (runnable == SENTINEL) {
        break;
      }
      try {
        ((Runnable) runnable).run();
      } catch (Throwable t) {
        getLogger().error("An exception occurred during processing. About to drain the queue...", t);
        // The queue is drained so that a reader blocked on a full buffer can finish its put, see
        // the error and stop.
        setException(t);
        drainQueue();
        getLogger().error("Queue drained.");
      }
      debugResultsProcessed++;
      if ((debugResultsProcessed % DEBUG_PERIOD) == 0) {
      }
    }

    // Only the first recorded error is rethrown, wrapped.
    if (errorOccurred()) {
      throw new RuntimeException("Error occurred during asynchronous read", _exception);
    }
  }

  private void drainQueue() {
    while (_queue.size() > 0) {
      try {
        _queue.take();
      } catch (InterruptedException e) {
        // don't care
      }
    }
  }

  private boolean errorOccurred() {
    return _exception != null;
  }

  /**
   * Later exceptions from either thread are ignored, so the first one is kept.
   */
  private void setException(Throwable t) {
    if (_exception == null) {
      _exception = t;
    }
  }
}
