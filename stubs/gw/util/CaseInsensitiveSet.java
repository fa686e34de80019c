// Stand-in for the scripting-language runtime's gw.util.CaseInsensitiveSet (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

/**
 * A set whose CharSequence members match regardless of case; the spelling first added is kept.
 */
public class CaseInsensitiveSet<E> extends AbstractSet<E> implements Serializable {

  private final CaseInsensitiveHashMap<E, Boolean> _map;

  public CaseInsensitiveSet() {
    _map = new CaseInsensitiveHashMap<E, Boolean>();
  }

  public CaseInsensitiveSet(int initialCapacity) {
    _map = new CaseInsensitiveHashMap<E, Boolean>(initialCapacity);
  }

  public CaseInsensitiveSet(Collection<? extends E> members) {
    this(Math.max(16, members.size() * 2));
    addAll(members);
  }

  @Override
  public boolean add(E e) {
    if (_map.containsKey(e)) {
      return false;
    }
    _map.put(e, Boolean.TRUE);
    return true;
  }

  @Override
  public boolean contains(Object o) {
    return _map.containsKey(o);
  }

  @Override
  public boolean remove(Object o) {
    return _map.remove(o) != null;
  }

  @Override
  public void clear() {
    _map.clear();
  }

  @Override
  public Iterator<E> iterator() {
    return _map.keySet().iterator();
  }

  @Override
  public int size() {
    return _map.size();
  }
}
