package com.elnovio.commons.profiler;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

/**
 * A list kept in fixed-size pages instead of one array, so that a frame with very many children
 * never needs one large block of memory, and growing it never copies the elements already added.
 * Elements are only added at the end; null elements are allowed.
 */
class ArrayOfPagesList<E> extends AbstractList<E> implements RandomAccess
{
  private static final int PAGE_SIZE = 1024;

  private final List<Object[]> _pages;
  private int _size = 0;

  public ArrayOfPagesList()
  {
    _pages = new ArrayList<>();
  }

  /**
   * Makes room in the page list for {@code expectedSize} elements; the pages themselves are made as
   * elements are added.
   */
  public ArrayOfPagesList(int expectedSize)
  {
    _pages = new ArrayList<>((expectedSize + PAGE_SIZE - 1) / PAGE_SIZE);
  }

  @Override
  @SuppressWarnings("unchecked")
  public E get(int index)
  {
    checkIndex(index);
    return (E) _pages.get(index / PAGE_SIZE)[index % PAGE_SIZE];
  }

  @Override
  @SuppressWarnings("unchecked")
  public E set(int index, E element)
  {
    checkIndex(index);
    Object[] page = _pages.get(index / PAGE_SIZE);
    E previous = (E) page[index % PAGE_SIZE];
    page[index % PAGE_SIZE] = element;
    return previous;
  }

  @Override
  public boolean add(E element)
  {
    if (_size % PAGE_SIZE == 0)
    {
      _pages.add(new Object[PAGE_SIZE]);
    }
    _pages.get(_size / PAGE_SIZE)[_size % PAGE_SIZE] = element;
    _size++;
    modCount++;
    return true;
  }

  @Override
  public int size()
  {
    return _size;
  }

  private void checkIndex(int index)
  {
    if (index < 0 || index >= _size)
    {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + _size);
    }
  }
}
