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

/**
 * Checks each form field of a template: it flags repeated names, warns on blank value expressions
 * and compiles each expression against the given symbols. For expressions typed as a date or a
 * number, it formats a sample value through the template and reports an error when the display
 * text is "#Error". The set of context object names passed in is changed: any name that a field
 * expression begins with is removed, and whatever remains is reported as unused at the end.
 */
class FormFieldsValidator {
  /**
   * Each message text is looked up lazily on the first get and then reused.
   */
  public static final LockingLazyVar<String> VALIDATING_EXPRESSIONS_STRING = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return DisplayKey.get("DocumentTemplate.ValidatingFormFieldExpressions");
    }
  };
  public static final LockingLazyVar<String> FORM_FIELD_DUPLICATE_STRING = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return DisplayKey.get("DocumentTemplate.FormFieldDuplicate");
    }
  };
  public static final LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey> FIELD_HAS_NO_VALUE_STRING = new LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey>() {
    @Override
    public com.elnovio.pl.system.locale.DisplayKey init() {
      return new com.elnovio.pl.system.locale.DisplayKey("DocumentTemplate.FieldHasNoValue");
    }
  };
  public static final LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey> VALIDATION_FAILED_STRING = new LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey>() {
    @Override
    public com.elnovio.pl.system.locale.DisplayKey init() {
      return new com.elnovio.pl.system.locale.DisplayKey("DocumentTemplate.FormFieldValidationFailed");
    }
  };
  public static final LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey> FOUND_UNUSED_CTX_OBJ_STRING = new LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey>() {
    @Override
    public com.elnovio.pl.system.locale.DisplayKey init() {
      return new com.elnovio.pl.system.locale.DisplayKey("DocumentTemplate.UnusedCtxObj");
    }
  };
  GosuExpressionFactory gosuExpressionFactory = new GosuExpressionFactory();
  /**
   * unusedCtxObjs must be mutable; on return it holds only the names that no field referenced.
   */
  public ResultsBuffer validateFormFields(IDocumentTemplateDescriptor template, Set<String> unusedCtxObjs, ISymbolSet symbols) {
    // verify the form fields
    Set<String> fieldNames = new HashSet<String>();
    String[] fields = template.getFormFieldNames();
    ResultsBuffer results = new ResultsBuffer();
    results.appendLine(VALIDATING_EXPRESSIONS_STRING.get());

    // for each form field
    results.pushLevel();
    for (String fieldName : fields)
    {
      // validate the field name
      if (fieldNames.contains(fieldName))
      {
        // A repeated name still goes through value validation below, so it can collect further
        // messages as well.
        results.appendError(FORM_FIELD_DUPLICATE_STRING.get() + fieldName);
      }
      else
      {
        fieldNames.add(fieldName);
      }

      // validate the field value
      String fieldValue = template.getFormFieldValueExpression(fieldName);

      // Whitespace-only values count as blank; they are not compiled and do not mark any context
      // object as used.
      if (StringUtils.isBlank(fieldValue))
      {
        results.appendWarning(FIELD_HAS_NO_VALUE_STRING.get() + fieldName);
      }
      else
      {
        // Only the text before the first dot counts: "policy.PolicyPeriod" removes "policy".
        if (fieldValue.indexOf('.') >= 0)
        {
          // e.g., policy period = policy.PolicyPeriod
          String ctxObjName = fieldValue.substring(0, fieldValue.indexOf('.'));
          unusedCtxObjs.remove(ctxObjName);
        }
        else
        {
          // e.g., placeholder
          unusedCtxObjs.remove(fieldValue);
        }

        GosuExpression exp = gosuExpressionFactory.createGosuExpression(fieldValue);

        try
        {
          // check the expression against the format string
          // given to ensure "#Error" isn't returned
          IType type = exp.getType(symbols.getSymbols());

          Object value = null;
          // The sample value is the current time for date-assignable types and the Integer 1 for
          // number types; any other type skips the format check.
          if (TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.DATE(), type)) {
            value = Calendar.getInstance().getTime();
          } else if (TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.NUMBER(), type)) {
            value = 1;
          }
          if ((value != null) &&
              (template.getFormFieldDisplayValue(fieldName, value).equals("#Error")))
          {
            results.appendError(DisplayKey.get(VALIDATION_FAILED_STRING.get().getTag(),
                    fieldName, fieldValue, "invalid format string"));
          }
        }
        catch (Exception e)
        {
          // The cause's message is preferred when there is one, since it usually holds the
          // underlying compile or evaluation failure.
          Object[] msgArgs = new Object[]{fieldName, fieldValue, e.getCause() != null ? e.getCause().getMessage() : e.getMessage()};
          results.appendError(DisplayKey.get(VALIDATION_FAILED_STRING.get().getTag(), msgArgs));
        }
      }
    }

    // emit warning messages for the UNUSED ctx objs
    if (unusedCtxObjs.size() > 0)
    {
      // One warning per remaining name.
      for(String objName : unusedCtxObjs)
      {
        results.appendWarning(FOUND_UNUSED_CTX_OBJ_STRING.get() + objName);
      }
    }
    // Closes the level opened before the field loop.
    results.popLevel();
    return results;
  }
}
