/*
 * Typekey class for the DataGenActionType type list, with cached constants for its codes
 * advanceDate, initialize and restore; keys come from the TYPE cache by code, and readResolve
 * swaps a deserialized copy for the instance that cache returns.
 */
package com.elnovio.pl.domain.datagen.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;

@gw.entity.TypeListName(name="typekey.DataGenActionType")
public final class DataGenActionType
  extends TypeKeyImpl
{

  public DataGenActionType( ITypeList list,  String code )
  {
    super(list, code);
  }

  /* To make this key serializable and ensure uniqueness of instances */

  public Object readResolve() { return DataGenActionType.getTypeKey( this.getCode() ); }

  /* Static accessors for all typekey instances */

  public static DataGenActionType getTypeKey( String code ) { return TYPE.get().getTypeKey( code ); }
  public static java.util.List<DataGenActionType> getAllTypeKeys() { return TYPE.get().getTypeKeys( true ); }

  /* Static field for the type code cache */

  public static final TypeListIntrinsicTypeCache<DataGenActionType> TYPE = new TypeListIntrinsicTypeCache<DataGenActionType>( "DataGenActionType" );

  /**
   * Pairs the TYPE cache with one code; get returns that code's key cast to this class, as
   * TC_RESTORE.get() does for restore.
   */
  public static class DataGenActionTypeCache extends TypeKeyCache
  {
    public DataGenActionTypeCache(TypeListIntrinsicTypeCache types, String code)
    {
      super(types, code);
    }
    public DataGenActionType get() { return (DataGenActionType) super.getKey(); }
  }

  /* Static instances for each typekey - cached for performance */

  public static final DataGenActionTypeCache TC_ADVANCEDATE  = new DataGenActionTypeCache( TYPE, "advanceDate" );
  /**
   * Must stay below TYPE, since static fields initialize top to bottom and TYPE would still be
   * null when passed here.
   */
  public static final DataGenActionTypeCache TC_INITIALIZE  = new DataGenActionTypeCache( TYPE, "initialize" );
  public static final DataGenActionTypeCache TC_RESTORE  = new DataGenActionTypeCache( TYPE, "restore" );

}
