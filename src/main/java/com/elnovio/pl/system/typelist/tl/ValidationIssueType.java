package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ValidationIssueType")
public final class ValidationIssueType extends TypeKeyImpl {
  /**
   * Cache of ValidationIssueType with code {@code error}
   */
  public static final ValidationIssueTypeCache TC_ERROR;

  /**
   * Cache of ValidationIssueType with code {@code warning}
   */
  public static final ValidationIssueTypeCache TC_WARNING;

  /**
   * Instance that represents the typelist.
   */
  public static final TypeListIntrinsicTypeCache<ValidationIssueType> TYPE;

  static {
    // TYPE comes first since TC_ERROR and TC_WARNING read it by qualified name. If it were
    // assigned later, they would receive null.
    TYPE = new TypeListIntrinsicTypeCache<ValidationIssueType>("ValidationIssueType");
    TC_ERROR = new ValidationIssueTypeCache(ValidationIssueType.TYPE, "error");
    TC_WARNING = new ValidationIssueTypeCache(ValidationIssueType.TYPE, "warning");
  }

  /**
   * See {@link TypeKeyImpl#TypeKeyImpl(gw.entity.ITypeList,String) TypeKeyImpl}.
   */
  public ValidationIssueType(final ITypeList type, final String code) {
    super(type, code);
  }

  /**
   * See {@link TypeListIntrinsicTypeCache#getTypeKey(String)}.
   */
  public static ValidationIssueType getTypeKey(final String code) {
    // Assumes the typelist entry for the code is a ValidationIssueType; otherwise it
    // throws ClassCastException.
    return ValidationIssueType.TYPE.get().getTypeKey(code);
  }

  /**
   * See {@link TypeListIntrinsicTypeCache#getTypeKeys(boolean)}.
   */
  public static List<ValidationIssueType> getAllTypeKeys() {
    return ValidationIssueType.TYPE.get().getTypeKeys(true);
  }

  /**********************************************************************
   * Specialized serialization support
   **********************************************************************/

  @Override
  public Object readResolve() {
    // On deserialization the read copy is swapped for what getTypeKey returns for its code.
    return getTypeKey(this.getCode());
  }

  public static class ValidationIssueTypeCache extends TypeKeyCache {
    public ValidationIssueTypeCache(final TypeListIntrinsicTypeCache cache, final String code) {
      super(cache, code);
    }

    public ValidationIssueType get() {
      // Resolves through getKey on every call and narrows the result to this class.
      return (ValidationIssueType) super.getKey();
    }
  }
}
