/*
 * Compares the type an expression yields with the type name declared for a context object and
 * records problems in a ResultsBuffer. A string, text, bean or blank declaration only ever
 * produces warnings. Any other declared name must resolve to a type that accepts the expression
 * type, except when an entity expression meets a string declaration, or when an entity declaration
 * gets a default value that KeyUtil accepts as an encoded key.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.pl.util.ResultsBuffer;
import gw.util.concurrent.LockingLazyVar;

import java.text.MessageFormat;

public class ExpressionTypeValidator {
  public static final LockingLazyVar<DisplayKey> TYPE_MISMATCH_FOUND_TEMPLATE = new LockingLazyVar<DisplayKey>() {
    @Override
    public DisplayKey init() {
      return new DisplayKey("DocumentTemplate.TypeMismatch");
    }
  };
  /**
   * MessageFormat fills {0} with the object name and {1} with the expression type's string form.
   */
  private static final String TYPE_COERCED_TEMPLATE = "For context object ''{0}'' returned type ''{1}'' it will be coerced to string"; // double single quotes to get a single quote
  private static final String TYPE_ISBEAN_TEMPLATE = "For context object ''{0}'' returned type ''{1}''. Declared type bean or undefined, change to actual type to improve validation"; // double single quotes to get a single quote
  private static final String STRING_TYPE_NAME = "string";
  private static final String TEXT_TYPE_NAME = "text";
  private static final String BEAN_TYPE_NAME = "bean";
  ITypes types = new ITypesImpl();

  // replaces the type lookup used by this validator
  public void setITypes(ITypes types) {
    this.types = types;
  }

  /**
   * Matching is case-insensitive: "BEAN" gives the bean type, "Text" or "STRING" gives the string
   * type, and anything else goes to getIntrinsicType, which may return null.
   */
  public IType getType(String typeName) {
    return typeName.equalsIgnoreCase(BEAN_TYPE_NAME)
      ? types.getBeanType()
      : ((typeName.equalsIgnoreCase(STRING_TYPE_NAME) || typeName.equalsIgnoreCase(TEXT_TYPE_NAME))
        ? types.getStringType()
        : types.getIntrinsicType(typeName));
  }

  public ResultsBuffer validateExpressionType(IType expressionType, String declaredType, String objName, String defaultValueExpression) {
    // if no type is declared, then it is a bean
    if (declaredType.trim().equals("")) {
      declaredType = BEAN_TYPE_NAME;
    }

    ResultsBuffer results = new ResultsBuffer();
    results.setErrorContext("Expression type validation");

    // A null here means an unknown type name, which the last branch reports as an error.
    IType iTypeOfDeclaredType = getType(declaredType);

    if (declaredType.equalsIgnoreCase(STRING_TYPE_NAME) ||
        declaredType.equalsIgnoreCase(TEXT_TYPE_NAME))
    {
      // if the type is a string then we only need to raise a warning if the resulting expression type is not a string
      if (!types.isString(expressionType)) {
        results.appendWarning(MessageFormat.format(TYPE_COERCED_TEMPLATE,  objName, expressionType));
      }
    } else if (declaredType.equalsIgnoreCase(BEAN_TYPE_NAME)) {
      // A bean declaration warns whenever the expression yields any type other than bean, asking
      // for a more specific declaration.
      if (!types.getBeanType().equals(expressionType)) {
        results.appendWarning(MessageFormat.format(TYPE_ISBEAN_TEMPLATE, objName, expressionType));
      }
    } else if (
      (iTypeOfDeclaredType == null) ||
      (
        !TypeUtil.isNominallyOrStructurallyAssignable(iTypeOfDeclaredType, expressionType) &&
        !(
          (expressionType instanceof IEntityType) &&
          iTypeOfDeclaredType.equals(types.getStringType())
        ) &&
        !(
          (iTypeOfDeclaredType instanceof IEntityType) &&
          KeyUtil.isEncodedKeyFor(defaultValueExpression.replaceAll("\"", ""), (IEntityType)iTypeOfDeclaredType)
        )
      )
    )
    {
       // Example: declared "Integer" with a String expression is not assignable, is not an
       // entity-to-string case, and Integer is not an entity type, so this error is added.
       results.appendError( gw.api.locale.DisplayKey.get(
        TYPE_MISMATCH_FOUND_TEMPLATE.get().getTag(), objName, declaredType, expressionType.getName() ));
    }

    // Clears the context set at the start, so messages appended afterwards carry no context.
    results.unsetErrorContext();

    return results;
  }
}
