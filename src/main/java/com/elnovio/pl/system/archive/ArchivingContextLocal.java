/*
 * Holds a per-thread archiving context map. A thread must call newThreadLocal before get,
 * getContext or addContext, or those calls throw IllegalStateException, and clear removes the map.
 */
package com.elnovio.pl.system.archive;

import com.google.common.base.Preconditions;

import gw.api.locale.DisplayKey;

import java.util.HashMap;
import java.util.Map;

public class ArchivingContextLocal {

  private static ThreadLocal<Map<Object, Object>> _threadLocal = new ThreadLocal<>();

  private ArchivingContextLocal() {}

  public static void newThreadLocal() {
    // Any earlier map on this thread is discarded, so leftover entries are not carried over.
    clear();
    _threadLocal.set(new HashMap<>());
  }

  public static void clear() {
    _threadLocal.remove();
  }

  public static Map<Object, Object> get() {
    Map<Object, Object> context = _threadLocal.get();
    if (context != null) {
      return context;
    }
    else {
      throw new IllegalStateException(DisplayKey.get("Java.Archive.ContextMap.DoesNotExist"));
    }
  }

  public static Object getContext(Object key) {
    return get().get(key);
  }

  public static void addContext(Object key, Object value) {
    // Null keys are rejected, while null values are stored as given.
    Preconditions.checkArgument(key != null, "key must be non-null");
    get().put(key, value);
  }
}
