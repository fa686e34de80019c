/*
 * Defines the note security type typelist keys through a shared typelist handle, a per-code cache
 * holder, lookup of one key by code, a listing of all keys, and a deserialization hook that swaps
 * a newly read copy for the looked-up instance.
 */
package com.elnovio.pl.domain.note.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.NoteSecurityType")
public final class NoteSecurityType extends TypeKeyImpl
{
  /**
   * Shared typelist handle; every static lookup in this class goes through TYPE.get(), so codes
   * are resolved against this one typelist.
   */
  public static final TypeListIntrinsicTypeCache<NoteSecurityType> TYPE = new TypeListIntrinsicTypeCache<NoteSecurityType>("NoteSecurityType");

  /** cached references to typecodes. */
  public static class NoteSecurityTypeCache extends TypeKeyCache
  {
    public NoteSecurityTypeCache(TypeListIntrinsicTypeCache langTypeListCache, String langTypeKeyCode)
    {
      super(langTypeListCache, langTypeKeyCode);
    }

    public NoteSecurityType get() { return (NoteSecurityType) getKey(); }
  }

  public NoteSecurityType( ITypeList layer, String code )
  {
    super( layer, code );
  }

  public static NoteSecurityType getTypeKey( String code )
  {
    return TYPE.get().getTypeKey( code );
  }

  public static List<NoteSecurityType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys( true );
  }

  @Override
  public Object readResolve()
  {
    // Replaces the deserialized copy with the instance the typelist returns for the same code.
    return NoteSecurityType.getTypeKey( getCode() );
  }

}
