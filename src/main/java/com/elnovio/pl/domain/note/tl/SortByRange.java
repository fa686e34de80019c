/*
 * Typelist keys for the note sort order, with cached holders for the author, date, subject and
 * topic codes. Each holder is bound to the shared TYPE handle, which getTypeKey and getAllTypeKeys
 * also query, so every path resolves keys against the same typelist.
 */
package com.elnovio.pl.domain.note.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * The typelist is used for specifying the sorting order for notes, for example by author, date, subject
 * or topic.
 */
@TypeListName(name = "typekey.SortByRange")
public final class SortByRange extends TypeKeyImpl
{
  public static final TypeListIntrinsicTypeCache<SortByRange> TYPE = new TypeListIntrinsicTypeCache<SortByRange>("SortByRange");
  /**
   * Each holder pairs TYPE with one code; its get() returns the key for that code, cast to
   * SortByRange.
   */
  public static final SortByRangeCache TC_AUTHOR = new SortByRangeCache(TYPE, "author");
  public static final SortByRangeCache TC_DATE = new SortByRangeCache(TYPE, "date");
  public static final SortByRangeCache TC_SUBJECT = new SortByRangeCache(TYPE, "subject");
  public static final SortByRangeCache TC_TOPIC = new SortByRangeCache(TYPE, "topic");


  /** cached references to typecodes.*/
  public static class SortByRangeCache extends TypeKeyCache
  {
    public SortByRangeCache(TypeListIntrinsicTypeCache langTypeListCache, String langTypeKeyCode)
    {
      super(langTypeListCache, langTypeKeyCode);
    }

    public SortByRange get() { return (SortByRange) getKey(); }
  }

  public SortByRange( ITypeList layer, String code )
  {
    super( layer, code );
  }

  public static SortByRange getTypeKey( String code )
  {
    return TYPE.get().getTypeKey( code );
  }

  public static List<SortByRange> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys( true );
  }

  @Override
  public Object readResolve()
  {
    // On deserialization, returns the typelist's instance for this code instead of the newly read
    // copy.
    return SortByRange.getTypeKey( getCode() );
  }

}
