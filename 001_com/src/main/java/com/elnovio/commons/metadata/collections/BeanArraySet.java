package com.elnovio.commons.metadata.collections;

import com.google.common.base.Function;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * A Set backed by an entity array.
 * <p/>
 * Iterators work on a snapshot of the array taken when the iterator is
 * created.
 * <p/>
 * This set does not allow null elements.
 */
public class BeanArraySet<E> extends AbstractSet<E>
{
  /**
   * @param primaryBean  The primary bean, the one that contains the array
   *                     property to use for backing the set.
   * @param arrayProp    What array property to use as a backing store.
   * @param elementProp  The column in the relationship entity to use as the
   *                     set elements.
   */
  public BeanArraySet( Bean primaryBean, IArrayPropertyInfo arrayProp, IEntityPropertyInfo elementProp )
  {
    IEntityType relBeanType = arrayProp.getComponentEntityType();

    if( !elementProp.getOwnersType().isAssignableFrom( relBeanType ) )
    {
      throw new IllegalArgumentException( "Element property " + elementProp + " does not exist on entity " + relBeanType );
    }
    // Null elements are rejected in add for any entity; for persistent ones the column itself must
    // also forbid null.
    if( relBeanType.isPersistent() )
    {
      if( ( ( IEntityPropInfoInternal )elementProp ).allowNullValue() )
      {
        throw new IllegalArgumentException( "Element property " + elementProp + " allows nulls, " +
                                            "but " + BeanArraySet.class + " does not allow null values" );
      }
    }
    _primaryBean = primaryBean;
    _arrayProp = arrayProp;
    _elementProp = elementProp;
  }

  @Override
  public int size()
  {
    return getRelBeans().length;
  }

  @Override
  public Iterator<E> iterator()
  {
    // Removing through this iterator removes the relationship bean holding the element.
    return new RelBeanIterator<E>( _primaryBean, _arrayProp, _relBeanTransformer );
  }

  @Override
  public boolean add( E o )
  {
    if( o == null )
    {
      throw new NullPointerException( BeanArraySet.class + " does not allow null elements" );
    }

    boolean found = false;
    // A linear scan for an equal element; if one is found, nothing changes and add returns false,
    // as Set.add requires.
    for( Bean relBean : getRelBeans() )
    {
      if( o.equals( getElement( relBean ) ) )
      {
        found = true;
        break;
      }
    }

    if( !found )
    {
      // The relationship bean is created in the primary bean's bundle, and its element is set
      // before it joins the array.
      Bean relBean = _primaryBean.getBundle().newBeanInstance( _arrayProp.getComponentEntityType() );
      setElement( relBean, o );
      InternalMethods.asBeanInternal( _primaryBean ).addArrayElement( _arrayProp, relBean );
    }

    return !found;
  }

  private void setElement( Bean relBean, E element )
  {
    _elementProp.getAccessor().setValue( relBean, element );
  }

  @SuppressWarnings( {"unchecked"} )
  private E getElement( Bean relBean )
  {
    return ( E )_elementProp.getAccessor().getValue( relBean );
  }

  private Bean[] getRelBeans()
  {
    return ( Bean[] )_arrayProp.getAccessor().getValue( _primaryBean );
  }

  /**
   * Maps each relationship bean to its element column for iteration.
   */
  private final Function<Bean, E> _relBeanTransformer = new Function<Bean, E>()
  {
    public E apply( Bean from )
    {
      return BeanArraySet.this.getElement( from );
    }
  };

  // ----------------------------------------------------------
  // Data members
  // ----------------------------------------------------------

  private final Bean _primaryBean;
  private final IArrayPropertyInfo _arrayProp;
  private final IEntityPropertyInfo _elementProp;
}
