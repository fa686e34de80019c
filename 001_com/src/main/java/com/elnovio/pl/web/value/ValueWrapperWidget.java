/*
 * Runtime wrapper widget that holds a single value widget as a child and reads its settings from a
 * compiled ValueWrapperWidgetConfig. After creation it builds that value widget from the config's
 * widget class. If no class is set, it derives one from the value type. It swaps in a fresh value
 * config when the stored one does not match that class, then writes the result back onto the
 * shared config. Most getters delegate either to the config or to the first ValueWidget child.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.value.reflect.ReflectElement;
import com.elnovio.pl.web.widget.MenuContainer;
import com.elnovio.pl.web.widget.Widget;

import gw.lang.reflect.IType;

public abstract class ValueWrapperWidget extends Widget implements IValueWrapper, MenuContainer {
  protected ValueWrapperWidget(ValueWrapperWidgetConfig config) {
    super(config);
  }

  /**
   * The value widget is added as a child only after the superclass post-create has run. If no
   * widget class can be found, no child is added.
   */
  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);
    ValueWidget valueWidget = createValueWidget(context);
    if (valueWidget != null) {
      add(valueWidget);
    }   
  }

  /**
   * Returns null when the config names no class and there is no value expression from which to
   * derive one.
   */
  public ValueWidget createValueWidget(PCFVerificationContext context) {
    ValueWrapperWidgetConfig config = getConfig();
    Class valueWidgetClass = config.getValueWidgetClass();

    ValueWidgetConfig valueConfig = config.getValueWidgetConfig();
    if (valueWidgetClass == null) {
      valueWidgetClass = getDefaultValueWidgetClass();
      if (valueWidgetClass == null) {
        return null;
      }
    }
    Class valueWidgetConfigClass = PLDependencies.getPCFClassMap().getConfigClassFromElementClass(valueWidgetClass);
    // The stored value config is not of the config class this widget class needs. A new config is
    // built, parented to the wrapper config, seeded from the old one, and given the value type
    // only if a value expression exists. Writing both the config and the class back onto the
    // shared config means later calls skip this branch.
    if (!valueWidgetConfigClass.isInstance(valueConfig)) {
      assert false : "Trying to use the old stype value wrapper thingy";
      ValueWidgetConfig newValueConfig = PLDependencies.getValueWidgetResolver().classToValueWidgetConfig(valueWidgetClass);
      newValueConfig.setParent(config);
      BaseMethodCall value = getConfig().getValueExpression();
      newValueConfig.initFromOtherElement(valueConfig, value == null ? null : getConfig().getValueType());
      getConfig().initValueWidgetConfig(newValueConfig);
      valueConfig = newValueConfig; 
      config.setValueWidgetConfig(newValueConfig);
      config.setValueWidgetClass(valueWidgetClass);
    }
    // The value widget takes the wrapper's id.
    valueConfig.setId(getId());
    ValueWidget valueWidget = PLDependencies.getValueWidgetResolver().classToValueWidget(valueWidgetClass, valueConfig);

    // The subclass hook runs before the widget is marked initialized.
    initValueWidget(valueWidget);
    valueWidget.markInitialized();

    // A ReflectElement child is detached from the wrapper and re-attached under the value widget.
    ReflectElement reflect = getChild(ReflectElement.class);
    if (reflect != null) {
      valueWidget.add(remove(reflect));
    }
    return valueWidget;
  }

  protected void initValueWidget(ValueWidget valueWidget) {
  }

  protected boolean onValidateModel() {
    return false;
  }

  /**
   * Null without a value expression. Otherwise the resolver receives the value type plus the
   * expression's source text, and quotes that text if the type is refused.
   */
  protected Class getDefaultValueWidgetClass() {
    BaseMethodCall value = getConfig().getValueExpression();
    return value == null ? null :
        PLDependencies.getValueWidgetResolver().valueTypeToWidgetClass(getConfig().getValueType(), value.getCodeString());
  }

  public WidgetAlignment getAlign() {
    return getConfig().getAlign();
  }

  public BaseMethodCall getValue() {
    return getConfig().getValueExpression();
  }

  /**
   * The label expression is invoked with this widget as its argument. A missing expression or a
   * null result gives an empty string.
   */
  public String getLabel() {
    Object labelValue = null;
    BaseMethodCall labelExpr = getConfig().getLabel();
    if (labelExpr != null) {
      labelValue = labelExpr.invoke(this);
    }
    return labelValue == null ? "" : labelValue.toString();
  }

  /**
   * The compiled element must be a ValueWrapperWidgetConfig, or this cast throws.
   */
  private ValueWrapperWidgetConfig getConfig() {
    return (ValueWrapperWidgetConfig)getCompiledElement();
  }

  public String getLabelStyleClass() {
    return getConfig().getLabelStyleClass();
  }

  /**
   * Returns what the first ValueWidget child reports as its value widget; later children are
   * ignored. Returns null if there is no such child.
   */
  public ValueWidget getValueWidget() {
    for (int i = 0, size = getNumChildren(); i < size; i++) {
      PCFElement element = (PCFElement) getChild(i);
      if (element instanceof ValueWidget) {
        return ((ValueWidget)element).getValueWidget();
      }
    }
    return null;
  }

  public boolean isPostOnChange() {
    return getConfig().getValueWidgetConfig().isPostOnChange();
  }

  public IType getValueType() {
    return getConfig().getValueType();
  }

  public BaseMethodCall getValueExpression() {
    return getConfig().getValueWidgetConfig().getValueExpression();
  }

  /**
   * Both of these require a ValueWidget child, since getValueWidget returns null without one.
   */
  public int getNumEntriesPerColumn() {
    return getValueWidget().getNumEntriesPerColumn();
  }

  public boolean isFlatten() {
    return getValueWidget().isFlatten();
  }
}
