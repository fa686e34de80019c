/*
 * Typekey class for the DataGenStatusType type list, with cached constants for its codes failed,
 * inProgress and succeed; keys come from the TYPE cache by code, and readResolve replaces a
 * deserialized copy with the instance that cache returns.
 */
package com.elnovio.pl.domain.datagen.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;

@gw.entity.TypeListName(name="typekey.DataGenStatusType")
public final class DataGenStatusType
  extends TypeKeyImpl
{

  public DataGenStatusType( ITypeList list,  String code )
  {
    super(list, code);
  }

  /* To make this key serializable and ensure uniqueness of instances */

  public Object readResolve() { return DataGenStatusType.getTypeKey( this.getCode() ); }

  /* Static accessors for all typekey instances */

  public static DataGenStatusType getTypeKey( String code ) { return TYPE.get().getTypeKey( code ); }
  public static java.util.List<DataGenStatusType> getAllTypeKeys() { return TYPE.get().getTypeKeys( true ); }

  /* Static field for the type code cache */

  public static final TypeListIntrinsicTypeCache<DataGenStatusType> TYPE = new TypeListIntrinsicTypeCache<DataGenStatusType>( "DataGenStatusType" );

  /**
   * Pairs the TYPE cache with one code; get returns that code's key cast to this class, as
   * TC_FAILED.get() does for failed.
   */
  public static class DataGenStatusTypeCache extends TypeKeyCache
  {
    public DataGenStatusTypeCache(TypeListIntrinsicTypeCache types, String code)
    {
      super(types, code);
    }
    public DataGenStatusType get() { return (DataGenStatusType) super.getKey(); }
  }

  /* Static instances for each typekey - cached for performance */

  public static final DataGenStatusTypeCache TC_FAILED  = new DataGenStatusTypeCache( TYPE, "failed" );
  /**
   * Must stay after TYPE: static fields initialize top to bottom, so moving these above it would
   * pass a null cache.
   */
  public static final DataGenStatusTypeCache TC_INPROGRESS  = new DataGenStatusTypeCache( TYPE, "inProgress" );
  public static final DataGenStatusTypeCache TC_SUCCEED  = new DataGenStatusTypeCache( TYPE, "succeed" );

}
