/*
 * Typekey for a document's type, tied to the DocumentType typelist. getTypeKey and getAllTypeKeys
 * resolve keys through the static TYPE cache. If an instance is read back by Java serialization,
 * readResolve replaces it with the instance that cache returns for the same code.
 */
package com.elnovio.pl.domain.document.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name="typekey.DocumentType")
public final class DocumentType extends TypeKeyImpl {

  /**
   * Holds one code and hands back its DocumentType from getKey, with the cast done here.
   */
  public static class DocumentTypeCache extends TypeKeyCache {
    public DocumentTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public DocumentType get() {
      return (DocumentType)super.getKey();
    }
  }
    
  public static final TypeListIntrinsicTypeCache<DocumentType> TYPE = new TypeListIntrinsicTypeCache<DocumentType>("DocumentType");



  public DocumentType(ITypeList type, String code) {
    super(type, code);
  }

  public static DocumentType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<DocumentType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public Object readResolve() {
    return getTypeKey(this.getCode());
  }
}
