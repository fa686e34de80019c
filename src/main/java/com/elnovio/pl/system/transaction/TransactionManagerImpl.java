package com.elnovio.pl.system.transaction;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.NestedTransactionException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.util.SystemClock;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.persistence.core.Key;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * This is the concrete implementation of the {@link TransactionManager} that executes
 * {@link Transaction}s.  The execution of a transaction is handled as follows:
 *
 * <ol>
 * <li>A request is made to execute a transaction using the
 * {@link TransactionManagerImpl#execute(Transaction)} method.  The transaction implements its
 * own business logic in the <code>run()</code> method.
 * <li>A {@link Session} is created for the transaction and bound to the current thread.
 * <li>The <code>run()</code> method is invoked with the session's bundle set as the thread's bundle.
 * <li>Once the <code>run()</code> method has successfully completed the <code>Session</code>
 * is committed; on any failure it is rolled back.
 * </ol>
 *
 * A transaction may not be started from within another transaction on the same thread;
 * doing so throws a {@link NestedTransactionException}.
 *
 * @see BundleTransaction
 */
public class TransactionManagerImpl implements TransactionManager
{
  // ThreadLocal to store the Session (if any) associated with the current thread.

  private final ThreadLocal<Session> _sessionLocals = new ThreadLocal<>();

  /**
   * Runs a transaction on its own thread, which starts with no session bound. The outcome is kept
   * in fields for the starting thread to read once the thread has ended, instead of being thrown.
   */
  private class ForkedTransactionThread extends Thread
  {
    private final Transaction _block;
    private TransactionException _exception;
    private ChangedBeans _result;
    private final ProfilerTag _entryPointTag;
    private RuntimeException _error;

    ForkedTransactionThread( Transaction block, ProfilerTag entryPointTag, boolean potentiallyProfile )
    {
      // The name carries only the start time in milliseconds, so two threads forked in the same
      // millisecond share a name.
      super( "ForkedTransaction-" + System.currentTimeMillis() );
      if( entryPointTag == null )
      {
        _entryPointTag = ProfilerTag.FORKED_TRANSACTION_THREAD;
      }
      else
      {
        _entryPointTag = entryPointTag;
      }
      if( potentiallyProfile )
      {
        // Only the joined variant asks for profiling; executeInParallelThread passes false and
        // runs the block unwrapped.
        _block = new ProfiledTransaction( block, _entryPointTag, _entryPointTag.getName() );
      }
      else
      {
        _block = block;
      }
    }

    @Override
    public void run()
    {
      // Keeps an entry point detail the thread already has, and only fills one in when it is
      // missing.
      if( Profiler.getEntryPoint() == null )
      {
        Profiler.setEntryPointDetail( _entryPointTag.getName() );
      }

      ProfilerFrame frame = Profiler.push( _entryPointTag );
      try
      {
        // Goes through the enclosing manager, so the session is bound in this thread's
        // ThreadLocal, not the starter's. An Error is kept wrapped in a RuntimeException.
        _result = TransactionManagerImpl.this.execute( _block );
      }
      catch( TransactionException e )
      {
        _exception = e;
      }
      catch( RuntimeException e )
      {
        _error = e;
      }
      catch( Error e )
      {
        _error = new RuntimeException( e );
      }
      finally
      {
        Profiler.pop( frame );
      }
    }

    TransactionException getTransactionException()
    {
      return _exception;
    }

    RuntimeException getOtherException()
    {
      return _error;
    }

    public ChangedBeans getResult()
    {
      return _result;
    }
  }

  public static void init()
  {
    ServerDependencies.setTransactionManager( new TransactionManagerImpl() );
  }

  private TransactionManagerImpl()
  {
  }

  /**
   * Force an EntityBundle to be committed as a Transaction.
   *
   * @param bundle the EntityBundle to commit.
   * @return A <code>ChangedBeans</code> object that stores the changed beans that have been
   * added,
   * changed or deleted as part of this transaction.
   * @throws TransactionException if a transaction is already open on this thread or the
   * transaction is unable to be committed.
   * @see Transaction
   */
  @Override
  public ChangedBeans commitBundle( EntityBundleImpl bundle ) throws TransactionException
  {
    // Rejects the call with a TransactionException before any BundleTransaction is built when this
    // thread already has a session.
    if( isSessionOpen() )
    {
      throw new TransactionException( "commitBundle must not be called in a transaction." );
    }
    Transaction transaction = new BundleTransaction( bundle );
    return execute( transaction );
  }

  /**
   * Executes the specified <code>Transaction</code> in the context of a <code>Session</code>.
   *
   * @param block the Transaction to execute
   * @return A <code>ChangedBeans</code> object that stores the changed beans that have been
   * added,
   * changed or deleted as part of this transaction.
   * @throws TransactionException if the transaction is unable to be committed.
   * @see Transaction
   */
  @Override
  public ChangedBeans execute( Transaction block ) throws TransactionException
  {
    //capture the service token at this point so it can be restored afterwards
    ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();

    // A nested call is rejected before anything is reserved or bound, so the enclosing
    // transaction's session and connection stay in place.
    if( isSessionOpen() )
    {
      throw new NestedTransactionException();
    }

    ProfilerFrame frame = Profiler.push( ProfilerTag.SESSION_TAG );
    // Records whether the inner finally already popped the frame. Then the outer finally pops only
    // when a failure came before the loop, such as from the clock or the SessionImpl constructor.
    boolean framePopped = false;

    try
    {
      // The caller's token was captured above and is restored in the outer finally, whether this
      // method returns or throws.
      PLDependencies.getCommonDependencies().setServiceToken( block.getServiceToken() );

      // Stash the timestamp for the transaction.

      SystemClock systemClock = PLDependencies.getSystemClock();
      Date timestamp = systemClock.getDateTime();
      PLDependencies.getCommonDependencies().setTimestamp( timestamp );

      // If the ServiceToken is there but has no user ID then set "UserId" to Unauthenticated.
      if( block.getServiceToken() != null )
      {
        Key userID = block.getServiceToken().getUserID();
        // A token with no user ID is reported as "Unauthenticated"; no token at all is reported as
        // "NullUserValue".
        String userIDStr = userID == null ? "Unauthenticated" : String.valueOf( userID.getValue() );
        frame.setPropertyValue( "UserId", userIDStr );
      }
      else
      {
        frame.setPropertyValue( "UserId", "NullUserValue" );
      }

      final Session session = new SessionImpl( block );
      boolean sessionSet = false;

      // Each pass either returns the commit result or throws, because rethrowException never
      // returns, so the body runs only once.
      while( true )
      {
        try
        {
          // The connection is reserved before the session is bound; the finally below releases it
          // even when reserve or setSession fails.
          ConnectionHandlerFactory.reserve( session );

          setSession( session );
          sessionSet = true;
          ThreadLocalBundleProvider.set( session.getBundle() );
          try
          {
            // Run the transaction first
            block.run();
          }
          finally
          {
            // The thread bundle is cleared even when run() throws, and before commit, so commit
            // runs with no thread bundle set.
            ThreadLocalBundleProvider.clear();
          }

          // Commit the changes to the connection
          return session.commit();
        }
        catch( Throwable t )
        {
          try
          {
            // A failure during rollback is dropped so that the original throwable t is the one
            // rethrown.
            session.rollback();
          }
          catch( Throwable e )
          {
            // Don't do anything  at this level because we're only interested in
            // re-throwing the original exception.
          }
          rethrowException( t );
        }
        finally
        {
          // Close the session and release the connection
          if( sessionSet )
          {
            clearSession();
          }

          // Popping here means the profiler frame covers commit or rollback but not the connection
          // release. framePopped stops the outer finally from popping a second time.
          Profiler.pop( frame );
          framePopped = true;

          try
          {
            // A release failure is swallowed so it replaces neither the commit result nor the
            // exception already in flight.
            ConnectionHandlerFactory.release();
          }
          catch( Throwable e )
          {
            //we don't want to overwrite the exception that occurred with anything we may get in trying to release the connection.
          }
        }
      }
    }
    finally
    {
      if( !framePopped )
      {
        Profiler.pop( frame );
      }
      PLDependencies.getCommonDependencies().setServiceToken( oldToken );
    }
  }

  @Override
  public ChangedBeans executeInJoinedThread( Transaction block, ProfilerTag entryPointTag ) throws TransactionException
  {
    ForkedTransactionThread t = new ForkedTransactionThread( block, entryPointTag, true );
    t.start();

    // Don't return until we're really done.

    while( t.isAlive() )
    {
      try
      {
        // The caller blocks until the forked thread has ended. Interrupts are ignored and the
        // interrupt status is not restored.
        t.join();
      }
      catch( InterruptedException e )
      {
        // Keep waiting until the forked thread has finished.
      }
    }

    // Forward any exceptions that the forked thread got but encapsulate
    // them so that we can tell how/where we got them.

    if( t.getTransactionException() != null )
    {
      TransactionException exceptionInForkedThread = t.getTransactionException();
      if( exceptionInForkedThread instanceof NestedTransactionException )
      {
        // A fresh NestedTransactionException is thrown so callers catching that type still match.
        // The forked thread's stack trace is not attached.
        throw new NestedTransactionException();
      }
      else
      {
        // Other transaction failures are wrapped so the cause shows it came from the forked
        // thread.
        throw new TransactionException( exceptionInForkedThread );
      }
    }
    else if( t.getOtherException() != null )
    {
      // Runtime failures from the forked thread arrive wrapped in a plain RuntimeException, not as
      // their own type.
      throw new RuntimeException( t.getOtherException() );
    }

    // It all worked.

    return t.getResult();
  }

  @Override
  public Thread executeInParallelThread( Transaction block )
  {
    // With no tag, the thread uses FORKED_TRANSACTION_THREAD for its profiler frame. The caller
    // gets the thread already started and decides whether to join it.
    ForkedTransactionThread t = new ForkedTransactionThread( block, null, false );

    t.start();

    return t;
  }

  /**
   * Get the current Session (if any).
   *
   * @return the Session associated with the current thread.
   */
  @Override
  public Session getSession()
  {
    return _sessionLocals.get();
  }

  /**
   * Determine if a session is open for the current thread.
   *
   * @return true if session is open
   */
  @Override
  public boolean isSessionOpen()
  {
    return _sessionLocals.get() != null;
  }

  /**
   * This method throws the <code>Throwable</code> as either an
   * <code>Error</code> or a <code>TransactionException</code>
   */
  private void rethrowException( final Throwable t ) throws TransactionException
  {

    // Errors and TransactionExceptions, including NestedTransactionException, pass through
    // unchanged; any other throwable is wrapped in a TransactionException.
    if( t instanceof Error )
    {
      throw (Error) t;
    }
    else if( t instanceof TransactionException )
    {
      throw (TransactionException) t;
    }
    else
    {
      throw new TransactionException( t );
    }
  }

  /**
   * Set the current Session.
   *
   * @param session the session associated with the current thread.
   * @throws NestedTransactionException if there is already a Session for the current thread.
   */
  private void setSession( @NotNull Session session ) throws NestedTransactionException
  {
    // The check is per thread, so sessions on other threads never block this one.
    if( isSessionOpen() )
    {
      throw new NestedTransactionException();
    }

    _sessionLocals.set( session );
  }

  private void clearSession()
  {
    // Setting null rather than removing the entry still counts as closed, because isSessionOpen
    // tests for null.
    _sessionLocals.set( null );
  }
}
