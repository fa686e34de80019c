/*
 * Typed keys for the LoadFactorType type list, with two named codes, "loadfactoradmin" and
 * "loadfactorview". Each TC_ constant stores TYPE and its code, and its get() casts what the base
 * cache resolves to LoadFactorType. getTypeKey, getAllTypeKeys and readResolve reach the list
 * through TYPE.get().
 */
package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - used in conjunction with Load Factor Sets
 * <p/>
 *
 * Typelist for distinct types of load factor operations
 *
 *
 */
@TypeListName(name = "typekey.LoadFactorType")
public final class LoadFactorType extends TypeKeyImpl
{

  /**
   * For typesafe blk functions
   */
  public static class LoadFactorTypeCache extends TypeKeyCache
  {
    public LoadFactorTypeCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    public LoadFactorType get()
    {
      // Throws ClassCastException if the resolved key is not a LoadFactorType.
      return (LoadFactorType) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<LoadFactorType> TYPE = new TypeListIntrinsicTypeCache<LoadFactorType> ( "LoadFactorType" );

  /**
   * Static initialisation runs top to bottom, so these rely on TYPE above being set.
   */
  public static final LoadFactorTypeCache TC_LOADFACTORADMIN = new LoadFactorTypeCache(TYPE,  "loadfactoradmin");
  public static final LoadFactorTypeCache TC_LOADFACTORVIEW = new LoadFactorTypeCache(TYPE,  "loadfactorview");

  public LoadFactorType(ITypeList type, String strCode) {
    super(type, strCode);
  }

  public static LoadFactorType getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<LoadFactorType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  @Override
  public Object readResolve() {
    // Serialization substitutes this return value for the object it read.
    return getTypeKey(getCode());
  }
}
