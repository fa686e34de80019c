package com.elnovio.commons.profiler;

import com.elnovio.logging.LoggerCategory;

import gw.api.profiler.ProfilerFrame;

/**
 * The default store for profiler stacks that are in-transit. This wrapper dispatches write, retrieve and close
 * commands for the wrapped store to a background thread so the app does not have to wait.
 */
class DefaultCaptureTimeProfilerBackingStore
  implements CaptureTimeProfilerBackingStore
{
  private final CaptureTimeProfilerBackingStore _backingStore;

  public DefaultCaptureTimeProfilerBackingStore( CaptureTimeProfilerBackingStore backingStore )
  {
    _backingStore = backingStore;
  }

  @Override
  public void write( final ProfilerFrame frame )
  {
    // Returns at once; the write runs later on the profiler executor, and failures are only
    // logged.
    ProfilerBackground.getExecutor().execute( new Runnable()
    {
      public void run()
      {
        try {
          _backingStore.write( frame );
        }
        catch( Throwable t ) {
          LoggerCategory.PROFILER.error( "Exception when writing frame: " + t.getMessage(), t );
        }
      }
    } );
  }

  public StoredProfilerFrame retrieveEntryPointProfilerFrame()
  {
    // One-element arrays let the anonymous Runnable hand back results. entryPointFrame also serves
    // as the monitor.
    final boolean[] done = {false};
    final StoredProfilerFrame[] entryPointFrame = {null};
    executeRetrieve( done, entryPointFrame );

    try {
      synchronized( entryPointFrame ) {
        // wait until the retrieve command has finished
        while( !done[0] ) {
          entryPointFrame.wait();
        }
        return entryPointFrame[0];
      }
    }
    catch( InterruptedException e ) {
      LoggerCategory.PROFILER.error( "Exception when retrieving frame: " + e.getMessage(), e );
    }
    // Reached only when the wait is interrupted.
    return null;
  }

  private void executeRetrieve( final boolean[] done, final StoredProfilerFrame[] entryPointFrame )
  {
    // Use a background thread to retrieve profiler data unless we are already running in the profiler thread
    Runnable command = new Runnable()
    {
      public void run()
      {
        try {
          synchronized( entryPointFrame ) {
            try {
              entryPointFrame[0] = _backingStore.retrieveEntryPointProfilerFrame();
            }
            finally {
              // Set in finally so that a failing retrieve still wakes the waiter, which then gets
              // null.
              done[0] = true;
              entryPointFrame.notifyAll();
            }
          }
        }
        catch( Throwable t ) {
          LoggerCategory.PROFILER.error( "Exception when retrieving frame: " + t.getMessage(), t );
        }
      }
    };
    // On the profiler thread the command runs inline, so done is already true before the caller
    // waits.
    if( ProfilerBackground.isInProfilerThread() ) {
      command.run();
    }
    else {
      ProfilerBackground.getExecutor().execute( command );
    }
  }

  public void close()
  {
    // Queued like write; errors are logged, not thrown.
    ProfilerBackground.getExecutor().execute( new Runnable()
    {
      public void run()
      {
        try {
          _backingStore.close();
        }
        catch( Throwable t ) {
          LoggerCategory.PROFILER.error( "Exception when closing Profiler store: " + t.getMessage(), t );
        }
      }
    } );
  }
}
