/*
 * Profiler frames of this kind record their tag, parent and offset, their own elapsed time, and
 * the total elapsed time and count of child frames reported to them. A negative elapsed time marks
 * the frame as still open. Once a time is set, getFrameTime subtracts the children's time from it.
 * String properties and integer counters share one map, and close hands the frame to the static
 * pop of gw.api.profiler.Profiler.
 */
package com.elnovio.commons.profiler;

import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.util.ArgCheck;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CaptureTimeProfilerFrame implements Serializable, ProfilerFrameInternal
{
  private final ProfilerTag _tag;
  private final CaptureTimeProfilerFrame _parent;
  private final int _offset;
  private int _childrenElapsedTime;
  private int _numChildren;
  private int _elapsed;
  private final Map<String, Object> _properties = new HashMap<String, Object>();

  public CaptureTimeProfilerFrame( final ProfilerTag tag, final CaptureTimeProfilerFrame parent, final int offset )
  {
    ArgCheck.nonNull( tag, "tag" );

    _tag = tag;
    _parent = parent;
    _offset = offset;
    // -1 marks the frame as open; isClosed turns true only after setElapsedTime is given zero or
    // more.
    _elapsed = -1;
    _childrenElapsedTime = 0;
    _numChildren = 0;
  }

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

  public void setElapsedTime( final int elapsed )
  {
    _elapsed = elapsed;
  }

  public boolean isClosed()
  {
    return _elapsed >= 0;
  }

  public int getFrameTime()
  {
    if( isClosed() )
    {
      // Self time excludes children, e.g. elapsed 50 with children totalling 30 gives 20.
      return getElapsedTime() - _childrenElapsedTime;
    }
    else
    {
      return -1;
    }
  }

  public int getChildrenElapsedTime()
  {
    return _childrenElapsedTime;
  }

  public void addChildrenElapsedTime( final int elapsed )
  {
    // Each call reports one child, adding its elapsed time and one to the count; dropChild lowers
    // only the count.
    _childrenElapsedTime += elapsed;
    _numChildren++;
  }

  public int getNumChildren()
  {
    return _numChildren;
  }

  public void dropChild( final ProfilerFrame child )
  {
    _numChildren--;
  }

  public List<ProfilerFrame> getChildren()
  {
    // Children themselves are never stored, only their count and summed time, so this always
    // throws.
    throw new IllegalStateException( "Children of a profiler frame is not available at runtime" );
  }

  public CaptureTimeProfilerFrame getParent()
  {
    return _parent;
  }

  public String getPath()
  {
    // Tag names from the root down are joined by dots, e.g. root "a" with child "b" gives "a.b".
    return ( _parent == null ? "" : _parent.getPath() + "." ) + _tag.getName();
  }

  public int getDepth()
  {
    int depth = 0;
    CaptureTimeProfilerFrame parent;
    // Counts ancestors only, so a frame without a parent has depth 0.
    for( parent = getParent(); parent != null; parent = parent.getParent() )
    {
      depth++;
    }
    return depth;
  }

  public void setProperty( final String name )
  {
    // A property set without a value is stored as an empty string.
    _properties.put( name, "" );
  }

  public void setPropertyValue( final String name, final CharSequence value )
  {
    _properties.put( name, value );
  }

  public boolean hasProperty( final String name )
  {
    return _properties != null && _properties.containsKey( name );
  }

  public String getPropertyValue( final String property )
  {
    // A name that was never set makes toString run on null and throw NullPointerException; a
    // counter comes back as its number's text.
    return _properties.get( property ).toString();
  }

  public Map<String, Object> getPropertiesAndCounters()
  {
    return Collections.unmodifiableMap( _properties );
  }

  public void setCounterValue( final String name, final int value )
  {
    // Shares the map with properties, so this replaces any property of the same name.
    _properties.put( name, value );
  }

  /**
   * Returns the value before the increment: a missing counter reads 0, is stored as 1 and 0 is
   * returned.
   */
  public int incrementCounter( final String name )
  {
    int i = getCounterValue( name );

    setCounterValue( name, i + 1 );

    return i;
  }

  public boolean hasCounter( final String name )
  {
    return hasProperty( name ) && _properties.get( name ) instanceof Integer;
  }

  public int getCounterValue( final String name )
  {
    final Object value = _properties.get( name );

    // A name that is absent reads as a zero counter, but a name holding a string property throws.
    if( value == null )
    {
      return 0;
    }

    if( !( value instanceof Integer ) )
    {
      throw new IllegalStateException( "Not a counter: " + name );
    }

    return ( Integer ) value;
  }

  public String toString()
  {
    return _tag.getName();
  }

  public void write( CheckedPrintWriter writer )
  {
    ProfilerSerializerHelper.write( writer, this );
  }

  /**
   * Closes this frame.
   */
  public void close()
  {
    gw.api.profiler.Profiler.pop( this );
  }
}
