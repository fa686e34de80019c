package com.elnovio.pl.system.database;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;

import org.apache.commons.collections.Closure;
import gw.pl.util.Assert;

import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;

/**
 *
 * This class can be used to asynchronously process the rows from an SQL result set.
 *
 *
 */


public class AsynchronousDBReader {


  public interface ResultSetProcessor {
    public Object processResultSet(ResultSet rs);
  }

  public AsynchronousDBReader(String sql, ResultSetProcessor resultSetProcessor, Closure block ) {
    _sql = sql;
    _resultSetProcessor = resultSetProcessor;
    _block = block;
  }

  /*
    The "reader" thread (a parallel thread) produces runnable objects, and puts them on the queue.
    The calling thread consumes them from the queue and executes them.
 */
  public void read(final Database db) {

    // Runs in the reader thread. Each row becomes a queued task, and the calling thread runs the
    // tasks.
    ResultSetHandler resultSetHandler = new ResultSetHandler() {
      // For debugging
      int _debugRowsRead = 0;

      public void readRow(final ResultSet rs) {
        // The consumer has recorded an error, so the read is aborted. The throw is caught by the
        // reader thread, and the sentinel is still posted.
        if (errorOccurred()) {
          throw new RuntimeException("An error has occurred in the result set processing thread. Exiting out of read.");
        }
        // Extract primitives from result set, here in reader thread,
        // so that the result processor can be completely decoupled.
        final Object result = _resultSetProcessor.processResultSet(rs);
        _debugRowsRead++;
        int queueSize = _queue.size();
        if (_debugRowsRead % DEBUG_PERIOD == 0) {
        }
        if (queueSize == QUEUE_SIZE) {
          LOGGER.debug("READER: The queue is full. Rows read so far: " + _debugRowsRead);
        }
        try {
          // The queue holds at most QUEUE_SIZE (1024) tasks. put blocks when it is full, so the
          // reader waits for the consumer.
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

    ServerDependencies.getTransactionManager().executeInParallelThread(
        new ActiveUserTransaction() {
          public void run() throws Exception {
            try {
              try {
                DatabaseDependencies.getDatabaseAccessor().read(resultSetHandler, _sql);
               } catch (Throwable t) {
                setException(t);
              }
            } finally {
              try {
                // Posted in finally, even after a failure, so the consumer's blocking take always
                // returns and the loop ends.
                _queue.put(SENTINEL);
              } catch (InterruptedException e) {
                Assert.check("Unexpected interruption on put");
              }
            }
          }
        }
    );


    int debugResultsProcessed = 0;
    // Go into infinite loop of waiting on the queue from the other thread and processing rows until either:
    // - The other thread sends the end token
    // - An error occurs.
    while (true) {
      // Checked before each take, so a reader failure stops processing even before the sentinel
      // arrives.
      if (errorOccurred()) {  // first check for global error
        break;
      }
      Runnable runnable = null;
      int queueSize = _queue.size();
      if (queueSize == 0 ) {
      }
      try {
        runnable = _queue.take();
      } catch (InterruptedException e) {
        Assert.check("Unexpected interruption on take");
      }

      // Compared by identity with the shared static SENTINEL, which is never run.
      if (runnable == SENTINEL) {
        break;  // normal end - done!
      }
      try {
        runnable.run();
      } catch (Throwable t) {
        // There was an error processing rows. Stop processing them!
        LOGGER.error("An exception occurred during processing. About to drain the queue...", t);
        // Only the first exception is kept. Draining lets a reader blocked on a full queue finish
        // its put, see the error, and post the sentinel.
        setException(t);
        drainQueue();
        LOGGER.error("Queue drained.");
        break;
      }

      debugResultsProcessed++;
      if (debugResultsProcessed % DEBUG_PERIOD == 0) {
      }
    }
    // The first exception from either thread is rethrown here on the calling thread.
    if (errorOccurred()) {
      throw new RuntimeException("Error occurred during asynchronous read", _exception);
    }
  }

  private void drainQueue() {
    // If we stop processing records, we empty the queue so that the reader thread
    // does not hang when trying to write to a full queue.
    while (_queue.size() > 0) {
      try {
        _queue.take();
      } catch (InterruptedException e) {
      }
    }
  }

  private boolean errorOccurred() {
    return _exception != null;
  }

  private  void setException(Throwable t) {
    if (_exception == null) { // only the first one
      _exception = t;
    }
  }

  private LinkedBlockingQueue<Runnable> _queue =
      new LinkedBlockingQueue<Runnable> (QUEUE_SIZE);

  private String _sql;
  private volatile Throwable _exception;
  private ResultSetProcessor _resultSetProcessor;
  private Closure _block;

  private static final int DEBUG_PERIOD = 10000;
  private static final int QUEUE_SIZE = 1024;
  private static final Runnable SENTINEL = new Runnable() {
    public void run() {  /* Not used*/ }
  };

  private static final Logger LOGGER = PLLoggerCategory.SERVER_DATABASE;

}
