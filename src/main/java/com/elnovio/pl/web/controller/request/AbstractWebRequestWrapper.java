/*
 * Defaults shared by request wrappers: no file items, a no-op resource release, and not in a smoke
 * test. It also keeps a smoke-test marker string and a per-wrapper attribute map.
 */
package com.elnovio.pl.web.controller.request;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

/**
 * Factors out common methods and state of all WebRequestWrappers.
 */
public abstract class AbstractWebRequestWrapper implements WebRequestWrapper
{

  public AbstractWebRequestWrapper()
  {
  }

  public Collection<FileItem> getFileItems()
  {
    // Returns null, not an empty collection, so callers must check for null.
    return null;
  }

  public void freeTemporaryResources()
  {
  }

  public boolean inSmokeTest()
  {
    return false;
  }

  public String getSmokeTestJustStarted()
  {
    return _smokeTestJustStarted;
  }

  public void setSmokeTestJustStarted( String smokeTestJustStarted )
  {
    _smokeTestJustStarted = smokeTestJustStarted;
  }

  public Object getAttribute( String name )
  {
    return _attributes.get( name );
  }

  public void setAttribute( String name, Object value )
  {
    _attributes.put( name, value );
  }

  private String _smokeTestJustStarted = null;
  /**
   * Setting a name again overwrites the earlier value.
   */
  private Map _attributes = new HashMap();

}
