/*
 * Caches iterator widget settings by page class name and render id, so that sort, group and filter
 * choices carry over between visits. As a weakly held type-system listener, it clears every entry
 * when the type system refreshes. It stores settings only when their checksum still matches the
 * current refresh checksum.
 */
package com.elnovio.pl.web.iterator.settings;

import com.elnovio.pl.web.iterator.IteratorWidget;

import gw.lang.reflect.AbstractTypeSystemListener;
import gw.lang.reflect.RefreshRequest;
import gw.lang.reflect.TypeSystem;

import java.util.HashMap;
import java.util.Map;

public class IteratorWidgetSettingsCache extends AbstractTypeSystemListener
{
  private Map<String, IteratorWidgetSettings> _settingsMap;

  public IteratorWidgetSettingsCache()
  {
    _settingsMap = new HashMap<String, IteratorWidgetSettings>();
    TypeSystem.addTypeLoaderListenerAsWeakRef( this );
  }

  public void refreshedTypes( RefreshRequest req )
  {}

  public void refreshed()
  {
    _settingsMap.clear();
  }

  public IteratorWidgetSettings getOrCreateSettings( IteratorWidget iterator )
  {
    String longId = getLongIteratorWidgetId( iterator );
    assert longId != null;
    // Paging is rebuilt from the widget's current page size on every call, and cached paging is
    // never reused.
    Paging paging = new Paging( iterator.getPageSize() );
    IteratorWidgetSettings settings = _settingsMap.get( longId );
    if( settings != null )
    {
      // If the location does not restore the cached object, a copy with fresh paging is returned,
      // so later edits leave the cached entry alone until storeSettings runs.
      if (!iterator.getLocation().restoreIteratorSettings( settings )) {
        settings = new IteratorWidgetSettings( settings, paging );
      } else {
        settings.setRetainedStateOfLastVisit();
      }
    } else {
      settings = new IteratorWidgetSettings( paging );
    }
    return settings;
  }

  public void storeSettings( IteratorWidget iterator, IteratorWidgetSettings settings )
  {
    String longId = getLongIteratorWidgetId( iterator );
    assert longId != null;
    // Can be added if the type-system didn't refresh during the request
    // If not, the sort may rely on types which are no longer present or valid
    if( settings.getTypeSystemChecksum() == TypeSystem.getRefreshChecksum() )
    {
      _settingsMap.put( longId, settings );
    }
  }

  private static String getLongIteratorWidgetId( IteratorWidget iterator )
  {
    return iterator.getConfig().getRoot().getClassName() + '|' + iterator.getRenderId();
  }

}
