package com.elnovio.commons.metadata.collections;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.util.ArgCheck;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.java.IJavaType;

import java.util.AbstractSequentialList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import org.apache.commons.collections.CollectionUtils;

/**
 * A List backed by an entity array, ordered by an Integer order property
 * of the elements.
 * <p/>
 * Iterators work on a snapshot of the ordered elements taken when the
 * iterator is created.
 * <p/>
 * This list does not allow null elements.
 */
public class BeanArrayList<E extends Bean> extends AbstractSequentialList<E>
{
  /**
   * @param primaryBean The primary bean, the one that contains the array
   *                    property to use for backing the list.
   * @param arrayProp What array property to use as a backing store.
   * @param orderProp The ordering Integer column in the element entity. If
   * the element entity is persistent, orderProp must not allow null.
   */
  public BeanArrayList( Bean primaryBean, IArrayPropertyInfo arrayProp, IColumnPropertyInfo orderProp )
  {
    // Both the order property and the element type come from metadata, so they are checked against
    // each other before any element is read.
    IEntityType elementType = arrayProp.getComponentEntityType();

    // The order property must be declared on the element entity or a supertype, or reading it from
    // an element cannot succeed.
    if( !orderProp.getOwnersType().isAssignableFrom( elementType ) )
    {
      throw new IllegalArgumentException( "Order property " + orderProp + " does not exist on entity " + elementType );
    }
    if( !IJavaType.INTEGER.isAssignableFrom( orderProp.getFeatureType() ) )
    {
      throw new IllegalArgumentException( "Order property must be of type integer. " +
                                          "The type of property " + orderProp + " is " + orderProp.getFeatureType() );
    }
    // getOrder unboxes the value to int, so a null order value would throw NullPointerException
    // while sorting.
    if( elementType.isPersistent() && orderProp.allowNullValue() )
    {
      throw new IllegalArgumentException( "Order property " + orderProp + " allows nulls, " +
                                          "but " + BeanArrayList.class + " does not allow null keys" );
    }

    _primaryBean = primaryBean;
    _arrayProp = arrayProp;
    _orderProp = orderProp;
    // Uses explicit comparisons instead of index1 - index2, which could overflow; for example,
    // Integer.MIN_VALUE - 1 wraps to a positive number.
    _elementComparator = new Comparator<Bean>()
    {
      public int compare( Bean o1, Bean o2 )
      {
        int index1 = getOrder( o1 );
        int index2 = getOrder( o2 );
        return index1 < index2 ? -1 : ( index1 == index2 ? 0 : 1 );
      }
    };
  }

  @Override
  public ListIterator<E> listIterator( int index )
  {
    return new BeanArrayListIterator( index );
  }

  @Override
  public int size()
  {
    return getElements().length;
  }

  /**
   * Moves the object at <tt>fromIndex</tt> to <tt>toIndex</tt>, shifting all
   * intermediate elements by one.
   *
   * @param fromIndex index of the element to move.
   * @param toIndex index to move the element to.
   */
  public void move( int fromIndex, int toIndex )
  {
    // Arrays.asList gives a fixed-size RandomAccess view, which setOrderValues requires, and
    // rotating a subList writes through to it.
    List<E> orderedElements = Arrays.asList( getOrderedElements() );
    // Example with [A,B,C,D]: move(1,3) rotates [B,C,D] left to give [A,C,D,B]; move(3,1) rotates
    // it right to give [A,D,B,C].
    if( fromIndex <= toIndex )
    {
      // subList's end index is exclusive, hence the +1; an index outside 0..size-1 throws
      // IndexOutOfBoundsException here.
      Collections.rotate( orderedElements.subList( fromIndex, toIndex + 1 ), -1 );
    }
    else
    {
      Collections.rotate( orderedElements.subList( toIndex, fromIndex + 1 ), 1 );
    }
    // Only order values change; the array membership is left as it is.
    setOrderValues( orderedElements );
  }

  private E[] getElements()
  {
    return ( E[] )_arrayProp.getAccessor().getValue( _primaryBean );
  }

  private E[] getOrderedElements()
  {
    E[] elements = getElements();
    // Sorts the returned array in place. Arrays.sort on objects is stable, so elements with equal
    // order values keep their array order.
    Arrays.sort( elements, _elementComparator );
    return elements;
  }

  private void addElement( Bean element )
  {
    _primaryBean.addArrayElement( _arrayProp, element );
  }

  private void removeElement( Bean element )
  {
    _primaryBean.removeArrayElement( _arrayProp, element );
  }

  private int getOrder( Bean element )
  {
    // Unboxing throws NullPointerException if the element's order value is null.
    return ( Integer )_orderProp.getAccessor().getValue( element );
  }

  /**
   * Sets the <tt>_orderProp</tt> on <tt>element</tt> to <tt>order</tt>.
   *
   * @param element The element whose order to set.
   * @param order The order value to set.
   */
  private void setOrder( Bean element, int order )
  {
    _orderProp.getAccessor().setValue( element, StaticInt.get( order ) );
  }

  private Integer getOriginalOrder( Bean element )
  {
    return ( Integer )element.getOriginalValue( _orderProp );
  }

  /**
   * Ensures that no order values overlap.
   *
   * @param elements List of elements that need their order values adjusted.
   */
  private void setOrderValues( List<E> elements )
  {
    // New elements get the first order value that is not the original order
    // value of any pre-existing element.

    ArgCheck.isAssignable( elements.getClass(), RandomAccess.class, "elements" );

    // Build a set of all *pre-existing* order values
    HashSet<Integer> preExistingOrderValues = new HashSet<Integer>();
    // Pre-existing elements are recorded by their original order value, not their current one.
    for( E element : elements )
    {
      if( !( ( KeyableBean )element ).isNew() )
      {
        preExistingOrderValues.add( getOriginalOrder( element ) );
      }
    }

    // Assign order values, making an effort to avoid the preexisting order values
    int order = 0;
    // Order only ever increases, so the values are distinct and follow list order. Example: [new
    // X, old A (orig 0), old B (orig 2)] gives X=1, A=2, B=3.
    for( int i = 0; i < elements.size(); i++, order++ )
    {
      E element = elements.get( i );

      // A new element skips order values still held by pre-existing elements.
      if( ( ( KeyableBean )element ).isNew() )
      {
        // Only new elements skip values; a pre-existing element may take another's original value.
        while( preExistingOrderValues.contains( StaticInt.get( order ) ) )
        {
          order++;
        }
      }

      setOrder( element, order );
    }
  }

  // ----------------------------------------------------------
  // Nested classes
  // ----------------------------------------------------------

  private class BeanArrayListIterator implements ListIterator<E>
  {
    /**
     * Iterates over a snapshot of the elements, sorted by their order values.
     */
    public BeanArrayListIterator( int index )
    {
      // The snapshot is copied into an ArrayList so the iterator can add and remove, and so
      // setOrderValues gets a RandomAccess list.
      _backingList = new ArrayList<E>();
      CollectionUtils.addAll( _backingList, BeanArrayList.this.getOrderedElements() );
      _backingIter = _backingList.listIterator( index );
    }

    public int nextIndex()
    {
      return _backingIter.nextIndex();
    }

    public int previousIndex()
    {
      return _backingIter.previousIndex();
    }

    public void remove()
    {
      Bean lastReturnedElement = _lastReturnedElement;
      _backingIter.remove(); // Call first! In case this throws an exception.
      assert lastReturnedElement != null;
      // Keeps the entity array in step with the snapshot. No renumbering is needed, because gaps
      // in order values keep the relative order.
      BeanArrayList.this.removeElement( lastReturnedElement );
      // Cleared so that only one remove follows each next() or previous().
      _lastReturnedElement = null;
    }

    public boolean hasNext()
    {
      return _backingIter.hasNext();
    }

    public boolean hasPrevious()
    {
      return _backingIter.hasPrevious();
    }

    public E next()
    {
      // Call first! next() might throw NoSuchElementException.
      E next = _backingIter.next();
      // Remembered so remove() can also take this element out of the entity array.
      _lastReturnedElement = next;
      return next;
    }

    public E previous()
    {
      // Call first! previous() might throw NoSuchElementException.
      E prev = _backingIter.previous();
      _lastReturnedElement = prev;
      return prev;
    }

    public void add( E o )
    {
      if( o == null )
      {
        throw new NullPointerException( BeanArrayList.class + " does not allow null elements" );
      }
      // The element joins the entity array, then the snapshot at the cursor, then the snapshot is
      // renumbered, so its cursor position becomes its order.
      BeanArrayList.this.addElement( o );
      _backingIter.add( o );
      setOrderValues( _backingList );
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always.
     */
    public void set( E o )
    {
      // AbstractSequentialList.set goes through this method, so List.set also throws.
      throw new UnsupportedOperationException( "Indexed set not supported on " + BeanArrayList.class );
    }

    private final ListIterator<E> _backingIter;
    private final ArrayList<E> _backingList;
    private Bean _lastReturnedElement = null;
  }

  // ----------------------------------------------------------
  // Private data members
  // ----------------------------------------------------------

  private final Bean _primaryBean;
  private final IArrayPropertyInfo _arrayProp;
  private final IEntityPropertyInfo _orderProp;
  private final Comparator<Bean> _elementComparator;
}
