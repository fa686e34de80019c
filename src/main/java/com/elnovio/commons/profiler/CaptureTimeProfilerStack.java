/*
 * Records a live, in-memory tree of timed profiler frames as a stack. The constructor pushes the
 * entry-point frame, and each later push makes a frame whose parent is the current top and whose
 * offset is the milliseconds since the first push. Popping closes a frame with its elapsed time
 * and writes it to the backing store if it meets the minimum elapsed time; otherwise it is
 * uncounted from its parent. Its time is then added to the new top's children time, and popping
 * the last frame closes the store, after which retrieveProfilerStack wraps that store. Spawned
 * stacks are collected under a lock.
 */
package com.elnovio.commons.profiler;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.util.ArgCheck;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerPageHelper;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.util.Stack;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A profiler stack for when the profiler is active and capturing data. All the data is held in memory.
 * A runtime stack cannot be serialized itself.
 */
public final class CaptureTimeProfilerStack implements Serializable, ProfilerStack
{
  private final CaptureTimeProfilerBackingStore _backingStore;
  /**
   * Root frame pushed by the constructor and popped last; once the stack is empty its elapsed time
   * is the total for the whole stack.
   */
  private final CaptureTimeProfilerFrame _entryPointFrame;

  /**
   * Not final so that setClock can replace it after construction.
   */
  @SuppressWarnings( { "FieldCanBeLocal", "UnusedDeclaration", "CanBeFinal" } )
  private ProfilerClock _clock;

  private final boolean _allowStackTracing;
  private final boolean _queryOptimizerTracing;
  private final boolean _extendedQueryTracing;
  /**
   * Only held and reported here; isDbmsCounterCapture treats any value above zero as enabled.
   */
  private final int _dbmsCounterThresholdMs;
  private final boolean _diffDbmsCounters;
  /**
   * Frames whose elapsed time is below this are not written to the backing store; the short
   * constructors pass -1, which keeps every frame because elapsed times are clamped to zero or
   * more.
   */
  private final int _minElapsedTime;
  private final Stack<CaptureTimeProfilerFrame> _stack;
  // the time when the first frame was pushed.
  private long _firstPushTime = -1;
  /**
   * Created on the first addSpawnedStack; while null, retrieveProfilerStack hands out an empty set
   * instead.
   */
  private Set<StoredProfilerStack> _spawnedStacks;
  /**
   * Guards the lazy creation of _spawnedStacks and additions to it.
   */
  private final ReentrantLock _lock = new ReentrantLock();

  CaptureTimeProfilerStack( CaptureTimeProfilerBackingStore backingStore, ProfilerTag entryPoint )
  {
    // Defaults: system clock, all tracing off, DBMS threshold 0 so counter capture is off, and
    // minimum elapsed time -1 so every frame is kept.
    this( backingStore, entryPoint, false, false, false, false, 0, false, -1 );
  }

  CaptureTimeProfilerStack( CaptureTimeProfilerBackingStore backingStore, ProfilerTag entryPoint, ProfilerClock clock )
  {
    this( backingStore, entryPoint, clock, false, false, false, 0, false, -1 );
  }

  public CaptureTimeProfilerStack( CaptureTimeProfilerBackingStore backingStore, ProfilerTag entryPoint,
                                   boolean hiResTime, boolean allowStackTracing, boolean queryOptimizerTracing,
                                   boolean extendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters, int minElapsedTime )
  {
    // Picks a shared clock instance; isHiResTime later tells them apart by identity with
    // HiResProfilerClock.INSTANCE.
    this( backingStore, entryPoint, hiResTime ? HiResProfilerClock.INSTANCE : SystemProfilerClock.INSTANCE,
      allowStackTracing, queryOptimizerTracing, extendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters, minElapsedTime );
  }

  CaptureTimeProfilerStack( CaptureTimeProfilerBackingStore backingStore, ProfilerTag entryPoint, ProfilerClock clock,
                            boolean allowStackTracing, boolean queryOptimizerTracing,
                            boolean extendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters, int minElapsedTime )
  {
    ArgCheck.nonNull( entryPoint, "entryPoint" );
    _backingStore = backingStore;
    _clock = clock;
    _allowStackTracing = allowStackTracing;
    _queryOptimizerTracing = queryOptimizerTracing;
    _extendedQueryTracing = extendedQueryTracing;
    _dbmsCounterThresholdMs = dbmsCounterThresholdMs;
    _diffDbmsCounters = diffDbmsCounters;

    _minElapsedTime = minElapsedTime;
    _stack = new Stack<>();
    // Must run after _clock and _stack are set because push reads both; as the first push it
    // records _firstPushTime, gets offset 0 and, with an empty stack, a null parent.
    _entryPointFrame = push( entryPoint );
  }

  //--------------------------------------------------------------------------
  // ProfilerFrame interface
  //--------------------------------------------------------------------------

  @Override
  public CaptureTimeProfilerFrame getEntryPointFrame()
  {
    return _entryPointFrame;
  }

  @Override
  public String getEntryPointName()
  {
    // The frame's getPropertyValue calls toString on the stored value, so this throws
    // NullPointerException if "EntryPoint" was never set.
    return getEntryPointFrame().getPropertyValue( "EntryPoint" );
  }

  //--------------------------------------------------------------------------
  // other methods
  //--------------------------------------------------------------------------

  public boolean isHiResTime()
  {
    return _clock == HiResProfilerClock.INSTANCE;
  }

  public ProfilerClock getClock()
  {
    return _clock;
  }

  @SuppressWarnings( "UnusedDeclaration" )
  void setClock( MockProfilerClock clock )
  {
    _clock = clock;
    // Aligns the mock's time with the recorded first push, so later offsets and elapsed times are
    // measured from that start.
    clock.setTime( _firstPushTime );
  }

  public boolean isAllowStackTracing()
  {
    return _allowStackTracing;
  }

  public boolean isQueryOptimizerTracing()
  {
    return _queryOptimizerTracing;
  }

  public boolean isExtendedQueryTracing()
  {
    return _extendedQueryTracing;
  }

  @SuppressWarnings( "unused" )
  public boolean isDbmsCounterCapture()
  {
    return _dbmsCounterThresholdMs > 0;
  }

  public int getDbmsCounterThresholdMs()
  {
    return _dbmsCounterThresholdMs;
  }

  public boolean isDiffDbmsCounters()
  {
    return _diffDbmsCounters;
  }

  public final boolean isEmpty()
  {
    return _stack.isEmpty();
  }

  //--------------------------------------------------------------------------
  // ProfilerStack interface
  //--------------------------------------------------------------------------

  @Override
  public long getStartTime()
  {
    return getFirstPushTime();
  }

  @Override
  public int getTotalElapsedTime()
  {
    // Any open frame means the entry point, which is popped last, is still open, so -1 is
    // returned.
    if( !_stack.isEmpty() ) {
      // asked this live profiler stack while it is not done yet
      return -1;
    }

    assert _entryPointFrame.isClosed();
    return _entryPointFrame.getElapsedTime();
  }


  @Scriptable( ScriptabilityModifier.ALL )
  public int getFrameCount()
  {
    // disabled: counting frames on a live profiler is expensive
    throw new IllegalStateException( "Should not attempt to determine frame count on a live stack because it is an expensive operation" );
  }

  @Scriptable( ScriptabilityModifier.ALL )
  @Override
  public String getStackName()
  {
    // Identity check on the tag; request stacks are named from two entry-frame properties, e.g. "A
    // -> B", and both must be set or getPropertyValue throws.
    if( _entryPointFrame.getTag() == ProfilerTag.REQUEST_TAG ) {
      return _entryPointFrame.getPropertyValue( "FromLocation" ) + " -> " + _entryPointFrame.getPropertyValue( "ToLocation" );
    }
    else {
      return getEntryPointName();
    }
  }

  @Scriptable( ScriptabilityModifier.ALL )
  @Override
  public DbmsReportZipProvider getDbmsReport( ProfilerDataSource profilerDataSource )
  {
    ProfilerFrame entryPointFrame = getEntryPointFrame();
    // Same lookup rule as getEntryPointName: an unset "_DbmsCounters" property throws rather than
    // returning null.
    String counter = entryPointFrame.getPropertyValue( "_DbmsCounters" );
    return ProfilerPageHelper.getDbmsReport( counter, profilerDataSource );
  }

  //--------------------------------------------------------------------------
  // Stack
  //--------------------------------------------------------------------------

  /**
   * @return The minimum amount of time a frame must consume to be captured.
   */
  protected final int getMinimumElapsedTime()
  {
    return _minElapsedTime;
  }

  /**
   * @return The time when the first frame was pushed on this stack.
   */
  public long getFirstPushTime()
  {
    return _firstPushTime;
  }

  public CaptureTimeProfilerFrame push( ProfilerTag tag )
  {
    // Offset example: a first push at time 1000 sets _firstPushTime to 1000 with offset 0; a later
    // push at 1250 gets offset 250, narrowed to int.
    long in = _clock.currentTimeInMillis();
    int offset = 0;
    if( _firstPushTime == -1 ) {
      _firstPushTime = in;
    }
    else {
      offset = (int)(in - _firstPushTime);
    }

    return push( tag, offset );
  }

  private CaptureTimeProfilerFrame push( ProfilerTag tag, int offset )
  {
    // Peeking before pushing makes the current top the new frame's parent, so parent links mirror
    // the stack order.
    CaptureTimeProfilerFrame frame = new CaptureTimeProfilerFrame( tag, peek(), offset );
    _stack.push( frame );
    return frame;
  }

  public final CaptureTimeProfilerFrame peek()
  {
    if( _stack.isEmpty() ) {
      return null;
    }
    return _stack.peek();
  }

  private boolean keepFrameAfterPop( CaptureTimeProfilerFrame frame )
  {
    // only keep frames that are at or above our minimum frame elapsed time
    int elapsedTime = frame.getElapsedTime();
    return elapsedTime >= _minElapsedTime;

  }

  /**
   * Walks parent links from the top, counting frames up to and including frameToPop, then pops
   * that many. With root, A, B on the stack and frameToPop A, toPop is 2: B is popped with a
   * warning, then A. If the frame is absent, nothing is popped and false is returned.
   */
  public final boolean pop( CaptureTimeProfilerFrame frameToPop )
  {
    // pop until we find the match
    CaptureTimeProfilerFrame topFrame = peek();
    int toPop = 0;
    for( ; topFrame != null; topFrame = topFrame.getParent() ) {
      toPop++;
      if( topFrame == frameToPop ) {
        break;
      }
    }

    // A null topFrame means the walk ran past the root without a match.
    if( topFrame != null ) {
      // frame found, pop till we get there
      for( int i = 0; i < toPop; i++ ) {
        CaptureTimeProfilerFrame profilerFrame = pop();
        if( i < (toPop - 1) ) {
          // we popped something else that was on the stack, log it to notify the user
          LoggerCategory.PROFILER.warn( "Popping unexpected frame (" + profilerFrame.getTag().getName() + ") while popping " + frameToPop.getTag().getName() );
        }
      }
      return true;
    }
    else {
      // frame was to be popped was not found on our current stack
      LoggerCategory.PROFILER.warn( "Did not find frame to pop: " + frameToPop.getTag().getName() );
      return false;
    }
  }

  private CaptureTimeProfilerFrame pop()
  {
    assert _stack.peek() != null;
    long out = _clock.currentTimeInMillis();
    // The pushed frame's start was _firstPushTime plus its offset, so this is now minus that
    // start: pushed at offset 250 (time 1250) and popped at 1400 gives 150.
    int elapsed = (int)(out - _firstPushTime - _stack.peek().getOffset());
    if( elapsed < 0 ) {
      // never report a negative elapsed time
      elapsed = 0;
    }


    return pop( elapsed );
  }

  private CaptureTimeProfilerFrame pop( int elapsed )
  {
    // Setting the elapsed time is what marks the frame closed.
    CaptureTimeProfilerFrame last = _stack.pop();
    last.setElapsedTime( elapsed );

    // A frame below the minimum is not stored, and its parent's child count is decremented; its
    // time is still added to the parent's children time below, so the parent's frame time excludes
    // it.
    if( keepFrameAfterPop( last ) ) {
      _backingStore.write( last );
    }
    else if( last.getParent() != null ) {
      // only tell the parent to remove the child if we're not popping off the root
      last.getParent().dropChild( last );
    }

    // Popping the entry point empties the stack and closes the backing store.
    if( _stack.isEmpty() ) {
      // no more frames on the stack, we're done
      _backingStore.close();
    }
    else {
      CaptureTimeProfilerFrame parent = _stack.peek();
      // Also counts one child; the parent's frame time is later its own elapsed time minus this
      // accumulated sum.
      parent.addChildrenElapsedTime( elapsed );
    }

    return last;
  }

  public StoredProfilerStack retrieveProfilerStack()
  {
    // Shares this stack's backing store; the spawned set is passed as a read-only view, not a
    // copy.
    StoredProfilerStack storedProfilerStack = new StoredProfilerStack( _backingStore );
    if( _spawnedStacks == null ) {
      storedProfilerStack.setSpawnedStacks( Collections.<StoredProfilerStack>emptySet() );
    }
    else {
      storedProfilerStack.setSpawnedStacks( Collections.unmodifiableSet( _spawnedStacks ) );
    }
    return storedProfilerStack;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public void write( PrintWriter writer )
  {
    throw new IllegalStateException( "Cannot serialize a runtime stack" );
  }

  @Override
  public Set<? extends ProfilerStack> getSpawnedStacks()
  {
    // Spawned stacks are only exposed through retrieveProfilerStack.
    throw new IllegalStateException( "We are still capturing profiler data" );
  }

  public void addSpawnedStack( StoredProfilerStack stack )
  {
    try {
      _lock.lock();
      if( _spawnedStacks == null ) {
        _spawnedStacks = new HashSet<>();
      }
      _spawnedStacks.add( stack );
    }
    finally {
      _lock.unlock();
    }
  }
}
