package com.elnovio.commons.profiler;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.util.ArgCheck;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A profiler frame for when the profiler is active and capturing data. All the data is held in memory.
 */
final class CaptureTimeProfilerFrame implements Serializable, ProfilerFrame
{

  private final ProfilerTag _tag;
  private final CaptureTimeProfilerFrame _parent;
  /**
   * Milliseconds since the owning stack's first push, so the entry frame has offset 0.
   */
  private final int _offset;
  private int _childrenElapsedTime;
  private int _numChildren;

  // volatile because other threads may read it.
  private volatile int _elapsed;
  /**
   * Properties and counters of this frame.
   */
  private final Map<String, Object> _properties = new HashMap<>();

  public CaptureTimeProfilerFrame( ProfilerTag tag, CaptureTimeProfilerFrame parent, int offset )
  {
    ArgCheck.nonNull( tag, "tag" );
    _tag = tag;
    _parent = parent;
    _offset = offset;
    // -1 marks the frame as still open; isClosed treats any value of 0 or more as finished.
    _elapsed = -1;
    _childrenElapsedTime = 0;
    _numChildren = 0;
  }

  //--------------------------------------------------------------------------
  // ProfilerFrame interface
  //--------------------------------------------------------------------------

  @Override
  public ProfilerTag getTag()
  {
    return _tag;
  }

  public int getOffset()
  {
    return _offset;
  }

  public int getElapsedTime()
  {
    return _elapsed;
  }

  /**
   * Sets the elapsed time for this frame. This completes this frame by recording how long it took.
   *
   * @param elapsed Time spent on this frame.
   */
  public void setElapsedTime( int elapsed )
  {
    _elapsed = elapsed;
  }

  public boolean isClosed()
  {
    return _elapsed >= 0;
  }

  @Override
  public int getFrameTime()
  {
    if( isClosed() ) {
      // Self time is own elapsed minus the time reported by children, e.g. 50 - 30 = 20.
      int frameTime = getElapsedTime() - _childrenElapsedTime;
      return frameTime;
    }
    return -1;
  }

  public int getChildrenElapsedTime()
  {
    return _childrenElapsedTime;
  }

  /**
   * Adds the value to the children elapsed time of this profile frame and counts one more child.
   * @see #getChildrenElapsedTime()
   * @param elapsed The amount of time to add.
   *
   */
  public void addChildrenElapsedTime( int elapsed )
  {
    _childrenElapsedTime += elapsed;
    _numChildren++;
  }

  public int getNumChildren()
  {
    return _numChildren;

  }

  public void dropChild( ProfilerFrame child )
  {
    // The stack calls this just before addChildrenElapsedTime for a frame below the minimum time.
    // The pair leaves the child count unchanged while the child's time is still added.
    _numChildren--;
  }

  public List<ProfilerFrame> getChildren()
  {
    // Children go to the backing store as they pop and are not kept here.
    throw new IllegalStateException( "Children of a profiler frame is not available at runtime" );
  }

  public CaptureTimeProfilerFrame getParent()
  {
    return _parent;
  }

  public String getPath()
  {
    // Tag names joined by dots from the root down, e.g. root.child.leaf.
    return (_parent == null ? "" : (_parent.getPath() + ".")) + _tag.getName();
  }

  /**
   * @return number of parents up the stack, <code>0</code> if root
   */
  public int getDepth()
  {
    int depth = 0;
    for( CaptureTimeProfilerFrame parent = getParent(); parent != null; parent = parent.getParent() ) {
      depth += 1;
    }
    return depth;
  }

  @Override
  public void setProperty( String name )
  {
    // Flag-style property: present with an empty value.
    _properties.put( name, "" );
  }

  @Override
  public void setPropertyValue( String name, CharSequence value )
  {
    _properties.put( name, value );
  }

  public boolean hasProperty( String name )
  {
    return _properties != null && _properties.containsKey( name );
  }

  public String getPropertyValue( String property )
  {
    // Throws NullPointerException when the property is absent; check hasProperty first.
    return _properties.get( property ).toString();
  }

  public Map<String, Object> getPropertiesAndCounters()
  {
    return Collections.unmodifiableMap( _properties );
  }

  public void setCounterValue( String name, int value )
  {
    // Counters share the property map and are told apart by holding an Integer.
    _properties.put( name, StaticInt.get( value ) );
  }

  @Override
  public int incrementCounter( String name )
  {
    // Returns the value before the increment; an absent counter starts from zero.
    Integer i = getCounterValue( name );
    if( i == null ) {
      i = StaticInt.get( 0 );
    }
    setCounterValue( name, i + 1 );
    return i;
  }

  public boolean hasCounter( String name )
  {
    //noinspection SuspiciousMethodCalls
    return hasProperty( name ) && _properties.get( name ) instanceof Integer;
  }

  public int getCounterValue( String name )
  {
    //noinspection SuspiciousMethodCalls
    Object value = _properties.get( name );
    // A missing name reads as zero; a non-counter property under the same name throws.
    if( value == null ) {
      return 0;
    }
    if( !(value instanceof Integer) ) {
      throw new IllegalStateException( "Not a counter: " + name );
    }
    return (Integer)value;
  }

  public String toString()
  {
    return _tag.getName();
  }

  public FrameCall getCallInfo()
  {
    return new FrameCall( getParent().getTag(), getTag() );
  }

  @Override
  public void write( PrintWriter writer )
  {
    // the runtime frame serializes with the stored representation of the serialization.
    ProfilerSerializerHelper.write( writer, this );
  }
}
