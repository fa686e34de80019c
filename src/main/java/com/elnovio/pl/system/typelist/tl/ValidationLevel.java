/*
 * Declares the ValidationLevel typelist key type: TYPE names the typelist, TC_LOADSAVE holds a
 * handle for the code loadsave, and lookups by code, the full key list and deserialization all
 * resolve keys through TYPE.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ValidationLevel")
public final class ValidationLevel extends TypeKeyImpl {
  /**
   * Cache of ValidationLevel with code {@code loadsave}
   */
  public static final ValidationLevelCache TC_LOADSAVE;

  /**
   * Instance that represents the typelist.
   */
  public static final TypeListIntrinsicTypeCache<ValidationLevel> TYPE;

  static {
    // TYPE must be assigned first, because the next line passes it to the cache and with the order
    // swapped it would still be null there.
    TYPE = new TypeListIntrinsicTypeCache<ValidationLevel>("ValidationLevel");
    TC_LOADSAVE = new ValidationLevelCache(ValidationLevel.TYPE, "loadsave");
  }

  /**
   * See {@link TypeKeyImpl#TypeKeyImpl(gw.entity.ITypeList,String) TypeKeyImpl}.
   */
  public ValidationLevel(final ITypeList type, final String code) {
    super(type, code);
  }

  /**
   * See {@link TypeListIntrinsicTypeCache#getTypeKey(String)}.
   */
  public static ValidationLevel getTypeKey(final String code) {
    return ValidationLevel.TYPE.get().getTypeKey(code);
  }

  /**
   * See {@link TypeListIntrinsicTypeCache#getTypeKeys(boolean)}.
   */
  public static List<ValidationLevel> getAllTypeKeys() {
    return ValidationLevel.TYPE.get().getTypeKeys(true);
  }

  /**********************************************************************
   * Specialized serialization support
   **********************************************************************/

  @Override
  public Object readResolve() {
    // Java serialization calls this after reading an object, so the deserialized copy is replaced
    // by the key TYPE holds for the same code.
    return getTypeKey(this.getCode());
  }

  /**
   * Pairs a code with the typelist cache so that get() can fetch the matching key as a
   * ValidationLevel.
   */
  public static class ValidationLevelCache extends TypeKeyCache {
    public ValidationLevelCache(final TypeListIntrinsicTypeCache cache, final String code) {
      super(cache, code);
    }

    public ValidationLevel get() {
      // The cast throws ClassCastException if the key held for this code is of another class.
      return (ValidationLevel) super.getKey();
    }
  }
}
