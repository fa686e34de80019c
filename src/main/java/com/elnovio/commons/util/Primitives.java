package com.elnovio.commons.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashBiMap;

/**
 * Provides bijective mapping between primitive types (int, boolean, etc) and their box types (Integer, Boolean).
 */
public class Primitives {
  /**
   * Keyed by box type. inverse() gives the primitive-to-box direction. A HashBiMap rejects a value
   * that is already bound to another key, which keeps the mapping one-to-one.
   */
  private static final HashBiMap<Class<?>, Class<?>> PRIMITIVE_TYPE_BY_BOX_TYPE = HashBiMap.create();

  static {
    // Void/void is included, so void is treated as a primitive here. That matches
    // void.class.isPrimitive().
    PRIMITIVE_TYPE_BY_BOX_TYPE.put(Void.class, void.class);
    PRIMITIVE_TYPE_BY_BOX_TYPE.put(Boolean.class, boolean.class);
    PRIMITIVE_TYPE_BY_BOX_TYPE.put(Byte.class, byte.class);
    PRIMITIVE_TYPE_BY_BOX_TYPE.put(Short.class, short.class);
    PRIMITIVE_TYPE_BY_BOX_TYPE.put(Character.class, char.class);
    PRIMITIVE_TYPE_BY_BOX_TYPE.put(Integer.class, int.class);
    PRIMITIVE_TYPE_BY_BOX_TYPE.put(Long.class, long.class);
    PRIMITIVE_TYPE_BY_BOX_TYPE.put(Float.class, float.class);
    PRIMITIVE_TYPE_BY_BOX_TYPE.put(Double.class, double.class);
  }

  private Primitives() {
  }

  /**
   * True only for the nine wrapper classes listed above.
   */
  public static boolean isBoxType(Class<?> clazz) {
    return PRIMITIVE_TYPE_BY_BOX_TYPE.containsKey(clazz);
  }

  /**
   * Returns the primitive type given it's box type
   *
   * @param boxType box type
   * @return the corresponding primitive type
   * @throws IllegalArgumentException if boxType is not a box type
   */
  public static Class<?> primitiveTypeFromBoxType(Class<?> boxType) {
    Class<?> primitiveType = PRIMITIVE_TYPE_BY_BOX_TYPE.get(boxType);

    if (primitiveType == null) {
      throw new IllegalArgumentException(boxType + " is not a primitive box type");
    }

    return primitiveType;
  }

  /**
   * Returns the box type given a primitive type
   *
   * @param primitiveType primitive type to lookup
   * @return the corresponding box type
   * @throws IllegalArgumentException if primitiveType is not a primitive
   */
  public static Class<?> boxTypeFromPrimitiveType(Class<?> primitiveType) {
    Class<?> boxType = PRIMITIVE_TYPE_BY_BOX_TYPE.inverse().get(primitiveType);

    if (boxType == null) {
      throw new IllegalArgumentException(primitiveType + " is not a primitive type");
    }

    return boxType;
  }

  public static boolean isInstanceOfPrimitiveType(Class<?> primitiveType, Object o) {
    // Throws IllegalArgumentException for any non-primitive class before the lookup runs.
    Preconditions.checkArgument(primitiveType.isPrimitive(), "%s is not a primitive type", primitiveType);

    // Uses exact class equality, not assignability. A null object never matches.
    return o != null && o.getClass().equals(boxTypeFromPrimitiveType(primitiveType));
  }
}
