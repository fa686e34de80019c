/*
 * Holds the configuration of a bindable value element: expression handles for the value, setter,
 * conversions, formatting, colour and validation, plus boolean options kept in the inherited flag
 * set. The property info behind the value is worked out lazily from the value expression and
 * cached, and it feeds the default format choice. Editability is a mix of the ALWAYS_EDITABLE flag
 * and the inherited read-only and editable checks, with the flag taking precedence. Post-on-change
 * is judged by the presence of a child config rather than by a flag.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFElementConfigFlag;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.config.types.ImeMode;
import com.elnovio.pl.web.menus.MenuItemDividerWidgetConfig;
import com.elnovio.pl.web.menus.MenuItemIteratorWidgetConfig;
import com.elnovio.pl.web.menus.MenuItemSetWidgetConfig;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;
import com.elnovio.pl.web.navigation.PickerListenerConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;
import com.elnovio.pl.web.panel.toolbar.IteratorAddWidgetConfig;
import com.elnovio.pl.web.value.postonchange.PostOnChangeElementConfig;
import com.elnovio.pl.web.value.reflect.IValueWrapperConfig;
import com.elnovio.pl.web.widget.MenuContainer;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LocklessLazyVar;

/**
 * This config matches a "bindable" value element which is generally bound to an entity field.
 * Ex: IntegerInput, BooleanRadioInput, DateInput
 *
 */
public class ValueWidgetConfig extends ActionWidgetConfig implements MenuContainer, IValueWrapperConfig, PickerListenerConfig, IWidthSizing  {
  protected IMethodHandle _value;
  private IMethodHandle _iconLabel;
  private IMethodHandle _valueRoot;
  private IMethodHandle _actionAvailable;
  private IMethodHandle _required;
  private IMethodHandle _setter;
  private IMethodHandle _fontColor;
  private IMethodHandle _defaultSetter;
  private IMethodHandle _inputConversion;
  private IMethodHandle _outputConversion;
  private IMethodHandle _requestValidationExpression;
  private FormatType _formatType;
  /**
   * Computed once, on the first getPropertyInfo call, from whatever _value holds at that moment; a
   * later setValueExpression does not refresh the cached result. Being transient, it is left out
   * of Java serialization.
   */
  protected transient LocklessLazyVar<IPropertyInfo> _propertyInfo = new LocklessLazyVar<IPropertyInfo>() {
    @Override
    protected IPropertyInfo init() {
      return computePropertyInfo();
    }
  };
  private IType _pickType;
  private int _numEntriesPerColumn;
  private ImeMode _imeMode;
  private IType _valueType;
  /**
   * Matches a config if it is an instance of any of the six listed menu-related classes; anything
   * else, including null, fails every instanceof test and is rejected.
   */
  public static final PCFElementConfigFindCriteria MENU_ITEMS = new PCFElementConfigFindCriteria() {
    public boolean isMatch(PCFElementConfig pcfElementConfig) {
      return pcfElementConfig instanceof MenuItemWidgetConfig
              || pcfElementConfig instanceof MenuItemIteratorWidgetConfig
              || pcfElementConfig instanceof PanelRefWidgetConfig
              || pcfElementConfig instanceof MenuItemSetWidgetConfig
              || pcfElementConfig instanceof MenuItemDividerWidgetConfig
              || pcfElementConfig instanceof IteratorAddWidgetConfig;
    }
  };
  private IMethodHandle _format;
  private IMethodHandle _conversionExpression;
  private IMethodHandle _focusOnStartEditing;
  public static final String SMOKETEST_VALUE_BASE_TYPE = "gw.smoketest.platform.web.ValueElement";
  public static final String MENU_CHILD_SUFFIX = "MenuIcon";

  public IMethodHandle getFocusOnStartEditing() {
    return _focusOnStartEditing;
  }

  /**
   * Value elements hide their children when read-only by default; subclasses that override this
   * must call super to keep that default.
   */
  protected void initFlags() {
    super.initFlags();
    setFlag(PCFElementConfigFlag.HIDE_CHILDREN_IF_READ_ONLY, true);
  }
  
  public void setAlwaysEditable(boolean alwaysEditable) {
    setFlag(PCFElementConfigFlag.ALWAYS_EDITABLE, alwaysEditable);
  }

  public IMethodHandle getActionAvailable() {
    return _actionAvailable;
  }

  public IMethodHandle getRequired() {
    return _required;
  }

  public IMethodHandle getSetter() {
    return _setter;
  }

  public IMethodHandle getIconLabel() {
    return _iconLabel;
  }

  public IMethodHandle getFontColor() {
    return _fontColor;
  }

  public IMethodHandle getValueExpression() {
    return _value;
  }

  final IMethodHandle getDefaultSetter() {
    return _defaultSetter;
  }

  public final boolean isAlwaysEditable() {
    return getFlag(PCFElementConfigFlag.ALWAYS_EDITABLE);
  }
  
  /**
   * True only when a PostOnChangeElementConfig child exists, so adding or removing that child is
   * what switches the behaviour.
   */
  public final boolean isPostOnChange() {
    return getChild(PostOnChangeElementConfig.class) != null;
  }

  public final boolean isPostChangeOnEnter() {
    return getFlag(PCFElementConfigFlag.POST_CHANGE_ON_ENTER);
  }

  public IType getValueTypeForReflection() {
    return getValueType();
  }

  public IMethodHandle getInputConversion() {
    return _inputConversion;
  }

  public boolean hasInputConversion() {
    return getInputConversion() != null;
  }

  /**
   * With no input conversion the presentation string comes back unchanged, so callers may get a
   * String rather than a converted object.
   */
  public Object convertToObject(PCFThisSymbolProvider symbolSetProvider, String presentationValue) {
    if(_inputConversion != null) {
      return _inputConversion.invoke(symbolSetProvider, presentationValue);
    }
    return presentationValue;
  }

  public IMethodHandle getOutputConversion() {
    return _outputConversion;
  }

  public boolean hasOutputConversion() {
    return getOutputConversion() != null;
  }
  
  public IMethodHandle getRequestValidationExpression() {
    return _requestValidationExpression;
  }

  public FormatType getFormatType() {
    return _formatType;
  }

  public boolean isHideChildrenIfReadOnly() {
    return getFlag(PCFElementConfigFlag.HIDE_CHILDREN_IF_READ_ONLY);
  }

  @Override
  protected String getPickActionString() {
    return null;
  }

  /**
   * Picking to this element is allowed only when at least one descendant is an ActionWidgetConfig.
   */
  protected boolean canBePickedTo() {
    return PCFElementConfigFindUtil.findDescendent(this, ActionWidgetConfig.class) != null;
  }
  
  public boolean canBeGroupedBy() {
    return true;
  }

  /**
   * Always returns false while ALWAYS_EDITABLE is set, so that flag hides any read-only ancestor.
   */
  protected boolean hasKnownReadOnlyAncestor() {
    return !isAlwaysEditable() && super.hasKnownReadOnlyAncestor();
  }
  
  /**
   * A null editable expression means read-only unless the element is always editable.
   */
  protected boolean isReadOnlyWhenEditableIsNull() {
    return !isAlwaysEditable();
  }

  /**
   * Because && binds tighter than ||, this is alwaysEditable || (editable != null && super). For
   * example, with the flag off and no editable expression it is false whatever super says.
   */
  public boolean couldBeEditable() {
    return isAlwaysEditable() || getEditable() != null && super.couldBeEditable();
  }
  
  protected boolean shouldHaveValue() {
    return true;
  }
  
  public IPropertyInfo getPropertyInfo() {
    return _propertyInfo.get();
  }
  
  /**
   * Returns null when an explicit format is set, so that format wins. CURRENCY is chosen only when
   * the property's data type is money-based; a null property info or any other type gives null.
   */
  public FormatType getDefaultFormatType( IPropertyInfo propertyInfo ) {
    // If there's already a format, use that
    if ( getFormat() != null ) {
      return null;
    }
    if(propertyInfo != null) {
      IDataType dataType = DataTypes.get( propertyInfo );
      if (dataType != null && dataType.asConstrainedDataType().isMoneyBased() ) {
        return FormatType.CURRENCY;
      }
    }
    return null;
  }

  /**
   * Never returns null: when no value type is set, the error type comes back, which callers can
   * test with instanceof IErrorType. getValueTypeForAlignment, by contrast, returns the raw field
   * and may return null.
   */
  public IType getValueType() {
    return _valueType == null ? TypeSystem.getErrorType() : _valueType;
  }

  public IMethodHandle getFormat() {
    return _format;
  }

  public boolean isFlatten() {
    return getFlag(PCFElementConfigFlag.FLATTEN);
  }

  public int getNumEntriesPerColumn() {
    return _numEntriesPerColumn;
  }

  public ImeMode getImeMode() {
    return _imeMode;
  }

  public IType getValueTypeForAlignment() {
    return _valueType;
  }

  public IMethodHandle getConversionExpression() {
    return _conversionExpression;
  }

  public IType getPickType() {
    return _pickType;
  }

  public IMethodHandle getValueRoot() {
    return _valueRoot;
  }

  /**
   * Only a GosuMethodHandle can give property info, and only for a field-access expression; any
   * other handle kind, or a null _value, yields null.
   */
  private IPropertyInfo computePropertyInfo() {
    if (_value instanceof GosuMethodHandle) {
      return ((GosuMethodHandle) _value).getPropertyInfoIfFieldAccessExpression();
    }
    return null;
  }

  /**
   * Must be called before the first getPropertyInfo call, because the lazily built property info
   * is derived from this expression and then cached.
   */
  protected final void setValueExpression(IMethodHandle value) {
    _value = value;
  }

  protected final void setSetter(IMethodHandle setter) {
    _setter = setter;
  }

  protected final void setDefaultSetter(IMethodHandle defaultSetter) {
    _defaultSetter = defaultSetter;
  }
}
