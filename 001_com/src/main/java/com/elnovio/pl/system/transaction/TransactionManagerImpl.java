package com.elnovio.pl.system.transaction;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.NestedTransactionException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.util.SystemClock;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.util.Date;

import org.apache.log4j.MDC;

/**
 * Implementation of TransactionManager.
 */
public class TransactionManagerImpl implements TransactionManager {

  /**
   * Registers a new TransactionManagerImpl as the transaction manager.
   */
  public static void init()
  {
    ServerDependencies.setTransactionManager( new TransactionManagerImpl() );
  }

  /**
   * The ThreadLocal variable for a transaction.
   */
  private ThreadLocal _sessionLocals = new ThreadLocal();

  @Override
  public ChangedBeans commitBundle(EntityBundleImpl bundle)
    throws TransactionException
  {
    // Rejected up front: execute would otherwise fail later in begin with a
    // NestedTransactionException.
    if ( isSessionOpen() ) {
      throw new TransactionException("commitBundle must not be called in a transaction.");
    }

    Transaction transaction = new BundleTransaction(bundle);
    return execute(transaction);
  }

  /**
   * Execute the given transaction in a new session and commit it.
   */
  @Override
  public ChangedBeans execute( Transaction block ) throws TransactionException {
    // The caller's token is restored in the outer finally, whatever happens.
    ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();

    ProfilerFrame frame = Profiler.push( ProfilerTag.SESSION_TAG );
    boolean framePopped = false;
    try {
      PLDependencies.getCommonDependencies().setServiceToken(block.getServiceToken());
      SystemClock systemClock = PLDependencies.getSystemClock();
      DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
      // The session timestamp is rounded by the database's DBSupport before it is stored.
      Date timestamp = new Date(dbSupport.roundDateTime(systemClock.currentTimeMillis()));
      PLDependencies.getCommonDependencies().setTimestamp(timestamp);

      boolean mdcPut = false;
      if( block.getServiceToken() != null ) {
        Key userID =  block.getServiceToken().getUserID();
        // A token without a user ID is labelled unauthenticated for profiling.
        String id = userID == null ? "Unathenticated" : String.valueOf( userID.getValue() );
        frame.setPropertyValue("UserId", id );

        // Don't overwrite any existing "user" id
        if (userID != null && MDC.get("user") == null) {
          // An existing "user" entry is never overwritten; mdcPut ensures only an entry put here
          // is removed.
          MDC.put("user", id );
          mdcPut = true;
        }
      } else {
        frame.setPropertyValue("UserId", "NullUserValue");
      }

      Session session = new SessionImpl(block);
      boolean sessionBegun = false;

      try {
        // Grab the connection for this transaction
        if (block.getCommitOptions().useReadOnlyConnection()) {
          // The commit options decide whether a read-only or a writable connection is reserved.
          ConnectionHandlerFactory.reserveForReadOnly();
        } else {
          ConnectionHandlerFactory.reserve();
        }

        // Set the session so that dependent layers have access
        begin( session );
        sessionBegun = true;

        // Set up bean visibility thread (for EntityViews)
        ThreadLocalBundleProvider.set(session.getBundle().getSafeBundle());

        try {
          // Run the requested transaction
          block.run();
        }
        finally {
          // The bundle provider is cleared even when run throws, and before the commit starts.
          ThreadLocalBundleProvider.clear();
        }

        // Commits only after run completes; any Throwable from run, begin or commit leads to a
        // rollback.
        return session.commit();
      }
      catch (Throwable t) {
        try {
          // A rollback failure is swallowed so the original exception is the one rethrown.
          session.rollback();
        }
        catch (Throwable t2) {
          // Fall through to rethrow original exception
        }

        rethrowException(t);
        // Never reached, because rethrowException always throws.
        return null;//control won't go past the rethrowException line
      }
      finally {
        try {
          // Clears this thread's session before the connection is released.
          if (sessionBegun) {
            close();
          }
          session.cleanUp();

          // Finish our session
          Profiler.pop( frame );
          // Recorded so the outer finally does not pop the same frame twice.
          framePopped = true;

          if( mdcPut ) {
            MDC.remove("user");
          }
        }
        finally {
          // Give the connection back; failures here are ignored
          try {
            // In a nested finally, so the connection is released even if close, cleanUp or the
            // profiler pop throws.
            ConnectionHandlerFactory.release();
          }
          catch (Throwable ex) {
          }
        }
      }
    }
    finally {
      if (!framePopped ) {
        Profiler.pop( frame );
      }
      PLDependencies.getCommonDependencies().setServiceToken(oldToken);
    }
  }

  /**
   * Execute the given transaction on its own thread and block the current thread until it has finished.
   * Exceptions thrown by the transaction are re-thrown inside of this method before returning.
   */
  @Override
  public ChangedBeans executeInJoinedThread( Transaction block, ProfilerTag entryPointTag ) throws TransactionException
  {
    ForkedTransactionThread t = new ForkedTransactionThread(block, entryPointTag, true);

    t.start();
    // Interrupts are discarded and the join is retried, so the caller always waits until the
    // forked thread ends.
    while (t.isAlive()) {
      try {
        t.join();
      } catch (InterruptedException e) {}
    }

    if (t.getTransactionException() != null) {
      TransactionException exceptionInForkedThread = t.getTransactionException();
      // A nested failure is rethrown as a new instance of its own type so callers can still catch
      // it by type.
      if (exceptionInForkedThread instanceof NestedTransactionException) {
        throw new NestedTransactionException();
      }
      throw new TransactionException(exceptionInForkedThread);
    }
    if (t.getOtherException() != null) {
      // An Error in the forked thread is stored here wrapped in a RuntimeException.
      throw new RuntimeException(t.getOtherException());
    }
    return t.getResult();
  }

  @Override
  public Thread executeInParallelThread( Transaction block ) {
    // Uses the default tag without profiling; results and exceptions stay inside the thread
    // object, and only the Thread is returned.
    ForkedTransactionThread t = new ForkedTransactionThread(block, null, false);
    t.start();
    return t;
  }

  /**
   * This thread is used to make transactions happen asynchronously from this controllers own processing
   * environment
   *
   */
  private class ForkedTransactionThread extends Thread {

    private final Transaction _block;
    private TransactionException _exception;
    private ChangedBeans _result;
    private final ProfilerTag _entryPointTag;
    private RuntimeException _error;

    public ForkedTransactionThread(Transaction block, ProfilerTag entryPointTag, boolean potentiallyProfile) {
      // Names come from the current millisecond, so threads started in the same millisecond share
      // a name.
      super( "ForkedTransaction-" + System.currentTimeMillis());
      if(entryPointTag == null) {
        this._entryPointTag = ProfilerTag.FORKED_TRANSACTION_THREAD;
      }
      else {
        this._entryPointTag = entryPointTag;
      }
      //If profiling has not already started this should start it...
      if(potentiallyProfile) {
        this._block = new ProfiledTransaction(block, this._entryPointTag, this.getName());
      }
      else {
        this._block = block;
      }
    }

    @Override
    public void run()
    {
      ProfilerFrame frame = Profiler.push(_entryPointTag);
      try {
        // Runs on the new thread, where the thread-local session starts empty, so the caller's
        // open session does not block it.
        _result = execute( _block );
      }
      catch (TransactionException e) {
        _exception = e;
      }
      catch(RuntimeException e) {
        _error = e;
      }
      catch(Error e) {
        _error = new RuntimeException(e);
      }
      finally {
        Profiler.pop(frame);
      }
    }

    public TransactionException getTransactionException() {
      return _exception;
    }

    public RuntimeException getOtherException() {
      return _error;
    }

    public ChangedBeans getResult() {
      return _result;
    }

  }

  /**
   * Get the active session.
   */
  @Override
  public Session getSession() {
    // Null when this thread has no open session.
    return (Session)_sessionLocals.get();
  }

  /**
   * Returns true if this thread is in a transaction.
   */
  @Override
  public boolean isSessionOpen() {
    return _sessionLocals.get() != null;
  }

  /**
   * Throw the appropriate exception type
   *
   * @param t The exception to describe
   *
   * @throws TransactionException This is thrown if t is not one of the known danger types.
   */
  private void rethrowException(Throwable t) throws TransactionException {
    // Errors propagate unwrapped, TransactionExceptions pass through, and everything else,
    // including runtime exceptions, is wrapped.
    if (t instanceof Error) {
      throw (Error) t;
    }

    if (t instanceof TransactionException) {
      throw (TransactionException) t;
    }

    throw new TransactionException(t);
  }

  /**
   * Start a new transaction.
   */
  synchronized private void begin(Session context )
    throws NestedTransactionException
  {
    // Only one session may be open per thread.
    if ( isSessionOpen() ) {
      throw new NestedTransactionException();
    }

    _sessionLocals.set( context );
  }

  /**
   * Exit the current transaction.
   */
  synchronized private void close() {
    _sessionLocals.set( null );
  }

}
