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
 * Two-character language codes, as defined by ISO-639 (1994)
 *
 * This can be used to support content translations to the user's browser.
 *
 *
 */
@TypeListName(name = "typekey.LanguageType")
public final class LanguageType extends TypeKeyImpl
{

  /**
   * For typesafe blk functions
   */
  public static class LanguageTypeCache extends TypeKeyCache
  {
    public LanguageTypeCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    public LanguageType get()
    {
      return (LanguageType) super.getKey();
    }
  }

  /**
   * No constants follow; keys are looked up only by code.
   */
  public static final TypeListIntrinsicTypeCache<LanguageType> TYPE = new TypeListIntrinsicTypeCache<LanguageType> ( "LanguageType" );

  public LanguageType(ITypeList type, String strCode) {
    super(type, strCode);
  }

  /**
   * The code is passed unchanged to the list's lookup; a key of another class throws
   * ClassCastException.
   */
  public static LanguageType getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<LanguageType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  /**
   * Replaces deserialized copies through the code lookup.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
