/*
 * Static helpers that classify values and types as entities or enumerations, read an enumeration's
 * code, and find typekey constants by name among a type's static properties. A type counts if it
 * is assignable to a known base class, or if it is a non-array type whose full name matches a soap
 * entity or enums pattern. The lookups scan properties in order, return the first match, and
 * return null when nothing matches.
 */
package gw.api.util.mapping;

import com.elnovio.external.entity.KeyableEntity;

import gw.entity.TypeKey;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.regex.Pattern;

class GWObjectUtils {
  /**
   * matches() needs the whole name to fit, for example soap.abc.entity.Policy; a name with extra
   * dotted parts fails.
   */
  private static Pattern ENTITY_NAME_PATTERN = Pattern.compile("soap\\.\\w+\\.entity\\.\\w+");
  private static Pattern ENUMS_NAME_PATTERN = Pattern.compile("soap\\.\\w+\\.enums\\.\\w+");

  private GWObjectUtils() {
  }

  public static boolean isGWObject(Object value) {
    return isGWClass(TypeSystem.getFromObject(value));
  }

  public static boolean isGWClass(IType clazz) {
    if (null == clazz) return false;
    return TypeSystem.get(KeyableEntity.class).isAssignableFrom(clazz) ||
        (ENTITY_NAME_PATTERN.matcher(clazz.getName()).matches() && !clazz.isArray());
  }

  public static boolean isEnum(Object value) {
    if (value == null) return false;
    return isEnumType(TypeSystem.getFromObject(value));
  }

  /**
   * Expects a non-null type; isEnum handles a null value before it calls this.
   */
  public static boolean isEnumType(IType clazz) {
    return TypeSystem.get(TypeKey.class).isAssignableFrom(clazz) ||
        (ENUMS_NAME_PATTERN.matcher(clazz.getName()).matches() && !clazz.isArray());
  }

  public static String getCode(Object enumeration) {
    if (!isEnum(enumeration))
      throw new IllegalArgumentException("Object is not an enumberation.");

    String code;
    // Values in the typekey namespace are cast to TypeKey to read their code; other enumerations
    // use toString().
    if (TypeSystem.getFromObject(enumeration).getNamespace().equals("typekey")) {
      code = ((TypeKey) enumeration).getCode();
    } else {
      code = enumeration.toString();
    }

    return code;
  }

  /**
   * Finds the static constant that is value on its own type, then returns the target type's static
   * property of the same name, ignoring case. Returns null if value is not such a constant or the
   * target has no match.
   */
  public static Object convertTypeKey(Object value, IType targetType) {

    IType sourceType = TypeSystem.getFromObject(value);
    for (IPropertyInfo sourceProp : sourceType.getTypeInfo().getProperties()) {
      // To ensure that we get a typekey and not some other static object, we
      // compare each static value with the value to convert.
      if (sourceProp.isStatic() && value == sourceProp.getAccessor().getValue(sourceType)) {
        for (IPropertyInfo targetProp : targetType.getTypeInfo().getProperties()) {
          if (targetProp.isStatic() && targetProp.getName().equalsIgnoreCase(sourceProp.getName())) {
            return targetProp.getAccessor().getValue(targetType);
          }
        }
      }
    }
    return null;
  }

  /**
   * Used with codes that carry the "TC_" prefix. For example, "TC_open" matches a static property
   * named TC_OPEN, since case is ignored.
   */
  public static Object getTypeKeyFromCode(String code, IType tList) {
    for (IPropertyInfo prop : tList.getTypeInfo().getProperties()) {
      if (prop.isStatic() && prop.getName().equalsIgnoreCase(code)) {
        return prop.getAccessor().getValue(tList);
      }
    }

    return null;
  }

}
