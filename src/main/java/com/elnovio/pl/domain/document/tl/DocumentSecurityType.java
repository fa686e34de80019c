/*
 * Typekey for a document's security type, tied to the DocumentSecurityType typelist. getTypeKey
 * and getAllTypeKeys resolve keys through the static TYPE cache. If an instance is read back by
 * Java serialization, readResolve replaces it with the instance that cache returns for the same
 * code.
 */
package com.elnovio.pl.domain.document.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name="typekey.DocumentSecurityType")
public final class DocumentSecurityType extends TypeKeyImpl {

  /**
   * Holds one code and hands back its DocumentSecurityType from getKey, with the cast done here so
   * callers get the concrete type.
   */
  public static class DocumentSecurityTypeCache extends TypeKeyCache {
    public DocumentSecurityTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public DocumentSecurityType get() {
      return (DocumentSecurityType)super.getKey();
    }
  }
    
  public static final TypeListIntrinsicTypeCache<DocumentSecurityType> TYPE = new TypeListIntrinsicTypeCache<DocumentSecurityType>("DocumentSecurityType");



  public DocumentSecurityType(ITypeList type, String code) {
    super(type, code);
  }

  public static DocumentSecurityType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<DocumentSecurityType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public Object readResolve() {
    return getTypeKey(this.getCode());
  }
}
