package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - used in conjunction with User
 * <p/>
 *
 * To allow customization of the page users see first when they log in
 *
 *
 */
@TypeListName(name = "typekey.StartupPage")
public final class StartupPage extends TypeKeyImpl
{

  /**
   * For typesafe blk functions
   */
  public static class StartupPageCache extends TypeKeyCache
  {
    public StartupPageCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    public StartupPage get()
    {
      return (StartupPage) super.getKey();
    }
  }

  /**
   * No constants are declared for this list; keys come only from getTypeKey or getAllTypeKeys.
   */
  public static final TypeListIntrinsicTypeCache<StartupPage> TYPE = new TypeListIntrinsicTypeCache<StartupPage> ( "StartupPage" );

  public StartupPage(ITypeList type, String strCode) {
    super(type, strCode);
  }

   /**
    * A key of another class in the list would throw ClassCastException.
    */
   public static StartupPage getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<StartupPage> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  /**
   * Deserialization hands back the lookup result for this code.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

}
