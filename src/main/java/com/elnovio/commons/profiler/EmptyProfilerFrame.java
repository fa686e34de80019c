/*
 * Stands in as a do-nothing profiler frame: queries return fixed neutral values (-1 for times, 0
 * for counts, empty collections, null strings, false for has-checks, true for isClosed). Setters
 * and counter updates change nothing. write throws. The shared default instance has a null tag,
 * and getParent returns that shared instance rather than null.
 */
package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A default empty profiler frame, to use as a place holder to avoid having to do null checks everywhere upstream
 */
public final class EmptyProfilerFrame implements ProfilerFrame
{

  /**
   * Built with a null tag, so getTag on this instance returns null.
   */
  public static final EmptyProfilerFrame DEFAULT_EMPTY_PROFILER_FRAME = new EmptyProfilerFrame(null);

  public final ProfilerTag _tag;


  EmptyProfilerFrame( ProfilerTag tag )
  {
    _tag = tag;
  }

  //--------------------------------------------------------------------------
  // ProfilerFrame interface
  //--------------------------------------------------------------------------

  @Override
  public ProfilerTag getTag()
  {
    return _tag;
  }

  public int getChildrenElapsedTime()
  {
    return -1;
  }

  public int getNumChildren()
  {
    return 0;
  }

  @Override
  public List<ProfilerFrame> getChildren()
  {
    return Collections.emptyList();
  }

  @Override
  public Map<String, Object> getPropertiesAndCounters()
  {
    // Returns an empty map, not null.
    return Collections.emptyMap();
  }

  @Override
  @Scriptable( ScriptabilityModifier.ALL )
  public void setProperty( String name )
  {

  }

  public int getCounterValue( String name )
  {
    return 0;
  }

  public int getElapsedTime()
  {
    return -1;
  }

  public int getFrameTime()
  {
    return -1;
  }

  public int getOffset()
  {
    return -1;
  }
  public ProfilerFrame getParent()
  {
    // Returns the shared default instance for every empty frame, including the default itself.
    return DEFAULT_EMPTY_PROFILER_FRAME;
  }


  public String getPath()
  {
    return null;
  }

  public String getPropertyValue( String name )
  {
    return null;
  }


  public boolean hasCounter( String name )
  {
    return false;
  }

  public boolean hasProperty( String name )
  {
    return false;
  }

  public void setPropertyValue( String name, CharSequence value )
  {
  }

  @Override
  public int incrementCounter( String name )
  {
    // Returns 0 and stores nothing, so repeated increments keep returning 0.
    return 0;
  }

  @Override
  public void setCounterValue( String name, int value )
  {

  }

  public boolean isClosed()
  {
    // Reports closed even though all time getters return -1.
    return true;
  }

  public void close()
  {
    // Already closed; there is nothing to end.
  }

  public void write( PrintWriter writer )
  {
    // Throws IllegalStateException on every call, unlike the other members, which silently return
    // neutral values.
    throw new IllegalStateException( "Should not be serializing the empty frame" );
  }

}
