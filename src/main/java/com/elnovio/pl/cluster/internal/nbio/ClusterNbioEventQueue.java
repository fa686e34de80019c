package com.elnovio.pl.cluster.internal.nbio;

import com.elnovio.pl.cluster.internal.ClusterTransportLoggerCategory;
import com.elnovio.pl.cluster.internal.ptp.ChannelCleanlyShutdownException;

import gw.util.GosuExceptionUtil;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;

/**
 * An event queue that dispatches NIO selector events and queued runnables on a single thread
 */
public class ClusterNbioEventQueue {
  private static final Logger _logger = ClusterTransportLoggerCategory.getTransportLogger("NbioEventQueue");
  public static final String CHANNEL_CLEANLY_SHUTDOWN_REASON_TEXT = "Channel shut down cleanly";

  /**
   * The event loop thread
   */
  private final ClusterNbioEventQueueThread _thread;

  /**
   * The underlying NIO selector
   */
  private final Selector _selector;

  /**
   * Runnables that should be run in the event loop
   */
  private List<XRunnable> _todo = new ArrayList<>();

  /**
   * Lock to protect _todo
   */
  private final Object _todoLock = new Object();

  /**
   * Flag to indicate whether select operations should be performed or not
   */
  private boolean _selectorEnabled = true;

  /**
   * Constructs a new queue
   * @throws IOException If unable to create the underlying selector
   */
  public ClusterNbioEventQueue() throws IOException {
    _thread = new ClusterNbioEventQueueThread();
    _selector = Selector.open();
  }

  /**
   * Starts the queue
   */
  public void start() {
    _thread.start();
  }

  /**
   * Instructs the queue thread to stop and waits for it to exit
   * @param secondsToWait The number of seconds to wait before returning
   * @return true if the queue was stopped, false if the waiting period expired
   * @throws InterruptedException If interrupted while waiting for the shutdown to occur
   */
  public boolean stop(int secondsToWait) throws InterruptedException {
    try {
      _selector.close();
    } catch (IOException e) {
      _logger.error("Error while closing selector", e);
      // Nothing else to do. We really don't care if this thing didn't exit.
    }

    _thread.join(secondsToWait * 1000);
    return !_thread.isAlive();
  }

  /**
   * @return true if the queue is running (started but not stopped)
   */
  public boolean isRunning() {
    return _thread.isAlive();
  }

  /**
   * Registers the given handler's channel with the event queue using the given interest ops. Upon successful
   * registration, select operations will be performed on the resulting key
   * @param handler The handler to register the key for
   * @param interestOps The interest ops to register with
   */
  public void register(ClusterNbioHandler handler, int interestOps) {
    assert isEventDispatchThread();
    try {
      handler.setKey(handler.getChannel().register(_selector, interestOps, handler));
    } catch (ClosedChannelException ex) {
      throw GosuExceptionUtil.forceThrow(ex);
    }
  }

  /**
   * @return true if we are being called in the event dispatch thread
   */
  public boolean isEventDispatchThread() {
    return Thread.currentThread() == _thread;
  }



  /**
   * Runs the given runnable at end of the current dispatching cycle
   * @param runnable The runnable to run
   */
  public void invokeLater(XRunnable runnable) {
    try {
      synchronized (_todoLock) {
        _todo.add(runnable);
        _selector.wakeup();
      }
    } catch (Exception ex) {
      throw GosuExceptionUtil.forceThrow(ex);
    }
  }

  /**
   * Invokes the given callable in the event thread and waits for completion wherein it returns the result or
   * throws an exception.
   * @param callable The callable to call
   * @param <T> The return value of the callable
   * @return The return value of the callable
   * @throws Exception Whatever the callable threw
   */
  public <T> T invokeAndWait(final Callable<T> callable) {
    if (isEventDispatchThread()) {
      try {
        return callable.call();
      } catch (Throwable t) {
        throw GosuExceptionUtil.forceThrow(t);
      }
    }

    final boolean[] done = new boolean[] { false };
    final Object[] ret = new Object[] { null };
    final Throwable[] throwable = new Throwable[] { null };

    invokeLater(new XRunnable() {
      @Override
      public void run() throws Exception {
        try {
          ret[0] = callable.call();
        } catch (Throwable t) {
          throwable[0] = t;
        } finally {
          synchronized (done) {
            done[0] = true;
            done.notifyAll();
          }
        }
      }
    });

    synchronized (done) {
      while (!done[0]) {
        try {
          done.wait();
        } catch (InterruptedException e) {
          throw GosuExceptionUtil.forceThrow(e);
        }
      }
    }

    if (throwable[0] != null) {
      throw GosuExceptionUtil.forceThrow(throwable[0]);
    }

    return (T) ret[0];
  }

  /**
   * Instructs whether to process select operations or not
   * @param selectorEnabled true if select operations are to be allowed, otherwise false
   */
  public void setSelectorEnabled(final boolean selectorEnabled) {
    invokeLater(new XRunnable() {
      @Override
      public void run() throws Exception {
        _selectorEnabled = selectorEnabled;
      }
    });
  }

  /**
   * The event queue thread
   */
  private class ClusterNbioEventQueueThread extends Thread {
    public ClusterNbioEventQueueThread() {
      super("Cluster NBIO Event Queue");
      setDaemon(true);
    }

    @Override
    public void run() {
      try {
        while (_selector.isOpen()) {
          // Perform the select if it is enabled
          try {
            if (_selectorEnabled) {
              final int selectedKeyCount = _selector.select();
              if (selectedKeyCount > 0) {

                // Iterate over all selected channels
                Set<SelectionKey> selectedKeys = _selector.selectedKeys();
                for (final SelectionKey key : selectedKeys) {
                  final ClusterNbioHandler handler = (ClusterNbioHandler) key.attachment();
                  try {
                    // Invoke the standard read, write, connect or accept handlers
                    handler.run();
                  } catch (ChannelCleanlyShutdownException ex) {
                    handler.close(CHANNEL_CLEANLY_SHUTDOWN_REASON_TEXT);
                  } catch (Throwable t) {
                    // Totally shut it down
                    try {
                      final String errorMsg = "Exception encountered in handler: " + handler;
                      _logger.error(errorMsg, t);
                      handler.close(errorMsg);
                    } catch (Throwable t2) {
                      _logger.error("Exception encountered on close handler: " + handler, t2);
                    }
                  }
                }
                selectedKeys.clear();
              }
            }
          } catch (ClosedSelectorException ex) {
            // Instructed to quit.  Don't need to log any error
          }

          // If there is anything to run after the select handlers have been executed, then run them
          List<XRunnable> todo = null;
          synchronized (_todoLock) {
            if (!_todo.isEmpty()) {
              todo = _todo;
              _todo = new ArrayList<>();
            }
          }

          if (todo != null) {
            for (XRunnable runnable : todo) {
              try {
                runnable.run();
              } catch (Throwable t) {
                _logger.error("Exception encountered in runnable", t);
              }
            }
          }
        }
      } catch (Throwable t) {
        _logger.error("Unexpected exception encountered in the event queue", t);
      }
    }
  }
}
