package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - used in conjunction with Activitiy (No Examples Available)
 * <p/>
 *
 * Types of business units in a company. This can be
 * used to assign users or activities to a business
 * unit. An example use would be to assign all claim
 * sales activities to the sales business unit or set
 * a user to the claim business unit.
 *
 */
@TypeListName(name = "typekey.BusinessType")
public final class BusinessType extends TypeKeyImpl
{

  /**
   * For typesafe blk functions
   */
  public static class BusinessTypeCache extends TypeKeyCache
  {
    public BusinessTypeCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    public BusinessType get()
    {
      return (BusinessType) super.getKey();
    }
  }

  /**
   * No TC_ constants are declared, so keys of this list are reached only by code through
   * getTypeKey or getAllTypeKeys.
   */
  public static final TypeListIntrinsicTypeCache<BusinessType> TYPE = new TypeListIntrinsicTypeCache<BusinessType> ( "BusinessType" );

  public BusinessType(ITypeList type, String strCode) {
    super(type, strCode);
  }

  /**
   * Requires the list named by TYPE to hold BusinessType keys; a key of any other class
   * throws ClassCastException.
   */
  public static BusinessType getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<BusinessType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  /**
   * Serialization resolves through the same code lookup instead of keeping the read object.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
