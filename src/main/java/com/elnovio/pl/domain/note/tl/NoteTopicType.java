/*
 * Defines the note topic typelist keys through a shared typelist handle, one cached holder for the
 * general topic, lookup of one key by code, a listing of all keys, and a deserialization hook that
 * returns the looked-up instance.
 */
package com.elnovio.pl.domain.note.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.NoteTopicType")
public final class NoteTopicType extends TypeKeyImpl
{
  public static final TypeListIntrinsicTypeCache<NoteTopicType> TYPE = new TypeListIntrinsicTypeCache<NoteTopicType>("NoteTopicType");
  /**
   * Pairs the "general" code with TYPE; call get() on it to obtain the key itself.
   */
  public static final NoteTopicTypeCache TC_GENERAL = new NoteTopicTypeCache(TYPE, "general");

  /** cached references to typecodes.*/
  public static class NoteTopicTypeCache extends TypeKeyCache
  {
    public NoteTopicTypeCache(TypeListIntrinsicTypeCache langTypeListCache, String langTypeKeyCode)
    {
      super(langTypeListCache, langTypeKeyCode);
    }

    /**
     * The cast relies on the holder having been built against this class's TYPE, so its key is a
     * NoteTopicType.
     */
    public NoteTopicType get() { return (NoteTopicType) getKey(); }
  }

  public NoteTopicType( ITypeList layer, String code )
  {
    super( layer, code );
  }

  public static NoteTopicType getTypeKey( String code )
  {
    return TYPE.get().getTypeKey( code );
  }

  public static List<NoteTopicType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys( true );
  }

  @Override
  public Object readResolve()
  {
    return NoteTopicType.getTypeKey( getCode() );
  }

}
