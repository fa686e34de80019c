/*
 * Typekey for a document's business status, tied to the DocumentStatusType typelist. It declares
 * five named codes as cache constants: approved, approving, draft, filed and final. getTypeKey and
 * getAllTypeKeys resolve keys through the static TYPE cache. If an instance is read back by Java
 * serialization, readResolve replaces it with the instance that cache returns for the same code.
 */
package com.elnovio.pl.domain.document.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * The business status of the document
 */
@TypeListName(name="typekey.DocumentStatusType")
public final class DocumentStatusType extends TypeKeyImpl {

  /**
   * Holds one code and hands back its DocumentStatusType from getKey, with the cast done here so
   * callers get the concrete type.
   */
  public static class DocumentStatusTypeCache extends TypeKeyCache {
    public DocumentStatusTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public DocumentStatusType get() {
      return (DocumentStatusType)super.getKey();
    }
  }
    
  /**
   * Each TC_ constant below passes this cache to its constructor, so it must stay declared above
   * them: Java initializes static fields in textual order and does not allow a plain forward
   * reference in an initializer.
   */
  public static final TypeListIntrinsicTypeCache<DocumentStatusType> TYPE = new TypeListIntrinsicTypeCache<DocumentStatusType>("DocumentStatusType");

  /**
   * Document has been approved
   */
  public static final DocumentStatusTypeCache TC_APPROVED = new DocumentStatusTypeCache(TYPE, "approved");
  /**
   * Document is being approved
   */
  public static final DocumentStatusTypeCache TC_APPROVING = new DocumentStatusTypeCache(TYPE, "approving");
  /**
   * Draft or work in progress
   */
  public static final DocumentStatusTypeCache TC_DRAFT = new DocumentStatusTypeCache(TYPE, "draft");
  /**
   * Document has been filed
   */
  public static final DocumentStatusTypeCache TC_FILED = new DocumentStatusTypeCache(TYPE, "filed");
  /**
   * Document is final
   */
  public static final DocumentStatusTypeCache TC_FINAL = new DocumentStatusTypeCache(TYPE, "final");


  public DocumentStatusType(ITypeList type, String code) {
    super(type, code);
  }

  public static DocumentStatusType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<DocumentStatusType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public Object readResolve() {
    return getTypeKey(this.getCode());
  }
}
