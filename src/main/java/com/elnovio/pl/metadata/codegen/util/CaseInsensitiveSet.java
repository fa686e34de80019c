package com.elnovio.pl.metadata.codegen.util;

/**
 * A String set that compares elements without case sensitiveness.
 * The case of inserted elements is preserved.
 */
public class CaseInsensitiveSet {

  private static final Object SENTINEL = new Object();

  private final CaseInsensitiveMap<Object> _map = new CaseInsensitiveMap<Object>();

  public boolean add(String element) {
    // SENTINEL is never null, so a null previous value means the element was absent.
    return _map.put(element, SENTINEL) == null;
  }

  public boolean remove(String element) {
    return _map.remove(element) != null;
  }

  @Override
  public String toString() {
    return _map.keys().toString();
  }
}
