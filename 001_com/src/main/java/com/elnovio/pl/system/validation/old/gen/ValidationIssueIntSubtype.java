/*
 * Type key for the ValidationIssue type list, whose three codes here are ValidationIssue,
 * FieldValidation and GeneralValidation. Each TC_ constant pairs the list reference with a code
 * and yields the matching key on get(). getTypeKey and getAllTypeKeys reach the list through TYPE.
 */
package com.elnovio.pl.system.validation.old.gen;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName ( name = "typekey.ValidationIssue" )
public final class ValidationIssueIntSubtype extends SubtypeKey {

  // The cache's get() takes the key found by TypeKeyCache.getKey and casts it to this class. It
  // relies on the list having been built with ValidationIssueIntSubtype instances.
  public static class ValidationIssueIntSubtypeCache extends TypeKeyCache {
    public ValidationIssueIntSubtypeCache(TypeListIntrinsicTypeCache cache, String code) { super(cache, code); }
    public ValidationIssueIntSubtype get() { return (ValidationIssueIntSubtype) super.getKey(); }
  }

  public static final TypeListIntrinsicTypeCache<ValidationIssueIntSubtype> TYPE = new TypeListIntrinsicTypeCache<ValidationIssueIntSubtype>("ValidationIssue");
  public static final ValidationIssueIntSubtypeCache TC_FIELDVALIDATION = new ValidationIssueIntSubtypeCache(TYPE, "FieldValidation");
  public static final ValidationIssueIntSubtypeCache TC_GENERALVALIDATION = new ValidationIssueIntSubtypeCache(TYPE, "GeneralValidation");
  public static final ValidationIssueIntSubtypeCache TC_VALIDATIONISSUE = new ValidationIssueIntSubtypeCache(TYPE, "ValidationIssue");

  public ValidationIssueIntSubtype(ITypeList type, String code) { super(type, code); }

  public static ValidationIssueIntSubtype getTypeKey(final String code) { return (ValidationIssueIntSubtype) TYPE.get().getTypeKey(code); }
  public static List<ValidationIssueIntSubtype> getAllTypeKeys() { return TYPE.get().getTypeKeys( true ); }
  
  // Replaces a deserialized instance with the key the type list holds for the same code, so a key
  // read back resolves to the list's shared object.
  @Override
  public Object readResolve () {
    return getTypeKey(getCode());
  }
  
}
