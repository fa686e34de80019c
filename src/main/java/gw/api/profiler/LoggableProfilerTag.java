/*
 * A profiler tag that also carries an SLF4J marker, which defaults to the marker named after the
 * tag, with category Other unless the package-private constructor is used.
 */
package gw.api.profiler;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public final class LoggableProfilerTag extends ProfilerTag{
  private final Marker _marker;

  public LoggableProfilerTag(String name){
    // MarkerFactory returns the same marker for the same name, so tags with equal names share one
    // marker.
    this(name , MarkerFactory.getMarker(name));
  }
  public LoggableProfilerTag(String name, Marker marker) {
    this(name, ProfilerCategory.Other, marker);
  }

  LoggableProfilerTag(String name, ProfilerCategory profilerCategory, Marker marker) {
    super(name, profilerCategory);
    _marker = marker;
  }

  public Marker getMarker() {
    return _marker;
  }
}
