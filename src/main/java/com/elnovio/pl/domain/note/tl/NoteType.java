/*
 * Defines the note type typelist keys through a shared typelist handle, lookup of one key by code,
 * a listing of all keys, and a deserialization hook that swaps in the looked-up instance.
 */
package com.elnovio.pl.domain.note.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.NoteType")
public final class NoteType extends TypeKeyImpl
{
  public static final TypeListIntrinsicTypeCache<NoteType> TYPE = new TypeListIntrinsicTypeCache<NoteType>("NoteType");

  /** cached references to typecodes.*/
  public static class NoteTypeCache extends TypeKeyCache
  {
    public NoteTypeCache(TypeListIntrinsicTypeCache langTypeListCache, String langTypeKeyCode)
    {
      super(langTypeListCache, langTypeKeyCode);
    }

    /**
     * Returns the cached key cast to NoteType; the cast holds only when the holder was built
     * against this class's TYPE.
     */
    public NoteType get() { return (NoteType) getKey(); }
  }

  public NoteType( ITypeList layer, String code )
  {
    super( layer, code );
  }

  public static NoteType getTypeKey( String code )
  {
    return TYPE.get().getTypeKey( code );
  }

  public static List<NoteType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys( true );
  }

  @Override
  public Object readResolve()
  {
    return NoteType.getTypeKey( getCode() );
  }

}
