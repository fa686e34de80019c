/*
 * Typed access to the keys of the SearchResult type list, with constants for the codes
 * ExtContactSrchResult and SearchResult. Both constants and the static lookups go through the
 * shared TYPE cache. The nested cache class casts each key it resolves to this class.
 */
package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.SearchResult")
@SuppressWarnings("serial")
public final class SearchResultIntSubtype
    extends SubtypeKey
{
  public static final TypeListIntrinsicTypeCache<SearchResultIntSubtype> TYPE = new TypeListIntrinsicTypeCache<>(
      "SearchResult");

  public static final SearchResultIntSubtypeCache TC_EXTCONTACTSRCHRESULT = new SearchResultIntSubtypeCache(
      TYPE, "ExtContactSrchResult");

  public static final SearchResultIntSubtypeCache TC_SEARCHRESULT = new SearchResultIntSubtypeCache(
      TYPE, "SearchResult");

  public SearchResultIntSubtype(
      ITypeList type,
      String code)
  {
    super(type, code);
  }

  @Override
  public Object readResolve()
  {
    // Serialization hook: the deserialized copy is replaced by the key the type list returns for
    // the same code, so a read-back key is the list's own instance.
    return getTypeKey(getCode());
  }

  public static SearchResultIntSubtype getTypeKey(
      String code)
  {
    // If the list returns a key of another class for this code, the cast throws
    // ClassCastException.
    return (SearchResultIntSubtype) TYPE.get().getTypeKey(code);
  }

  public static List<SearchResultIntSubtype> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  public static class SearchResultIntSubtypeCache
      extends TypeKeyCache
  {
    public SearchResultIntSubtypeCache(
        TypeListIntrinsicTypeCache cache,
        String code)
    {
      super(cache, code);
    }

    public SearchResultIntSubtype get()
    {
      return (SearchResultIntSubtype) super.getKey();
    }
  }
}
