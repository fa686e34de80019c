package com.elnovio.commons.metadata.collections;

import com.google.common.base.Function;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IArrayPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the array as it was read at construction; remove() changes the live array, not this
 * snapshot.
 */
class RelBeanIterator<E> implements Iterator<E>
{
  /**
   * @param arrayContainer The primary bean, the one that contains the array
   *                       property to iterate over.
   * @param arrayProp What array property to use as a backing store.
   * @param relBeanTransformer Transforms each related bean into an element.
   */
  public RelBeanIterator( Bean arrayContainer,
                          IArrayPropertyInfo arrayProp,
                          Function<? super Bean, ? extends E> relBeanTransformer )
  {
    _arrayContainer = arrayContainer;
    _arrayProp = arrayProp;
    _relBeanTransformer = relBeanTransformer;
    // Read once, so beans added later are not visited.
    _relBeans = ( Bean[] )_arrayProp.getAccessor().getValue( _arrayContainer );
  }

  public void remove()
  {
    // Also rejects a second remove(), since the field is cleared after each removal.
    if( _lastReturnedRelBean == null )
    {
      throw new IllegalStateException( "remove() called before next()" );
    }

    InternalMethods.asBeanInternal( _arrayContainer ).removeArrayElement( _arrayProp, _lastReturnedRelBean );

    _lastReturnedRelBean = null;
  }

  public boolean hasNext()
  {
    assert _index >= 0;
    return _index < _relBeans.length;
  }

  public E next()
  {
    assert _index >= 0;
      try {
      _lastReturnedRelBean = _relBeans[ _index++ ];
    }
    catch( ArrayIndexOutOfBoundsException e )
    {
      // Turns running past the end into the exception the Iterator contract requires.
      throw new NoSuchElementException();
    }
    // The transform is applied lazily, once per next() call.
    return _relBeanTransformer.apply( _lastReturnedRelBean );
  }

  private final Bean _arrayContainer;
  private final IArrayPropertyInfo _arrayProp;
  private final Bean[] _relBeans;

  private int _index = 0;
  private Bean _lastReturnedRelBean = null;

  /** A function that transforms Beans into an object of type E. */
  private final Function<? super Bean, ? extends E> _relBeanTransformer;
}
