package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.PCFElementConfigFlag;
import com.elnovio.pl.web.config.expression.BooleanMethodHandle;
import com.elnovio.pl.web.config.expression.DisplayKeyMethodHandle;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.value.reflect.IValueWrapperConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

/**
 * Value base this Widget should never be used because it is subclassed.
 */
public abstract class ValueWrapperWidgetConfig extends WidgetConfig
  implements IValueWrapperConfig {

  /* Attributes of the element*/
  private IMethodHandle _value;
  private IMethodHandle _label;
  private String _labelStyleClass;
  private WidgetAlignment _align;
  private boolean _hideChildrenIfReadOnly;
  private int _numEntriesPerColumn;
  private boolean _flatten;

  @Override
  public IType getValueType() {
    if (_value == null) {
      return TypeSystem.getErrorType();
    }
    if (_value instanceof GosuMethodHandle) {
      return ((GosuMethodHandle) _value).getExpressionTypeIfExpression();
    }
    if (_value instanceof BooleanMethodHandle) {
      return JavaTypes.BOOLEAN();
    }
    if (_value instanceof DisplayKeyMethodHandle) {
      return JavaTypes.STRING();
    }
    return TypeSystem.getErrorType();
  }

  /**
   * Whether or not a Menu item should load the list of menu items on demand. In some case, the list of menu items is
   * dependant on state that might not be constant. In such a case, loading the list on demand it important.
   * @return whether or not to load the list on demand
   */
  public boolean isSubMenuOnDemand() {
    // Read from the element's flags rather than from a field of this class.
    return getFlag(PCFElementConfigFlag.SUB_MENU_ON_DEMAND);
  }

  @SuppressWarnings("unchecked")
  public final ValueWidgetConfig getValueWidgetConfig() {
    return getChild(ValueWidgetConfig.class);
  }

  @Override
  public boolean allowsRenderId() {
    return false;
  }

  @Override
  public IMethodHandle getValueExpression() {
    return _value;
  }

  /**
   * @return the default value for the label
   */
  public IMethodHandle getLabel() {
    return _label;
  }

  /**
   * @return horizontal positioning of the element
   */
  public WidgetAlignment getAlign() {
    return _align;
  }

  /**
   * @return hide Children if the element is read only
   */
  public boolean isHideChildrenIfReadOnly() {
    return _hideChildrenIfReadOnly;
  }

  /**
   * @return the style class of the label.
   */
  public String getLabelStyleClass() {
    return _labelStyleClass;
  }

  public boolean isFlatten() {
    return _flatten;
  }

  public int getNumEntriesPerColumn() {
    return _numEntriesPerColumn;
  }

  @Override
  public boolean isPostOnChange() {
    return getValueWidgetConfig().isPostOnChange();
  }

  @Override
  public IType getValueTypeForReflection() {
    return getValueWidgetConfig().getValueTypeForReflection();
  }

  public final void setValueExpression(IMethodHandle value) {
    _value = value;
  }
}
