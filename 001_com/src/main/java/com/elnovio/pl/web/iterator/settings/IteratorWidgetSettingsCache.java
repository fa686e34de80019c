package com.elnovio.pl.web.iterator.settings;

import com.elnovio.pl.web.iterator.IteratorWidget;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoaderListener;
import gw.lang.reflect.TypeSystem;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-widget settings, keyed by owning type name plus render id, and kept until the type system
 * refreshes.
 */
public class IteratorWidgetSettingsCache implements ITypeLoaderListener {

  public IteratorWidgetSettingsCache() {
    // Registered as a weak reference, so the listener does not by itself keep this cache alive.
    TypeSystem.addTypeLoaderListenerAsWeakRef(this);
  }

  public Runnable createdType(String fullyQualifiedTypeName) {
    return null;
  }

  public void deletedType(String fullyQualifiedTypeName) {
  }

  public void refreshedType(IType type, boolean backedByRefreshedDefinitions) {
  }

  public void refreshed() {
    // we just dump our entire cache
    _settingsMap.clear();
  }

  public IteratorWidgetSettings getOrCreateSettings(IteratorWidget iterator) {

    String longId = getLongIteratorWidgetId(iterator);
    assert longId != null;

    // Paging is always rebuilt from the widget's current page size; only sort and filters carry
    // over.
    Paging paging = new Paging(iterator.getPageSize());
    IteratorWidgetSettings settings = _settingsMap.get(longId);
    if (settings != null) {
      // see if someone else wants to restore its own settings back to the iterator.  If so they can set the
      // restore flag as a signal.
      if (!iterator.getLocation().restoreIteratorSettings(settings)) {
        settings = new IteratorWidgetSettings(settings, paging);
      } else {
        settings.setRetainedStateOfLastVisit();
      }
    } else {
      settings = new IteratorWidgetSettings(paging);
    }
    return settings;
  }

  public void storeSettings(IteratorWidget iterator, IteratorWidgetSettings settings) {
    String longId = getLongIteratorWidgetId(iterator);

    assert longId != null;

    // Settings built against an older type system are not stored.
    if (settings.getTypeSystemChecksum() == TypeSystem.getRefreshChecksum()) {
      // for an iterator states the long id is the current page plus the iterator long render id
      _settingsMap.put(longId, settings);
    }
  }

  private static String getLongIteratorWidgetId(IteratorWidget iterator) {
    return iterator.getConfig().getOwningTypeReference().getName() + '|' + iterator.getRenderId(null);
  }

  /**
   * Maps "pagename|iteratorid" -> IteratorWidgetSettings
   */
  private Map<String, IteratorWidgetSettings> _settingsMap = new HashMap<String, IteratorWidgetSettings>();
}
