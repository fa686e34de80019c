/*
 * Interns objects: get returns the first stored instance equal to its argument, so equal values
 * share one object while something still holds it.
 */
package com.elnovio.commons.profiler;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class ProfilerPropertyMap {
  private static final Map<Object, Object> properties = new WeakHashMap<Object, Object>();

  @SuppressWarnings("unchecked")
  public static <T> T get( T property ) {
    WeakReference<T> propertyRef = (WeakReference<T>) properties.get( property );
    T propertyFromMap = propertyRef == null ? null : propertyRef.get();
    if ( propertyFromMap == null ) {
      // The value is a WeakReference because a strong value pointing to its own key would keep the
      // WeakHashMap entry alive.
      properties.put( property, new WeakReference<T>( property ) );
      return property;
    } else {
      return propertyFromMap;
    }
  }
}
