/*
 * Pairs a caller tag with a callee tag as a value, so two calls between the same tags are equal.
 * equals and hashCode treat a null from tag as an ordinary value but dereference the to tag
 * directly.
 */
package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerTag;

class FrameCall {
  private ProfilerTag _from;
  private ProfilerTag _to;

  public FrameCall( ProfilerTag from, ProfilerTag to ) {
    _from = from;
    _to = to;
  }

  public ProfilerTag getFrom() {
    return _from;
  }

  public ProfilerTag getTo() {
    return _to;
  }

  @Override
  public boolean equals( Object o ) {
    if( this == o ) {
      return true;
    }
    if( o == null || getClass() != o.getClass() ) {
      return false;
    }

    FrameCall call = (FrameCall)o;

    // Null-safe comparison of the from tags: two nulls match, and exactly one null does not.
    if( _from != null ? !_from.equals( call._from ) : call._from != null ) {
      return false;
    }
    if( !_to.equals( call._to ) ) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = _from != null ? _from.hashCode() : 0;
    // Combines the two tag hashes, using 0 for a null from tag, consistently with equals.
    result = 31 * result + _to.hashCode();
    return result;
  }
}
