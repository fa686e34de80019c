/*
 * Stores and reads arbitrary key-value pairs in two maps: temporary and session.
 */
package gw.pl.messaging;

public interface SessionTool
{
  public void addToTempMap(Object key, Object value);

  public Object getFromTempMap(Object key);

  public void addToSessionMap(Object key, Object value);

  public Object getFromSessionMap(Object key);
}
