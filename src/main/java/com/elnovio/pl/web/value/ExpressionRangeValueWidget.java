/*
 * Builds a range widget's options from configured expressions: the value range is evaluated as a
 * list and optionally sorted, either by the values themselves or by their option labels. Option
 * and group labels come from the config's label handles, wrapped as method handles so callers use
 * them like the superclass's label expressions; without those handles the superclass defaults
 * apply.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;

import gw.api.util.LocaleUtil;
import gw.pl.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ExpressionRangeValueWidget<T extends ExpressionRangeValueWidgetConfig> extends RangeValueWidget<T> {

  public ExpressionRangeValueWidget(T config) {
    super(config);
  }

  @Override
  protected List getModelValueRange() {
    List listResult = ExpressionUtil.getValueAsList(getConfig().getValueRange(), this);
    if (isSortValueRange()) {
      // The evaluated list is copied before sorting so the list the expression returned is not
      // reordered in place.
      listResult = new ArrayList(listResult);
      // With no option label configured the raw values are compared, otherwise their labels; both
      // go through LocaleUtil.compareValues.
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
     * A new comparator is built for each getModelValueRange call, so labels are cached for that
     * one sort and each distinct value's label is evaluated once rather than on every comparison.
     */
    HashMap<Object, String> _labelCache = new HashMap<>();

    public int compare(Object o1, Object o2) {
      String label1 = _labelCache.get(o1);
      String label2 = _labelCache.get(o2);

      if (label1 == null) {
        // getModelValueLabelExpression has already evaluated the option label when it built the
        // handle; invoke here only returns that string.
        label1 = StringUtil.asStringOrEmpty(getModelValueLabelExpression(o1).invoke(ExpressionRangeValueWidget.this));
        _labelCache.put(o1, label1);
      }

      if (label2 == null) {
        label2 = StringUtil.asStringOrEmpty(getModelValueLabelExpression(o2).invoke(ExpressionRangeValueWidget.this));
        _labelCache.put(o2, label2);
      }

      return super.compare(label1, label2);
    }
  }

  /**
   * Override of method for obtaining the String that should be displayed for a given data model value
   *
   * @param modelValue data model value
   * @return String representation of data model value
   */
  @Override
  protected IMethodHandle getModelValueLabelExpression(Object modelValue) {
    if (getOptionLabelExpression() != null) {
      // The label is evaluated eagerly for this value, and the returned handle ignores its context
      // and arguments, returning that same string on every call.
      final Object value = getOptionLabelExpression().invoke(this, modelValue);
      return new JavaMethodHandle() {
        @Override
        public Object invoke(PCFThisSymbolProvider context, Object... args) {
          return StringUtil.asStringOrEmpty(value);
        }
      };
    }

    return super.getModelValueLabelExpression(modelValue);
  }

  /**
   * Override of method for obtaining the String that should be displayed as the group label for a given data model value
   *
   * @param modelValue data model value
   * @return String representation of group label for a given data model value
   */
  @Override
  protected IMethodHandle getModelValueGroupLabelExpression(final Object modelValue) {
    // Grouping applies only to non-null values and only when a group label handle is configured;
    // the group label is evaluated each time the handle is invoked, using the caller's context.
    if (modelValue != null && hasOptionGroups()) {
      return new JavaMethodHandle() {
        @Override
        public Object invoke(PCFThisSymbolProvider context, Object... args) {
          return StringUtil.asStringOrEmpty(getConfig().getOptionGroupLabel().invoke(context, modelValue));
        }
      };
    }
    return super.getModelValueGroupLabelExpression(modelValue);
  }

  @Override
  protected boolean hasOptionGroups() {
    return getConfig().getOptionGroupLabel() != null;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(super.toString());
    final IMethodHandle value = getValueExpression();
    if (value != null) {
      result.append(" value=").append(value.getCodeString());
    }
    final IMethodHandle valueRangeExpression = getConfig().getValueRange();
    if (valueRangeExpression != null) {
      result.append(" valueRange=").append(valueRangeExpression);
    }
    return result.toString();
  }

  public IMethodHandle getOptionLabelExpression() {
    return getConfig().getOptionLabel();
  }

  public boolean isSortValueRange() {
    return getConfig().isSortValueRange();
  }

}
