package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.ISymbolSet;
import com.elnovio.pl.system.webservices.templateTools.ResultWithDescription;
import com.elnovio.pl.system.webservices.templateTools.SymbolSetFactory;

import gw.api.locale.DisplayKey;
import gw.document.ContextObject;
import gw.lang.reflect.IType;
import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.util.concurrent.LockingLazyVar;

import org.apache.commons.lang3.StringUtils;

public class DefaultValueExpressionValidator {

  public static final LockingLazyVar<String> OBJECT_DEFINED_MORE_THAN_ONE_STRING = new LockingLazyVar<String> () {
    @Override
    public String init()
    {
      return DisplayKey.get("DocumentTemplate.MultipleContextObjectDefs");
    }
  };

  private static final LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey> VALIDATION_FAILED_TEMPLATE = new LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey>() {
    @Override
    public com.elnovio.pl.system.locale.DisplayKey init() {
      return new com.elnovio.pl.system.locale.DisplayKey("DocumentTemplate.ValidationFailed");
    }
  };

  ExpressionTypeValidator expressionTypeValidator = new ExpressionTypeValidator();
  SymbolSetFactory symbolSetFactory = new SymbolSetFactory();
  ITypes types = new ITypesImpl();
  GosuExpressionFactory gosuExpressionFactory = new GosuExpressionFactory();

  // Convenience set methods
  public void setExpressionTypeValidator(ExpressionTypeValidator expressionTypeValidator) {
    this.expressionTypeValidator = expressionTypeValidator;
  }

  public void setSymbolSetFactory(SymbolSetFactory symbolSetFactory) {
    this.symbolSetFactory = symbolSetFactory;
  }

  public void setITypes(ITypes types) {
    this.types = types;
  }

  public void setGosuExpressionFactory(GosuExpressionFactory gosuExpressionFactory) {
    this.gosuExpressionFactory = gosuExpressionFactory;
  }

  /**
   * Checks an object's default-value expression against its declared type. Returns a symbol set
   * built from initialSymbolSet, with objName added unless type-checking throws.
   */
  public DefaultValueExpressionValidationResult validateDefaultValueExpression(IDocumentTemplateDescriptor template, ISymbolSet initialSymbolSet, String objName) {

    String contextObjectType = template.getContextObjectType(objName);
    if (contextObjectType == null
        || contextObjectType.trim().equals("")) {
      // When a type is not specified for a context object, default to the bean type
      contextObjectType = types.getBeanType().getRelativeName().toLowerCase();
    }

    String defaultValueExpression = template.getContextObjectDefaultValueExpression(objName);

    ISymbolSet symbolSetToUpdate = symbolSetFactory.createSymbolSet(initialSymbolSet);
    DefaultValueExpressionValidationResult results = new DefaultValueExpressionValidationResult(symbolSetToUpdate);

    // Only null or "" skip the check. A whitespace-only expression is still type-checked.
    if (!StringUtils.isEmpty(defaultValueExpression)) {
      GosuExpression exp = gosuExpressionFactory.createGosuExpression(defaultValueExpression);

      try {
        // Check to make sure that the object's declared type does in fact match its expression
        IType type = exp.getType(symbolSetToUpdate.getSymbols());
        ResultsBuffer expressionTypeValidationResult = expressionTypeValidator.validateExpressionType(
            type, contextObjectType, objName, defaultValueExpression);
        results.appendDescriptionBuffer(expressionTypeValidationResult);

        // See if this thing already has been added to the symbol table
        if (symbolSetToUpdate.isSymbolDefined(objName)) {
          // Redefinition is only a warning, and validation continues.
          results.appendDescriptionWarning("Context Object defined more than once (last definition is used): " + objName);
        }

        // Add the symbol to our symbol set.  No default value since we don't have one (haven't evaluated expression)
        symbolSetToUpdate.add(objName, expressionTypeValidator.getType(contextObjectType), null);
      } catch (Exception e) {
        // Gosu may throw during type-checking; any failure is reported as an error
        results.appendDescriptionError(DisplayKey.get(VALIDATION_FAILED_TEMPLATE.get().getTag(),
            new Object[]{objName, defaultValueExpression, e.getMessage()}));
      }
    } else {
      // Must also add a default value to support being able to use ctx obj types in 'function declaration expressions'
      if (ContextObject.isDirectStringType(contextObjectType)) {
        symbolSetToUpdate.add(objName, types.getStringType(), "");
      } else if (ContextObject.isDirectBeanType(contextObjectType)) {
        symbolSetToUpdate.add(objName, types.getBeanType(), null);
      } else {
        // Anything that is neither a string nor a bean type is resolved by name as an intrinsic
        // type.
        symbolSetToUpdate.add(objName, types.getIntrinsicType(contextObjectType), null);
      }
    }

    return results;
  }

  public static class DefaultValueExpressionValidationResult extends ResultWithDescription<ISymbolSet> {
    public DefaultValueExpressionValidationResult(ISymbolSet result) {
      super(result);
    }

    public ISymbolSet getUpdatedSymbolSet() {
      return super.getResult();
    }
  }
}
