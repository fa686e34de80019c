package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.pl.util.ResultsBuffer;
import gw.util.concurrent.LockingLazyVar;

public class ExpressionTypeValidator {
  public static final LockingLazyVar<DisplayKey> TYPE_MISMATCH_FOUND_TEMPLATE = new LockingLazyVar<DisplayKey>() {
    @Override
    public DisplayKey init() {
      return new DisplayKey("DocumentTemplate.TypeMismatch");
    }
  };

  private static final String STRING_TYPE_NAME = "string";
  private static final String TEXT_TYPE_NAME = "text";
  private static final String BEAN_TYPE_NAME = "bean";

  ITypes types = new ITypesImpl();

  // Convenience set method
  public void setITypes(ITypes types) {
    this.types = types;
  }

  /**
   * "bean" maps to the bean type, "string" or "text" to the string type, and other names to
   * getIntrinsicType. Case is ignored. The result can be null, which validateExpressionType treats
   * as a mismatch.
   */
  public IType getType(String typeName) {
    IType type = typeName.equalsIgnoreCase(BEAN_TYPE_NAME)
        ? types.getBeanType()
        : ((typeName.equalsIgnoreCase(STRING_TYPE_NAME) || typeName.equalsIgnoreCase(TEXT_TYPE_NAME))
            ? types.getStringType()
            : types.getIntrinsicType(typeName));
    return type;
  }

  public ResultsBuffer validateExpressionType(IType expressionType, String declaredType, String objName, String defaultValueExpression) {
    // A blank declared type counts as "bean". A null one throws here.
    if (declaredType.trim().equals("")) {
      declaredType = BEAN_TYPE_NAME;
    }

    ResultsBuffer results = new ResultsBuffer();

    results.setErrorContext("Expression type validation");
    IType iTypeOfDeclaredType = getType(declaredType);

    // Accepted if any one condition holds. A declared type that cannot be resolved is always a
    // mismatch.
    if (iTypeOfDeclaredType != null
       // Validate that the type of the object's expression matches its declared type
       && (TypeUtil.isNominallyOrStructurallyAssignable(iTypeOfDeclaredType, expressionType)
       // The key is an exception...
       // If the expression is an entity type and the declared type is String, assume that a key is stored there
       || (expressionType instanceof IEntityType && iTypeOfDeclaredType.equals(types.getStringType()))
       // If the declared type is an entity and the value has an encoded key of that type, it's permitted
       || (iTypeOfDeclaredType instanceof IEntityType && KeyUtil.isEncodedKeyFor(defaultValueExpression.replaceAll("\"", ""), (IEntityType)iTypeOfDeclaredType))
    )) {
    } else {
      // Type mismatch detected
      results.appendError(gw.api.locale.DisplayKey.get(
          TYPE_MISMATCH_FOUND_TEMPLATE.get().getTag(),
          new Object[]{objName,
          declaredType,
          // Note that, in some cases the IType's toString is not a valid name, but, currently, we don't care as this message occurs only in the case of an error
          expressionType.toString()}));
    }
    results.unsetErrorContext();
    return results;
  }
}
