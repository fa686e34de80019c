/*
 * Wraps lists, arrays, maps and sets in Commons Collections unmodifiable decorators, and casts the
 * results to the concrete decorator types.
 */
package com.elnovio.commons.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.list.UnmodifiableList;
import org.apache.commons.collections.map.UnmodifiableMap;
import org.apache.commons.collections.set.UnmodifiableSet;

public class UnmodifiableUtil
{
  public static UnmodifiableList list(List list)
  {
    return (UnmodifiableList) UnmodifiableList.decorate(list);
  }

  public static UnmodifiableList list(Object[] array)
  {
    // Arrays.asList is a view of the array, so later writes to the array still show through the
    // returned list.
    return (UnmodifiableList) UnmodifiableList.decorate(Arrays.asList(array));
  }

  public static UnmodifiableMap map(Map map)
  {
    return (UnmodifiableMap) UnmodifiableMap.decorate(map);
  }

  public static UnmodifiableSet set(Set set)
  {
    return (UnmodifiableSet) UnmodifiableSet.decorate(set);
  }
}
