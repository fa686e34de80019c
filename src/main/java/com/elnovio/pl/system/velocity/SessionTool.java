package com.elnovio.pl.system.velocity;

/**
 * Class objects that implement this interface can store and retrieve session-level variables in global Velocity context.
 */
public interface SessionTool
{
  /**
   * Values live in the session-level map of the global Velocity context, not per template.
   */
  public void addToTempMap(Object key, Object value);

  public Object getFromTempMap(Object key);
}
