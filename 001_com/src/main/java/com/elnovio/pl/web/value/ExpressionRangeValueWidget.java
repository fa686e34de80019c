/*
 * Offers the choices produced by a configured value-range expression, evaluated against this
 * widget and optionally sorted. The sort uses locale-aware comparison, either of the values
 * themselves or, when an option label expression exists, of their labels. Labels are computed once
 * per value for the duration of a sort. Label and group-label expressions are wrapped as method
 * calls that return strings, and the superclass versions are used when the matching expression is
 * not configured.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.JavaMethodCall;
import com.elnovio.util.StringUtil;

import gw.api.util.LocaleUtil;
import gw.lang.reflect.IMethodCallHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ExpressionRangeValueWidget extends RangeValueWidget {
  public ExpressionRangeValueWidget(ExpressionRangeValueWidgetConfig config) {
    super(config);
  }

  protected List getModelValueRange() {
    List listResult = ExpressionUtil.getValueAsList(getExpressionRangeConfig().getValueRange(), this);

    if (isSortValueRange()) {
      // Copies the list before sorting so the list returned by the expression is not reordered in
      // place.
      listResult = new ArrayList(listResult);
      // Without an option label expression the values are compared directly; otherwise their
      // display labels are compared.
      Collections.sort(listResult, getOptionLabelExpression() == null ? new ModelValueComparator() : new ModelValueLabelComparator());
    }

    return listResult;
  }

  private class ModelValueComparator implements Comparator {
    public int compare(Object compareValue1, Object compareValue2) {
      return LocaleUtil.compareValues(compareValue1, compareValue2);
    }
  }

  private final class ModelValueLabelComparator extends ModelValueComparator {
    /**
     * A new comparator, and so an empty cache, is built for each sort; values that are equal under
     * HashMap share one cached label.
     */
    HashMap<Object,String> _labelCache = new HashMap<Object,String>();
    public int compare(Object o1, Object o2) {
      String label1 = _labelCache.get(o1);
      String label2 = _labelCache.get(o2);
      if (label1 == null) {
        label1 = StringUtil.asStringOrEmpty(getModelValueLabelExpression(o1).invoke(ExpressionRangeValueWidget.this));
        _labelCache.put(o1, label1);
      }
      if (label2 == null) {
        label2 = StringUtil.asStringOrEmpty(getModelValueLabelExpression(o2).invoke(ExpressionRangeValueWidget.this));
        _labelCache.put(o2, label2);
      }
      // Labels are compared with the same locale-aware comparison used for plain values.
      return super.compare(label1, label2);
    }
  }

  protected BaseMethodCall getModelValueLabelExpression(final Object modelValue) {
    if (getOptionLabelExpression() != null) {
      // The label is computed here, once, from the model value; the returned call ignores its
      // arguments and only yields that string.
      final Object value = getOptionLabelExpression().invoke(this, modelValue);
      return new JavaMethodCall(new IMethodCallHandler () {
        public Object handleCall(Object thisPtr, Object[] args) {
          return StringUtil.asStringOrEmpty(value);
        }
      });
    } else {
      return super.getModelValueLabelExpression(modelValue);
    }
  }
  /**
   * Unlike the option label, the group label is evaluated each time the call is invoked, with the
   * caller as symbol provider. Null values, or a range without option groups, fall back to the
   * superclass.
   */
  protected BaseMethodCall getModelValueGroupLabelExpression(final Object modelValue) {
    if (modelValue != null && hasOptionGroups()) {
      return new JavaMethodCall(new IMethodCallHandler () {
        public Object handleCall(Object thisPtr, Object[] args) {
          return StringUtil.asStringOrEmpty(getConfig().getOptionGroupLabel().invoke((PCFThisSymbolProvider) thisPtr, modelValue));
        }
      });
    } else {
      return super.getModelValueGroupLabelExpression(modelValue);
    }
  }

  protected boolean hasOptionGroups() {
    return getConfig().getOptionGroupLabel() != null;
  }

  private ExpressionRangeValueWidgetConfig getConfig() {
    return (ExpressionRangeValueWidgetConfig) getCompiledElement();
  }

  /**
   * Appends the value expression's code string and the value-range expression when each is
   * present.
   */
  public String toString() {
    StringBuffer result = new StringBuffer(super.toString());
    BaseMethodCall value = getValueExpression();
    if (value != null)
      result.append(" value=").append(value.getCodeString());
    BaseMethodCall valueRangeExpression = getExpressionRangeConfig().getValueRange();
    if (valueRangeExpression != null)
      result.append(" valueRange=").append(valueRangeExpression);
    return result.toString();
  }
  public BaseMethodCall getOptionLabelExpression() {
    return getExpressionRangeConfig().getOptionLabel();
  }
  public boolean isSortValueRange() {
    return getExpressionRangeConfig().isSortValueRange();
  }
  protected ExpressionRangeValueWidgetConfig getExpressionRangeConfig() {
    return (ExpressionRangeValueWidgetConfig) getCompiledElement();
  }
}
