/*
 * Converts a map's keys and values into a new map.
 */
package com.elnovio.pl.system.entity.external;

import java.util.IdentityHashMap;
import java.util.Map;

interface MapConverter {
  Object convertMap(Map map, ArrayCreatingObjectConverter converter, IdentityHashMap<Object, Object> referenceMap);
}
