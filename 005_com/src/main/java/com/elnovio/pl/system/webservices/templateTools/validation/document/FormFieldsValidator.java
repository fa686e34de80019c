/*
 * Validates a document template's form fields. Each field name is checked for duplicates, a blank
 * value expression gives a warning, and any other expression is compiled against the supplied
 * symbols. Date or number results are also passed through the template's display formatting with a
 * sample value. Each context object that a field expression refers to is removed from the caller's
 * unusedCtxObjs set, and any name still left after the loop is warned about as unused. All
 * messages go one level below a heading in the returned ResultsBuffer.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.ISymbolSet;

import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.util.concurrent.LockingLazyVar;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class FormFieldsValidator {

  /**
   * Each message text or key is built on the first get() instead of when the class loads.
   */
  public static final LockingLazyVar<String> VALIDATING_EXPRESSIONS_STRING = new LockingLazyVar<String>() {
    public String init() {
      return DisplayKey.get("DocumentTemplate.ValidatingFormFieldExpressions");
    }
  };

  public static final LockingLazyVar<String> FORM_FIELD_DUPLICATE_STRING = new LockingLazyVar<String>() {
    public String init() {
      return DisplayKey.get("DocumentTemplate.FormFieldDuplicate");
    }
  };

  public static final LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey> FIELD_HAS_NO_VALUE_STRING = new LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey>() {
    public com.elnovio.pl.system.locale.DisplayKey init() {
      return new com.elnovio.pl.system.locale.DisplayKey("DocumentTemplate.FieldHasNoValue");
    }
  };

  public static final LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey> VALIDATION_FAILED_STRING = new LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey>() {
    public com.elnovio.pl.system.locale.DisplayKey init() {
      return new com.elnovio.pl.system.locale.DisplayKey("DocumentTemplate.FormFieldValidationFailed");
    }
  };

  public static final LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey> FOUND_UNUSED_CTX_OBJ_STRING = new LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey>() {
    public com.elnovio.pl.system.locale.DisplayKey init() {
      return new com.elnovio.pl.system.locale.DisplayKey("DocumentTemplate.UnusedCtxObj");
    }
  };

  GosuExpressionFactory gosuExpressionFactory = new GosuExpressionFactory();

  /**
   * unusedCtxObjs is changed in place, so afterwards the caller's set holds only the objects that
   * no field referred to.
   */
  public ResultsBuffer validateFormFields(IDocumentTemplateDescriptor template,
                                          Set<String> unusedCtxObjs,
                                          ISymbolSet symbols) {
    Set<String> fieldNames = new HashSet<String>();
    String[] fields = template.getFormFieldNames();
    ResultsBuffer results = new ResultsBuffer();
    results.appendLine(VALIDATING_EXPRESSIONS_STRING.get());
    results.pushLevel();

    for (String fieldName : fields) {
      // A repeated name is reported as an error but still goes through the value checks below.
      if (fieldNames.contains(fieldName)) {
        results.appendError(FORM_FIELD_DUPLICATE_STRING.get() + fieldName);
      } else {
        fieldNames.add(fieldName);
      }
      String fieldValue = template.getFormFieldValueExpression(fieldName);
      // A whitespace-only expression counts as blank, so such a field only warns and marks no
      // context object as used.
      if (StringUtils.isBlank(fieldValue)) {
        results.appendWarning(FIELD_HAS_NO_VALUE_STRING.get() + fieldName);
      } else {
        // The text before the first dot names the context object, so "Policy.Insured.Name" removes
        // "Policy", while an expression with no dot is removed whole.
        if (fieldValue.indexOf('.') >= 0) {
          String ctxObjName = fieldValue.substring(0, fieldValue.indexOf('.'));
          unusedCtxObjs.remove(ctxObjName);
        } else {
          unusedCtxObjs.remove(fieldValue);
        }
        GosuExpression exp = this.gosuExpressionFactory.createGosuExpression(fieldValue);
        try {
          IType type = exp.getType(symbols.getSymbols());

          Object value = null;
          // Only dates and numbers get a sample value, the current time or 1, to test the field's
          // display format; other types skip that test.
          if (TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.DATE(), type)) {
            value = Calendar.getInstance().getTime();
          } else if (TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.NUMBER(), type)) {
            value = new Integer(1);
          }

          if (value != null) {
            // A display value of exactly "#Error" means the template could not apply its format to
            // the sample.
            if (template.getFormFieldDisplayValue(fieldName, value).equals("#Error")) {
              results.appendError(DisplayKey.get(VALIDATION_FAILED_STRING.get().getTag(), fieldName, fieldValue, "invalid format string"));
            }
          }
        } catch (Exception e) {
          Object[] msgArgs = new Object[3];
          msgArgs[0] = fieldName;
          msgArgs[1] = fieldValue;
          // When the exception wraps a cause, the cause's message is reported instead of the
          // wrapper's.
          msgArgs[2] = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
          results.appendError(DisplayKey.get(VALIDATION_FAILED_STRING.get().getTag(), msgArgs));
        }
      }
    }

    if (unusedCtxObjs.size() > 0) {
      for (String objName : unusedCtxObjs) {
        results.appendWarning(FOUND_UNUSED_CTX_OBJ_STRING.get() + objName);

      }
    }
    results.popLevel();

    return results;
  }
}
