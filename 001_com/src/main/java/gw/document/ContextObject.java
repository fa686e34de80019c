/*
 * Classifies type names given as strings and resolves them to type system types. The checks for
 * bean and typekey types go through getIntrinsicType.
 */
package gw.document;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;

import gw.entity.ITypeList;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import org.apache.commons.lang.StringUtils;

public class ContextObject {

  public static boolean isStringType(String type) {
    // The match ignores case, so "STRING" and "Text" both count.
    String typeName = type.toLowerCase();
    return "string".equals(typeName) || "text".equals(typeName);
  }

  public static boolean isBeanType(String type) {
    // Here "bean" is matched in any case, while getIntrinsicType accepts only the exact lowercase
    // "bean".
    if ("bean".equals(type.toLowerCase())) {
      return true;
    }

    IType intrinsicType = getIntrinsicType(type);
    return intrinsicType != null && intrinsicType instanceof IEntityTypeInternal;
  }

  public static boolean isTypeKeyType(String type) {
    IType intrinsicType = getIntrinsicType(type);
    return intrinsicType != null && intrinsicType instanceof ITypeList;
  }

  public static IType getIntrinsicType(String type) {
    IType intrinsicType = null;
    // A null or empty name resolves to null, and so do names that neither lookup below can find.
    if (StringUtils.isEmpty(type)) {
      return null;
    } else if (isStringType(type)) {
      intrinsicType = IJavaType.STRING;
    } else if ("bean".equals(type)) {
      intrinsicType = TypeSystem.get(Bean.class);
    } else {
      try {
        // A full-name lookup is tried first. The relative-name lookup runs only when it throws,
        // and a failure there leaves the result null.
        intrinsicType = TypeSystem.getByFullName(type);
      } catch (Exception e) {
        try {
          intrinsicType = TypeSystem.getByRelativeName(type);
        } catch (Exception e1) {
          //no op
        }
      }
    }
    return intrinsicType;
  }

}
