/*
 * Checks that a context object's possible-values expression, when the template defines one,
 * compiles against the symbol table and yields a collection, map or array. A wrong result type
 * gives an error naming the object, the expression and the actual type. A failure while compiling
 * gives an error carrying the exception message. No heading or level is written, so the returned
 * buffer stays empty when the check passes or no expression is set.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.ISymbolSet;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.lang.reflect.IType;
import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.util.concurrent.LockingLazyVar;

import org.apache.commons.lang.StringUtils;

public class PossibleValuesExpressionValidator {

  private static final LockingLazyVar<DisplayKey> VALIDATION_FAILED_WRONG_TYPE_TEMPLATE = new LockingLazyVar<DisplayKey>() {
    @Override
    protected DisplayKey init() {
      return new DisplayKey("DocumentTemplate.ValidationFailedWrongType");
    }
  };
  private static final LockingLazyVar<DisplayKey> VALIDATION_FAILED_EXCEPTION_TEMPLATE = new LockingLazyVar<DisplayKey>() {
    @Override
    protected DisplayKey init() {
      return new DisplayKey("DocumentTemplate.ValidationFailedException");
    }
  };

  /**
   * These fields are not private, so same-package code can assign another factory or ITypes.
   */
  GosuExpressionFactory gosuExpressionFactory = new GosuExpressionFactory();
  ITypes types = new ITypesImpl();

  public ResultsBuffer validatePossibleValuesExpression(IDocumentTemplateDescriptor template,
                                                        ISymbolSet symbolSet,
                                                        String objName) {
    String possibleValuesExpression = template.getContextObjectPossibleValuesExpression(objName);
    ResultsBuffer results = new ResultsBuffer();

    // isEmpty skips only null or empty text, so a whitespace-only expression is still compiled and
    // checked.
    if (!StringUtils.isEmpty(possibleValuesExpression)) {
      GosuExpression exp = this.gosuExpressionFactory.createGosuExpression(possibleValuesExpression);
      try {
        IType type = exp.getType(symbolSet.getSymbolTable());
        if (!types.isCollection(type) && !types.isMap(type) && !types.isArray(type)) {
          results.appendError(gw.api.locale.DisplayKey.get(VALIDATION_FAILED_WRONG_TYPE_TEMPLATE.get().getTag(),
              objName, possibleValuesExpression, type.getName()));
        }
      } catch (Exception e) {
        results.appendError(gw.api.locale.DisplayKey.get(VALIDATION_FAILED_EXCEPTION_TEMPLATE.get().getTag(),
            objName, possibleValuesExpression, e.getMessage()));
      }
    }

    return results;
  }
}
