/*
 * Typekey for the section a document belongs to, tied to the DocumentSection typelist. getTypeKey
 * and getAllTypeKeys both look keys up through the static TYPE cache. If an instance is read back
 * by Java serialization, readResolve replaces it with the instance that cache returns for the same
 * code.
 */
package com.elnovio.pl.domain.document.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * The section to which a document belongs
 */
@TypeListName(name="typekey.DocumentSection")
public final class DocumentSection extends TypeKeyImpl {

  /**
   * Holds one code and hands back its DocumentSection from getKey, with the cast done here so
   * callers get the concrete type.
   */
  public static class DocumentSectionCache extends TypeKeyCache {
    public DocumentSectionCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public DocumentSection get() {
      return (DocumentSection)super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<DocumentSection> TYPE = new TypeListIntrinsicTypeCache<DocumentSection>("DocumentSection");

  public DocumentSection(ITypeList type, String code) {
    super(type, code);
  }

  public static DocumentSection getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<DocumentSection> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public Object readResolve() {
    return getTypeKey(this.getCode());
  }
}
