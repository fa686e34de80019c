/*
 * Static helpers that sort a type, given as a name or an IType, into string, date, bean or
 * typekey. Name-based checks resolve the name through getIntrinsicType and then run the IType
 * check. String and date checks test whether the type can be assigned to String or Date, nominally
 * or structurally. The bean check accepts entity types, a type whose relative name is "bean", or
 * names starting with "productmodel.". The Direct helpers compare names without regard to case and
 * need a non-null argument.
 */
package gw.document;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bean;

import org.apache.commons.lang.StringUtils;

public class ContextObject {

  public static boolean isStringType(String type) {
    return isStringIType(getIntrinsicType(type));
  }

  public static boolean isStringIType(IType itype) {
    return TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.STRING(), itype);
  }

  public static boolean isDateType(String type) {
    return isDateIType(getIntrinsicType(type));
  }

  public static boolean isDateIType(IType itype) {
    return TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.DATE(), itype);
  }

  public static boolean isBeanType(String type) {
    return isBeanIType(getIntrinsicType(type));
  }

  public static boolean isBeanIType(IType itype) {
    // The null check comes first because isDirectBeanIType reads the relative name of its
    // argument.
    return itype != null && (itype instanceof IEntityType || isDirectBeanIType(itype) || itype.getName().startsWith("productmodel."));
  }

  public static boolean isTypeKeyType(String type) {
    return isTypeKeyIType(getIntrinsicType(type));
  }

  public static boolean isTypeKeyIType(IType itype) {
    return TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(TypeKey.class), itype);
  }

  public static IType getIntrinsicType(String type) {
    // Returns null for null or empty input before the Direct checks, which would fail on null.
    if (StringUtils.isEmpty(type)) {
      return null;
    }
    // The keywords are matched without regard to case. For example, "Text" resolves to the String
    // type and "DATE" to the Date type, without a type system lookup.
    if (isDirectBeanType(type)) {
      return TypeSystem.get(Bean.class);
    } else if (isDirectStringType(type)) {
      return JavaTypes.STRING();
    } else if (isDirectDateType(type)) {
      return JavaTypes.DATE();
    } else {
      // Tries the full name first, then the relative name. If both lookups throw, the method
      // returns null instead of propagating the error.
      try {
        return TypeSystem.getByFullName(type);
      } catch (Exception fullNameException) {
        try {
          return TypeSystem.getByRelativeName(type);
        } catch (Exception relativeNameException) {
          return null;
        }
      }
    }
  }

  public static boolean isDirectStringType(String type) {
    String typeName = type.toLowerCase();
    return "string".equals(typeName) || "text".equals(typeName);
  }

  public static boolean isDirectStringIType(IType itype) {
    return isDirectStringType(itype.getRelativeName());
  }

  public static boolean isDirectDateType(String type) {
    return "date".equals(type.toLowerCase());
  }

  public static boolean isDirectDateIType(IType itype) {
    return isDirectDateType(itype.getRelativeName());
  }

  public static boolean isDirectBeanType(String type) {
    return "bean".equals(type.toLowerCase());
  }

  public static boolean isDirectBeanIType(IType itype) {
    return isDirectBeanType(itype.getRelativeName());
  }
}
