package com.elnovio.pl.system.util;

import java.util.ArrayList;

/**
 * An ArrayList that holds instances of one class only. add casts each element to that class;
 * uncheckedAdd is for a subclass that has already checked the element its own way.
 */
public class TypedArrayList<T> extends ArrayList<T>
{
  private final Class<T> _type;

  public TypedArrayList( Class<T> type )
  {
    _type = type;
  }

  public TypedArrayList( Class<T> type, int initialCapacity )
  {
    super( initialCapacity );
    _type = type;
  }

  public Class<T> getType()
  {
    return _type;
  }

  @Override
  public boolean add( T element )
  {
    return uncheckedAdd( _type.cast( element ) );
  }

  @Override
  public void add( int index, T element )
  {
    uncheckedAdd( index, _type.cast( element ) );
  }

  protected boolean uncheckedAdd( T element )
  {
    return super.add( element );
  }

  protected void uncheckedAdd( int index, T element )
  {
    super.add( index, element );
  }
}
