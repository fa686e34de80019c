package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - used in conjunction with Account and User
 * <p/>
 *
 * Used to indicated if the user is associated with the system and if the system user is a default.
 * SysAdmin users may have elevated privileges over other system users.
 *
 */
@TypeListName(name = "typekey.SystemUserType")
public final class SystemUserType extends TypeKeyImpl
{

  /**
   * For typesafe blk functions
   */
  public static class SystemUserTypeCache extends TypeKeyCache
  {
    public SystemUserTypeCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    /**
     * Valid only while the cache was built from TYPE; another list would make this cast throw
     * ClassCastException.
     */
    public SystemUserType get()
    {
      return (SystemUserType) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<SystemUserType> TYPE = new TypeListIntrinsicTypeCache<SystemUserType> ( "SystemUserType" );

  /**
   * Three typed constants, all built from TYPE, which must stay declared above them because static
   * fields initialize in source order.
   */
  public static final SystemUserTypeCache TC_DEFAULTOWNER = new SystemUserTypeCache(TYPE,  "defaultowner");
  public static final SystemUserTypeCache TC_SYSADMIN = new SystemUserTypeCache(TYPE,  "sysadmin");
  public static final SystemUserTypeCache TC_SYSSERVICES = new SystemUserTypeCache(TYPE,  "sysservices");

  public SystemUserType(ITypeList type, String strCode) {
    super(type, strCode);
  }

  public static SystemUserType getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<SystemUserType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  /**
   * Replaces a deserialized key with the one getTypeKey returns for its code.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

}
