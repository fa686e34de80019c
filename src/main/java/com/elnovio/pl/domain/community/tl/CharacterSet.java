package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - used in conjunction with Application
 * <p/>
 *
 * Character set of a web browser.
 *
 * This can be used to support effectuating specific translations to the user's browser.
 *
 *
 */
@TypeListName(name = "typekey.CharacterSet")
public final class CharacterSet extends TypeKeyImpl
{
   /**
   * For typesafe blk functions
   */
  public static class CharacterSetCache extends TypeKeyCache
  {
    public CharacterSetCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    /**
     * The cast relies on the cache being built with TYPE, not another list's cache.
     */
    public CharacterSet get()
    {
      return (CharacterSet) super.getKey();
    }
  }

  /**
   * There are no typed constants here; callers must pass code strings to getTypeKey.
   */
  public static final TypeListIntrinsicTypeCache<CharacterSet> TYPE = new TypeListIntrinsicTypeCache<CharacterSet> ( "CharacterSet" );

  public CharacterSet(ITypeList type, String strCode) {
    super(type, strCode);
  }

  public static CharacterSet getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<CharacterSet> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  /**
   * After deserialization the read key is replaced by the lookup result for its code.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
