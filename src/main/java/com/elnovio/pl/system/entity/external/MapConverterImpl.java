package com.elnovio.pl.system.entity.external;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts a map to a new one in the same order, converting each key and each value in the same
 * direction as the converter.
 */
class MapConverterImpl implements MapConverter {
  public Object convertMap(Map map, ArrayCreatingObjectConverter converter, IdentityHashMap<Object, Object> referenceMap) {
    if (referenceMap.containsKey(map)) {
      return referenceMap.get(map);
    }
    Map<Object, Object> newMap = new LinkedHashMap<Object, Object>();
    referenceMap.put(map, newMap);
    for (Object o : map.entrySet()) {
      Map.Entry entry = (Map.Entry) o;
      newMap.put(converter.convert(entry.getKey(), null, referenceMap), converter.convert(entry.getValue(), null, referenceMap));
    }
    return newMap;
  }
}
