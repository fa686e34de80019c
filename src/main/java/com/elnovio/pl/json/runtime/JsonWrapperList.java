package com.elnovio.pl.json.runtime;

import gw.api.json.JsonObject;
import gw.api.json.JsonWrapper;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * An implementation of {@link List} that delegates to a list of {@link JsonObject} instances and wraps all input and
 * output instances.
 *
 * @param <T> The type of the wrapped JSON list elements.
 */
public class JsonWrapperList<T extends JsonWrapper> implements List<T> {
  /**
   * The delegate is the only storage. Every read calls _wrapper again, so two reads of one index
   * may not return the same wrapper instance.
   */
  private final List<JsonObject> _delegate;
  private final Function<JsonObject, T> _wrapper;

  /**
   * The delegate is used as given, not copied: changes through either list are visible in the
   * other.
   */
  public JsonWrapperList(@NotNull List<JsonObject> delegate, @NotNull Function<JsonObject, T> wrapper) {
    _delegate = delegate;
    _wrapper = wrapper;
  }

  /**
   * @return Returns the underlying {@link JsonObject} delegate list.
   */
  @NotNull
  public List<JsonObject> getDelegate() {
    return _delegate;
  }

  @Override
  public int size() {
    return _delegate.size();
  }

  @Override
  public boolean isEmpty() {
    return _delegate.isEmpty();
  }

  @Override
  public boolean contains(Object o) {
    return _delegate.contains(unwrap(o));
  }

  @NotNull
  @Override
  public Iterator<T> iterator() {
    return new Itr();
  }

  @NotNull
  @Override
  public Object[] toArray() {
    // The array component type is taken from the class the wrapper function produces
    Class<? extends JsonWrapper> componentType = _wrapper.apply(new JsonObject()).getClass();
    // The wrapper function must accept an empty JsonObject, since it is applied to one just to
    // learn the array's class.
    return toArray((Object[])Array.newInstance(componentType, size()));
  }

  @NotNull
  @Override
  public <T1> T1[] toArray(T1[] a) {
    int size = size();
    // This follows the List.toArray contract. If a is too short, a new array of its component type
    // is created; otherwise a is filled in place.
    if (a.length < size) {
      a = (T1[])Array.newInstance(a.getClass().getComponentType(), size);
    }
    for (int i = 0; i < size(); i++) {
      a[i] = (T1)get(i);
    }

    // For a longer array, the slot just past the elements is nulled. For example, size 3 into
    // length 5 sets a[3] to null and leaves a[4] as it was.
    if (a.length > size) {
      a[size] = null;
    }

    return a;
  }

  @Override
  public boolean add(T t) {
    return _delegate.add(unwrap(t));
  }

  @Override
  public boolean remove(Object o) {
    return _delegate.remove(unwrap(o));
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    return _delegate.containsAll(unwrapCollection(c));
  }

  @Override
  public boolean addAll(Collection<? extends T> c) {
    return _delegate.addAll(unwrapCollection(c));
  }

  @Override
  public boolean addAll(int index, Collection<? extends T> c) {
    return _delegate.addAll(index, unwrapCollection(c));
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    return _delegate.removeAll(unwrapCollection(c));
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    return _delegate.retainAll(unwrapCollection(c));
  }

  @Override
  public void clear() {
    _delegate.clear();
  }

  @Override
  public T get(int index) {
    return wrap(_delegate.get(index));
  }

  @Override
  public T set(int index, T element) {
    return wrap(_delegate.set(index, unwrap(element)));
  }

  @Override
  public void add(int index, T element) {
    _delegate.add(index, unwrap(element));
  }

  @Override
  public T remove(int index) {
    return wrap(_delegate.remove(index));
  }

  @Override
  public int indexOf(Object o) {
    return _delegate.indexOf(unwrap(o));
  }

  @Override
  public int lastIndexOf(Object o) {
    return _delegate.lastIndexOf(unwrap(o));
  }

  @NotNull
  @Override
  public ListIterator<T> listIterator() {
    return new ListItr();
  }

  @NotNull
  @Override
  public ListIterator<T> listIterator(int index) {
    return new ListItr(index);
  }

  @NotNull
  @Override
  public List<T> subList(int fromIndex, int toIndex) {
    // The sublist is a view over the delegate's subList with the same wrapper, so structural
    // changes pass through to this list.
    return new JsonWrapperList<>(_delegate.subList(fromIndex, toIndex), _wrapper);
  }

  private Collection<JsonObject> unwrapCollection(Collection<?> c) {
    // Arguments are unwrapped into a new list before the delegate sees them.
    return c.stream().map(this::unwrap).collect(Collectors.toList());
  }

  private JsonObject unwrap(Object o) {
    // Null passes through. Any other argument that is not a JsonWrapper throws ClassCastException,
    // including in contains, indexOf and remove.
    return (o == null) ? null : ((JsonWrapper)o).unwrap();
  }

  private T wrap(Object o) {
    // Null elements in the delegate are read back as null and never passed to the wrapper
    // function.
    return (o == null) ? null : _wrapper.apply((JsonObject)o);
  }

  private class Itr implements Iterator<T> {
    private Iterator<JsonObject> _delegateIterator;

    public Itr() {
      _delegateIterator = _delegate.iterator();
    }

    @Override
    public boolean hasNext() {
      return _delegateIterator.hasNext();
    }

    @Override
    public T next() {
      JsonObject next = _delegateIterator.next();
      return (next == null) ? null : _wrapper.apply(next);
    }

    @Override
    public void remove() {
      _delegateIterator.remove();
    }
  }

  private class ListItr implements ListIterator<T>  {
    private ListIterator<JsonObject> _delegateIterator;

    public ListItr() {
      _delegateIterator = _delegate.listIterator();
    }

    public ListItr(int index) {
      _delegateIterator = _delegate.listIterator(index);
    }

    @Override
    public boolean hasNext() {
      return _delegateIterator.hasNext();
    }

    @Override
    public T next() {
      return wrap(_delegateIterator.next());
    }

    @Override
    public boolean hasPrevious() {
      return _delegateIterator.hasPrevious();
    }

    @Override
    public T previous() {
      return wrap(_delegateIterator.previous());
    }

    @Override
    public int nextIndex() {
      return _delegateIterator.nextIndex();
    }

    @Override
    public int previousIndex() {
      return _delegateIterator.previousIndex();
    }

    @Override
    public void remove() {
      _delegateIterator.remove();
    }

    @Override
    public void set(T t) {
      _delegateIterator.set(unwrap(t));
    }

    @Override
    public void add(T t) {
      _delegateIterator.add(unwrap(t));
    }
  }
}
