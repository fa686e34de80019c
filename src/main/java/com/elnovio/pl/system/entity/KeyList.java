/*
 * Holds Key objects from one entity hierarchy. Every public constructor resolves the given type to
 * its root type and rejects a type that is not assignable to KeyableBean. Both add overloads then
 * check each key's type against that root before calling the base list's unchecked insertion. The
 * static factories build a list from beans and skip elements that are not keyable.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.pl.system.util.TypedArrayList;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Key;

import java.util.Collection;

/**
 * A list specifically for collection of {@link gw.pl.persistence.core.Key} objects.
 * Keys must be for the same bean hierarchy type.
 */
public class KeyList extends TypedArrayList<Key>
{

  /**
   * Set only by initialize, so it stays null for the protected no-argument constructor.
   */
  private IEntityType _keyRootType = null;

  public KeyList( IEntityType beanType )
  {
    super( Key.class );

    initialize( beanType );
  }

  public KeyList( IEntityType beanType, Collection<Key> keys )
  {
    // Capacity matches the incoming collection, and a null collection throws at size() before the
    // type check runs.
    super( Key.class, keys.size() );

    initialize( beanType );

    addAll( keys );
  }

  public KeyList( IEntityType beanType, int initialSize )
  {
    super( Key.class, initialSize );

    initialize( beanType );
  }

  protected KeyList()
  {
    super( Key.class );
  }

  /**
   * Elements that are not KeyableBean, nulls included, are skipped, so the list can be shorter
   * than the collection while capacity is still beans.size().
   */
  public static <B> KeyList fromBeanCollection( Collection<B> beans, IEntityType beanType )
  {
    KeyList keys = new KeyList( beanType, beans.size() );

    for( Object o : beans )
    {
      if( o instanceof KeyableBean )
      {
        keys.add( ((KeyableBean) o).getID() );
      }
    }

    return keys;
  }

  public static KeyList fromBeanArray( KeyableBean[] beans, IEntityType beanType )
  {
    KeyList keys = new KeyList( beanType, beans.length );

    for( KeyableBean bean : beans )
    {
      if( bean != null )
      {
        keys.add( bean.getID() );
      }
    }

    return keys;
  }

  private void initialize( IEntityType beanType )
  {
    if( beanType == null )
    {
      throw new NullPointerException( "Cannot construct a KeyList with a null type" );
    }
    // Keys are later checked against this root, so a key of any type assignable to the root is
    // accepted, not only keys of beanType itself.
    _keyRootType = beanType.getRootType();
    isKeyableOrThrow( _keyRootType );
  }

  protected void isKeyableOrThrow( IEntityType beanType )
  {
    IType keyableBeanType = TypeSystem.get( KeyableBean.class );

    //noinspection SuspiciousMethodCalls
    if( !TypeUtil.isNominallyOrStructurallyAssignable( keyableBeanType, beanType ) )
    {
      throw new IllegalArgumentException( "Cannot construct a Key with a class that does not extend KeyableBean: " + beanType.getName() );
    }
  }

  @Override
  public boolean add( Key key )
  {
    // Throws IllegalArgumentException when the key's type is not assignable to the root type, and
    // a null key throws NullPointerException at getType.
    verifyValidKey( key.getType() );
    return super.uncheckedAdd( key );
  }

  @Override
  public void add( int index, Key key )
  {
    verifyValidKey( key.getType() );
    super.uncheckedAdd( index, key );
  }

  public Key getKey( int index )
  {
    return super.get( index );
  }

  public IEntityType getBeanRootType()
  {
    return _keyRootType;
  }

  protected void verifyValidKey( IEntityType type )
  {
    if( !TypeUtil.isNominallyOrStructurallyAssignable( _keyRootType, type ) )
    {
      throw new IllegalArgumentException( "Attempted to add Key with type " + type +
                                          " to KeyList containing keys of super type " + _keyRootType.getName() );
    }
  }
}
