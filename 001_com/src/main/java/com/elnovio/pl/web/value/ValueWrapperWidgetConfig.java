/*
 * Compile-time config for a wrapper widget. It keeps the value and label expressions, the resolved
 * value type, and layout settings, and it owns a nested ValueWidgetConfig that many setters mirror
 * into. preInit sets the widget class from the valueWidgetClass attribute or the element name. The
 * value config itself is created lazily on first access from whatever class is set at that moment.
 * onPopulateTypes resolves the value type, replaces the value config if its class does not match
 * the widget class, fills in its id, and moves menu-item children under it. Verification then
 * rejects extra children when the value widget is a template holding several value widgets.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFElementConfigFlag;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.pcftemplate.TemplateValueWidgetConfig;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.value.reflect.IValueWrapperConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class ValueWrapperWidgetConfig extends WidgetConfig implements ProvidesCustomConfigs, IValueWrapperConfig {
  private Class _valueWidgetClass;
  /**
   * Both expressions are owned by this config and named "value" and "label". Each setter stores
   * the expression here and also passes it to the value config.
   */
  private NoArgExpression _value = new NoArgExpressionAsObject(this, "value");
  /**
   * Stays null until onPopulateTypes resolves it from the value expression; until then
   * getValueType returns the error type.
   */
  private LazyType _valueType;
  private NoArgExpression _label = new NoArgExpressionAsObject(this, "label");
  private ValueWidgetConfig _valueWidgetConfig;
  private String _labelStyleClass;
  private WidgetAlignment _align;
  /**
   * Defaults to true; the setter also passes the flag to the value config.
   */
  private boolean _hideChildrenIfReadOnly = true;
  private int _numEntriesPerColumn;

  private boolean _flatten;

  public ValueWrapperWidgetConfig() {
  }

  public ValueWrapperWidgetConfig(Class valueWidgetClass) {
    _valueWidgetClass = valueWidgetClass;
  }

  /**
   * A supplied value config is re-parented to this wrapper.
   */
  public ValueWrapperWidgetConfig(Class valueWidgetClass, ValueWidgetConfig valueWidgetConfig) {
    _valueWidgetClass = valueWidgetClass;
    _valueWidgetConfig = valueWidgetConfig;
    if (_valueWidgetConfig != null) {
      _valueWidgetConfig.setParent(this);
    }
  }

  /**
   * Dereferences _valueType whenever a value expression exists, so it expects the type to be
   * resolved already. onPopulateTypes resolves it before calling here.
   */
  protected Class getDefaultValueWidgetClass() {
    return _value.get() == null ? null :
        PLDependencies.getValueWidgetResolver().valueTypeToWidgetClass((IType) _valueType.get(), _value.get().getCodeString());

  }

  public IType getValueType() {
    return _valueType == null ? TypeSystem.getErrorType() : (IType) _valueType.get();
  }

  /**
   * Editability applies to both the wrapper and its value config; the same holds for the overload
   * below.
   */
  public void setEditable(String editable) {
    super.setEditable(editable);
    getValueWidgetConfig().setEditable(editable);
  }

  public void setEditable(BaseMethodCall editable) {
    super.setEditable(editable);
    getValueWidgetConfig().setEditable(editable);
  }

  protected void onPopulateTypes(StandardSymbolTable table) {
    super.onPopulateTypes(table);
    // The type is resolved only once; a type already set is kept.
    if (_value.get() != null && _valueType == null) {
      _valueType = _value.get().resolveType(table);
    }

    Class valueWidgetClass = getValueWidgetClass();
    ValueWidgetConfig currentValueConfig = getValueWidgetConfig();
    if (valueWidgetClass == null) {
      valueWidgetClass = getDefaultValueWidgetClass();
      if (valueWidgetClass == null) {
        return;
      }
    }
    Class valueWidgetConfigClass = PLDependencies.getPCFClassMap().getConfigClassFromElementClass(valueWidgetClass);
    // This happens, for example, when a plain ValueWidgetConfig was built lazily before the widget
    // class was known. The replacement takes this wrapper's id and implicit-id flag and its parent
    // link. initFromOtherElement then seeds it from the old config and the resolved type. Class
    // and config are both stored so the next pass matches.
    if (!valueWidgetConfigClass.isInstance(currentValueConfig)) {
      ValueWidgetConfig newValueConfig = PLDependencies.getValueWidgetResolver().classToValueWidgetConfig(valueWidgetClass);
      newValueConfig.setId(getId());
      if (getFlag(PCFElementConfigFlag.HAS_IMPLICIT_ID)) {
        newValueConfig.markImplicitId();
      }
      newValueConfig.setParent(this);
      newValueConfig.initFromOtherElement(currentValueConfig, _valueType == null ? null : (IType) _valueType.get());
      initValueWidgetConfig(newValueConfig);
      setValueWidgetConfig(newValueConfig);
      setValueWidgetClass(valueWidgetClass);
      currentValueConfig = newValueConfig;
    }

    // A value config that has no id yet gets the wrapper's id.
    if (StringUtils.isEmpty(currentValueConfig.getId())) {
      currentValueConfig.setId(getId());
    }

    // Menu-item children declared on the wrapper move to the value config. _valueWidgetConfig is
    // non-null here because getValueWidgetConfig was called above.
    List<PCFElementConfig> menuItems = PCFElementConfigFindUtil.findChildren(this, ValueWidgetConfig.MENU_ITEMS);
    for (PCFElementConfig menuItem : menuItems) {
      removeChild(menuItem);
      _valueWidgetConfig.addChild(menuItem);
    }
  }

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);
    ValueWidgetConfig valueWidget = getValueWidgetConfig();
    // Only a template value widget that is not a simple value wrapper is checked. Every child
    // other than that widget adds one error, so two extra children give two errors.
    if(valueWidget instanceof TemplateValueWidgetConfig){
      TemplateValueWidgetConfig templateValueWidget = (TemplateValueWidgetConfig) valueWidget;
      if(!templateValueWidget.isSimpleValueWrapper()){
        List children = getChildren();
        for(int i=0;i<children.size();i++){
          PCFElementConfig config = (PCFElementConfig) getChildren().get(i);
          if(config!=templateValueWidget){
            context.addError(this, "Input widget can not have children, since it invokes a widget template ("+
                templateValueWidget.getFileAndLineNumber()+") that includes multiple value widgets.", null);
          }
        }
      }
    }
  }

  protected void initValueWidgetConfig(ValueWidgetConfig config) {

  }

  /**
   * The widget class has to be known before any setter calls getValueWidgetConfig. That first call
   * builds the value config from whatever class is set then.
   */
  protected void preInit(Map<String, String> attributes) {
    super.preInit(attributes);
    determineValueWidgetClass(attributes.get("valueWidgetClass"));
  }

  /**
   * An explicit attribute wins over the element-name lookup. If neither yields a class, the class
   * stays unset and is derived from the value type in onPopulateTypes.
   */
  protected void determineValueWidgetClass(String valueWidgetClass) {
    if (valueWidgetClass != null) {
      setValueWidgetClass(valueWidgetClass);
    } else {
      Class widgetClass = PLDependencies.getPCFClassMap().getValueWidgetClassByElementName(getElementName());
      if (widgetClass != null) {
        setValueWidgetClass(widgetClass);
      }
    }
  }

  /**
   * Each attribute is offered to both this config and the value config, except width, which stays
   * on the wrapper. The result is true if either of them accepted it. The value config is created
   * at this point if it does not exist yet.
   */
  public boolean setAttribute(String name, String value) {
    boolean handledBySelf = super.setAttribute(name, value);
    boolean handledByValue = false;
    if (passAttributeToChild(name)) {
      handledByValue = getValueWidgetConfig().setAttribute(name, value);
    }
    boolean found = handledBySelf || handledByValue;
    return found;
  }

  /**
   * Throws when the class map knows no element class by this name.
   */
  public void setValueWidgetClass(String valueWidgetClass) {
    _valueWidgetClass = PLDependencies.getPCFClassMap().getPCFElementClassForName(valueWidgetClass);
    if (_valueWidgetClass == null) {
      throw new RuntimeException("Invalid valueWidgetClass attribute \"" + valueWidgetClass + "\": class not found");
    }
  }

  public void setValueWidgetClass(Class valueWidgetClass) {
    _valueWidgetClass = valueWidgetClass;
  }

  protected boolean passAttributeToChild(String attributeName) {
    return (!"width".equalsIgnoreCase(attributeName));
  }

  /**
   * Final, so every caller shares one lazily built value config, parented to this wrapper.
   */
  public final ValueWidgetConfig getValueWidgetConfig() {
    if (_valueWidgetConfig == null) {
      _valueWidgetConfig = constructValueWidgetConfig();
      _valueWidgetConfig.setParent(this);
    }
    return _valueWidgetConfig;
  }

  /**
   * Wrapper settings are copied onto the value config only for configs not built from XML.
   */
  public ValueWidgetConfig createValueWidgetConfig(){
    ValueWidgetConfig valueWidgetConfig = getValueWidgetConfig();
    if (!isBuiltFromXML()) {
        copyConfigToValueWidget(valueWidgetConfig);
    }
    return valueWidgetConfig;

  }
  protected void copyConfigToValueWidget(ValueWidgetConfig valueWidgetConfig) {
    copyConfigToOtherWidget(valueWidgetConfig);
  }

  /**
   * Beyond what the superclass copies, a ValueWidgetConfig target also receives the hide-children
   * flag, the entries-per-column count, and the flatten flag.
   */
  protected void copyConfigToOtherWidget(WidgetConfig otherWidget){
    super.copyConfigToOtherWidget(otherWidget);
    if(otherWidget instanceof ValueWidgetConfig){
      ((ValueWidgetConfig) otherWidget).setHideChildrenIfReadOnly(isHideChildrenIfReadOnly());
      ((ValueWidgetConfig) otherWidget).setNumEntriesPerColumn(getNumEntriesPerColumn());
      ((ValueWidgetConfig) otherWidget).setFlatten(isFlatten());
    }
  }

  public boolean allowsRenderId() {
    return false;
  }

  /**
   * Without a widget class, this builds a plain ValueWidgetConfig for onPopulateTypes to replace
   * later. The file and line are passed down for error messages.
   */
  protected ValueWidgetConfig constructValueWidgetConfig() {
    ValueWidgetConfig retValue;
    if (_valueWidgetClass != null) {
      retValue = PLDependencies.getValueWidgetResolver().classToValueWidgetConfig(_valueWidgetClass);
    } else {
      retValue = new ValueWidgetConfig();
    }
    retValue.setFileNameAndLineNumber(getFileAndLineNumber());

    return retValue;
  }

  /**
   * Zero means no width was given, and the value config's width is left alone.
   */
  public void setValueWidth(int valueWidth) {
    if (valueWidth != 0) {
      getValueWidgetConfig().setWidth(valueWidth);
    }
  }

  public void setValue(String value) {
    _value.set(value);
    getValueWidgetConfig().setValue(value);
  }

  public void setValue(BaseMethodCall value) {
    _value.set(value);
    getValueWidgetConfig().setValue(value);
  }

  public void setLabel(String label) {
    _label.set(label);
    getValueWidgetConfig().setLabel(label);
  }

  public void setLabel(BaseMethodCall label) {
    _label.set(label);
    getValueWidgetConfig().setLabel(label);
  }

  /**
   * For a key whose tag is T, the label becomes the expression "displaykey.T".
   */
  public void setLabel(DisplayKey key) {
    setLabel("displaykey." + key.getTag());
  }

  public Class getValueWidgetClass() {
    return _valueWidgetClass;
  }

  public BaseMethodCall getValueExpression() {
    return _value.get();
  }

  public BaseMethodCall getLabel() {
    return _label.get();
  }

  /**
   * Once precompile has run, a missing alignment is computed from the value config's type and
   * cached. Before that, this returns whatever was set, which may be null.
   */
  protected WidgetAlignment getAlign() {
    if(isOnPrecompileCalled() && _align==null){
      _align = WidgetAlignment.getDefaultAlignment(_valueWidgetConfig.getValueTypeForAlignment());
    }
    return _align;
  }

  public void setAlign(WidgetAlignment align) {
    _align = align;
  }

  public boolean isHideChildrenIfReadOnly() {
    return _hideChildrenIfReadOnly;
  }

  public void setHideChildrenIfReadOnly(boolean hideChildrenIfReadOnly) {
    _hideChildrenIfReadOnly = hideChildrenIfReadOnly;
    getValueWidgetConfig().setHideChildrenIfReadOnly(hideChildrenIfReadOnly);
  }

  public String getLabelStyleClass() {
    return _labelStyleClass;
  }

  public void setLabelStyleClass(String labelStyleClass) {
    _labelStyleClass = labelStyleClass;
  }

  public boolean isFlatten() {
    return _flatten;
  }

  /**
   * Unlike hideChildrenIfReadOnly, flatten and the entries-per-column count are not mirrored on
   * set. They reach the value config only through copyConfigToOtherWidget.
   */
  public void setFlatten(boolean flatten) {
    _flatten = flatten;
  }

  public int getNumEntriesPerColumn() {
    return _numEntriesPerColumn;
  }

  public void setNumEntriesPerColumn(int numEntriesPerColumn) {
    _numEntriesPerColumn = numEntriesPerColumn;
  }

  /**
   * Requires a non-null config, because it is re-parented to this wrapper at once.
   */
  public void setValueWidgetConfig(ValueWidgetConfig resolvedValueWidgetConfig) {
    _valueWidgetConfig = resolvedValueWidgetConfig;
    _valueWidgetConfig.setParent(this);
  }

  /**
   * Reads the field directly so that the value config is not created here. Returns an empty list
   * if it has not been built yet.
   */
  public List<PCFElementConfig> getCustomChildConfigs() {
    List<PCFElementConfig> list = new ArrayList<PCFElementConfig>();
    if(_valueWidgetConfig!=null)
      list.add(_valueWidgetConfig);
    return list;
  }

  public boolean isPostOnChange() {
    return getValueWidgetConfig().isPostOnChange();
  }

  public IType getValueTypeForReflection() {
    return getValueWidgetConfig().getValueTypeForReflection();
  }
}
