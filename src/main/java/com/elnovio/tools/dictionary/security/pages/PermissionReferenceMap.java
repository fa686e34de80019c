/*
 * Groups permission references by their target, with permission keys in one multimap and system
 * permission types in another; the overloaded addReference picks the map by argument type. The
 * lists allow repeats, so one key may hold several references, even equal ones. The sorted getters
 * return new lists ordered by reference first and key second, and they leave the stored maps
 * untouched.
 */
package com.elnovio.tools.dictionary.security.pages;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Ordering;
import com.elnovio.pl.system.security.PermissionKey;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

import typekey.SystemPermissionType;

public class PermissionReferenceMap<T extends PermissionReference> {
  private final ListMultimap<PermissionKey, T> _byKey = ArrayListMultimap.create();
  private final ListMultimap<SystemPermissionType, T> _byType = ArrayListMultimap.create();

  private final Comparator<Map.Entry<PermissionKey, T>> KEY_COMPARATOR = new Comparator<Map.Entry<PermissionKey, T>>() {
    @Override
    public int compare(Map.Entry<PermissionKey, T> o1, Map.Entry<PermissionKey, T> o2) {
      // Ordering on the reference first groups entries that share an equal reference together, and
      // keys then order within each group.
      return ComparisonChain.start()
          .compare(o1.getValue(), o2.getValue())
          .compare(o1.getKey(), o2.getKey())
          .result();
    }
  };

  private final Comparator<Map.Entry<SystemPermissionType, T>> SYSTEM_COMPARATOR = new Comparator<Map.Entry<SystemPermissionType, T>>() {
    @Override
    public int compare(Map.Entry<SystemPermissionType, T> o1, Map.Entry<SystemPermissionType, T> o2) {

      // Applies the same ordering as KEY_COMPARATOR to the system permission entries.
      return ComparisonChain.start()
          .compare(o1.getValue(), o2.getValue())
          .compare(o1.getKey(), o2.getKey())
          .result();
    }
  };

  public Collection<Map.Entry<PermissionKey, T>> getSortedKeyReferences() {
    return Ordering.from(KEY_COMPARATOR).sortedCopy(_byKey.entries());
  }

  public Collection<Map.Entry<SystemPermissionType, T>> getSortedSystemReferences() {
    return Ordering.from(SYSTEM_COMPARATOR).sortedCopy(_byType.entries());
  }

  public void addReference(PermissionKey key, T reference) {
    _byKey.put(key, reference);
  }

  public void addReference(SystemPermissionType type, T reference) {
    _byType.put(type, reference);
  }
}
