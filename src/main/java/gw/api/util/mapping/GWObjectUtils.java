/*
 * Static helpers that classify types and values, and move enum-like values between types. Types
 * count as entity-like if they are bundle entities (KeyableBean), SOAP entity types matched by
 * name pattern, or XML types the given NameTranslator can name. Types count as enum-like if they
 * are TypeKey types or SOAP enum types. Conversions find constants by matching the names of static
 * properties.
 */
package gw.api.util.mapping;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.TypeKey;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.XmlBase;

import java.util.regex.Pattern;

public class GWObjectUtils {

  /**
   * \w excludes dots, so "soap.abc.entity.Claim" matches while "soap.a.b.entity.Claim" does not.
   */
  private static Pattern ENTITY_NAME_PATTERN = Pattern.compile("soap\\.\\w+\\.entity\\.\\w+");
  private static Pattern ENUMS_NAME_PATTERN = Pattern.compile("soap\\.\\w+\\.enums\\.\\w+");

  /**
   * Resolved on the first get() under a lock and reused afterwards.
   */
  public static final LockingLazyVar<IType> XML_BASE_TYPE = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.get(XmlBase.class);
    }
  };

  /*
   * private constructor to prevent subclassing/instantiating this class.
   */
  private GWObjectUtils() {
  }

  public static boolean isGWObject(Object value, NameTranslator nameTranslator) {
    return isGWClass(TypeSystem.getFromObject(value), nameTranslator);
  }

  /**
   * The checks run in order, so strings, arrays and List-assignable types are rejected before any
   * entity test.
   */
  public static boolean isGWClass(IType clazz, NameTranslator nameTranslator) {
      if (null == clazz
          || JavaTypes.STRING().equals(clazz)
          || clazz.isArray()
          || TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.LIST(), clazz)) {
        return false;
      } else if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(KeyableBean.class), clazz)) {
        // Bundle entity
        return true;
      } else if (ENTITY_NAME_PATTERN.matcher(clazz.getName()).matches()) {
        // SOAP entity type
        return true;
      } else {
        // An XmlBase subtype counts only when a translator is supplied and returns a non-null name
        // for its relative name.
        return nameTranslator != null
               && TypeUtil.isNominallyOrStructurallyAssignable(XML_BASE_TYPE.get(), clazz)
               && nameTranslator.translateEntityName(clazz.getRelativeName()) != null;
      }
  }

  public static boolean isEnum(Object value) {
    if(value == null){
      // Null is not an enum
      return false;
    }
    return isEnumType(TypeSystem.getFromObject(value));
  }

  public static boolean isEnumType(IType clazz) {
    // && binds tighter than ||, so the array exclusion applies only to the SOAP enum pattern and
    // not to TypeKey types.
    return  TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(TypeKey.class), clazz)
      || ENUMS_NAME_PATTERN.matcher(clazz.getName()).matches() && !clazz.isArray();
  }

  /**
   * Typekey-namespace values give their code. Other enums give toString(). A null or non-enum
   * value throws IllegalArgumentException.
   */
  public static String getCode(Object enumeration) {
    if (!isEnum(enumeration)) {
      throw new IllegalArgumentException("Object is not an enumeration.");
    }
    String code;
    if (TypeSystem.getFromObject(enumeration)
      .getNamespace()
      .equals("typekey")) {
      code = ((TypeKey) enumeration).getCode();
    } else {
      code = enumeration.toString();
    }
    return code;
  }

  /**
   * Finds the source static property whose value is this exact instance (==), then returns the
   * target static property with the same name, ignoring case. The result is null if either step
   * finds nothing.
   */
  public static Object convertTypeKey(Object value, IType targetType) {
    IType sourceType = TypeSystem.getFromObject(value);
    for (IPropertyInfo sourceProp : sourceType.getTypeInfo()
      .getProperties()) {
      if (sourceProp.isStatic() && value == sourceProp.getAccessor()
        .getValue(sourceType)) {
        for (IPropertyInfo targetProp : targetType.getTypeInfo()
          .getProperties()) {
          if (targetProp.isStatic() && targetProp.getName()
            .equalsIgnoreCase(sourceProp.getName())) {
            return targetProp.getAccessor()
              .getValue(targetType);
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the first static property whose name equals the code ignoring case, or null, so
   * callers must pass the exact constant name including any prefix.
   */
  public static Object getTypeKeyFromCode(String code, IType tList){
    for (IPropertyInfo prop : tList.getTypeInfo().getProperties()) {
      if (prop.isStatic() && prop.getName().equalsIgnoreCase(code)) {
        return prop.getAccessor().getValue(tList);
      }
    }
    return null;
  }
}
