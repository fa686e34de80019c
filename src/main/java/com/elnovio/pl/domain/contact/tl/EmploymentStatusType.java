/*
 * Wraps EmploymentStatusType typelist codes as typed keys: getTypeKey and getAllTypeKeys ask the
 * typelist held by TYPE, and readResolve sends a deserialized key back through getTypeKey by its
 * code.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Typekey for EmploymentStatusType. It has no TC_ constants, so keys are obtained by code through
 * getTypeKey.
 */
@TypeListName(name = "typekey.EmploymentStatusType")
public final class EmploymentStatusType extends TypeKeyImpl {
  public static class EmploymentStatusTypeCache extends TypeKeyCache {
    public EmploymentStatusTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    /**
     * Casts the resolved key; any key that is not an EmploymentStatusType makes this throw
     * ClassCastException.
     */
    public EmploymentStatusType get() {
      return (EmploymentStatusType) super.getKey();
    }
  }
  public static final TypeListIntrinsicTypeCache<EmploymentStatusType> TYPE = new TypeListIntrinsicTypeCache<>("EmploymentStatusType");

  public EmploymentStatusType(ITypeList type, String code) {
    super(type, code);
  }

  public static EmploymentStatusType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  /**
   * Returns whatever list the typelist builds for the flag true; this method adds no filtering or
   * sorting of its own.
   */
  public static List<EmploymentStatusType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

    
}
