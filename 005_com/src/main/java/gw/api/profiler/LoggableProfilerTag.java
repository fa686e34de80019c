/*
 * A profiler tag that can also be logged as an element: its identifier pairs the profiler-tag
 * element type with the tag's name, and it returns the slf4j Marker given at construction.
 */
package gw.api.profiler;

import gw.api.intentionallogging.ILElement;
import gw.api.intentionallogging.ILElementIdentifier;

import org.slf4j.Marker;

import typekey.ILElementType;

public final class LoggableProfilerTag extends ProfilerTag implements ILElement {

  private final Marker marker;

  public LoggableProfilerTag(String name, Marker marker) {
    super(name);
    this.marker = marker;
  }

  /**
   * Package-private constructor that also assigns the tag's category.
   */
  LoggableProfilerTag(String name, ProfilerCategory category, Marker marker) {
    super(name, category);
    this.marker = marker;
  }

  @Override
  public ILElementIdentifier getIdentifier() {
    return ILElementIdentifier.of(ILElementType.TC_PROFILERTAG, getName());
  }

  @Override
  public Marker getMarker() {
    return marker;
  }
  
}
