/*
 * Holds the configuration of a value-bearing widget. This covers handles for the value expression,
 * setter, conversions, format and display attributes, plus flags read through the inherited flag
 * store. Editability answers override the parent's: the ALWAYS_EDITABLE flag makes the widget
 * editable and cancels read-only inheritance from ancestors. The property info behind the value
 * expression is resolved lazily on first request and cached. It feeds getDefaultFormatType, which
 * picks currency formatting for money-based data types when no explicit format is set. The value
 * setters are protected and final, so only subclasses or same-package code can assign them.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.config.PCFElementConfigFlag;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.value.postonchange.PostOnChangeElementConfig;
import com.elnovio.pl.web.value.reflect.IValueWrapperConfig;
import com.elnovio.pl.web.widget.MenuContainer;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LocklessLazyVar;

public class ValueWidgetConfig extends ActionWidgetConfig implements MenuContainer, IValueWrapperConfig, IWidthSizing {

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
   * Computed by computePropertyInfo on the first get() and reused afterwards; being transient, it
   * is left out of Java serialization.
   */
  protected transient LocklessLazyVar<IPropertyInfo> _propertyInfo = new LocklessLazyVar<IPropertyInfo>() {
    @Override
    protected IPropertyInfo init() {
      return computePropertyInfo();
    }
  };

  private int _numEntriesPerColumn;
  private IType _valueType;
  private IMethodHandle _format;
  private IMethodHandle _conversionExpression;
  private IMethodHandle _focusOnStartEditing;

  public IMethodHandle getFocusOnStartEditing() {
    return _focusOnStartEditing;
  }

  public void setAlwaysEditable( boolean alwaysEditable ) {
    setFlag( PCFElementConfigFlag.ALWAYS_EDITABLE, alwaysEditable );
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

  @Override
  public IMethodHandle getValueExpression() {
    return _value;
  }

  final IMethodHandle getDefaultSetter() {
    return _defaultSetter;
  }

  public final boolean isAlwaysEditable() {
    return getFlag( PCFElementConfigFlag.ALWAYS_EDITABLE );
  }

  @Override
  public final boolean isPostOnChange() {
    // Post-on-change is switched on by the presence of a PostOnChangeElementConfig child, not by a
    // flag as post-change-on-enter is.
    return getChild( PostOnChangeElementConfig.class ) != null;
  }
  public final boolean isPostChangeOnEnter() {
    return getFlag( PCFElementConfigFlag.POST_CHANGE_ON_ENTER );
  }

  @Override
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
   * Without an input conversion the raw string comes back unchanged. Otherwise the conversion
   * handle is invoked with the symbol provider and the string, and its result, of whatever type,
   * is returned.
   */
  public Object convertToObject( PCFThisSymbolProvider set, String value ) {
    if( _inputConversion != null ) {
      return _inputConversion.invoke( set, value );
    }
    return value;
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

  @Override
  protected String getPickActionString() {
    return null;
  }

  public boolean canBeGroupedBy() {
    return true;
  }

  @Override
  protected boolean hasKnownReadOnlyAncestor() {
    // An always-editable widget ignores read-only ancestors; otherwise the parent's answer stands.
    return !isAlwaysEditable() && super.hasKnownReadOnlyAncestor();
  }

  @Override
  protected boolean isReadOnlyWhenEditableIsNull() {
    // When no editable expression is given, the widget counts as read-only unless it is flagged
    // always editable.
    return !isAlwaysEditable();
  }

  @Override
  public boolean couldBeEditable() {
    // && binds before ||, so this reads: always editable, or an editable expression exists and the
    // parent also allows editing. With neither the flag nor an editable expression the result is
    // false.
    return isAlwaysEditable() || getEditable() != null && super.couldBeEditable();
  }

  public IPropertyInfo getPropertyInfo() {
    return _propertyInfo.get();
  }

  public FormatType getDefaultFormatType( IPropertyInfo pi ) {
    // Only apply the default format type to fields that don't already have a format
    if( getFormat() != null ) {
      return null;
    }

    // A null property info, a missing data type or a data type that is not money-based all fall
    // through to null.
    if( pi != null ) {
      IDataType dt = DataTypes.get( pi );
      if( dt != null && dt.asConstrainedDataType().isMoneyBased() ) {
        return FormatType.CURRENCY;
      }
    }
    return null;
  }

  @Override
  public IType getValueType() {
    // A missing value type is reported as the type system's error type rather than null, so
    // callers always get a type; getValueTypeForAlignment instead returns the raw field, which may
    // be null.
    return _valueType == null ? TypeSystem.getErrorType() : _valueType;
  }

  public IMethodHandle getFormat() {
    return _format;
  }

  @Override
  public boolean isFlatten() {
    return getFlag( PCFElementConfigFlag.FLATTEN );
  }

  @Override
  public int getNumEntriesPerColumn() {
    return _numEntriesPerColumn;
  }

  public IType getValueTypeForAlignment() {
    return _valueType;
  }

  public IMethodHandle getConversionExpression() {
    return _conversionExpression;
  }

  public IMethodHandle getValueRoot() {
    return _valueRoot;
  }

  /**
   * Only a GosuMethodHandle value can yield property info, and only when that handle recognises a
   * field-access expression. Any other handle, or a null value, gives null because instanceof
   * fails.
   */
  private IPropertyInfo computePropertyInfo() {
    if ( _value instanceof GosuMethodHandle ) {
      GosuMethodHandle mh = (GosuMethodHandle) _value;
      return mh.getPropertyInfoIfFieldAccessExpression();
    }
    else {
      return null;
    }
  }

  /**
   * Setting a new value expression after getPropertyInfo has run does not refresh the cached
   * property info.
   */
  protected final void setValueExpression( IMethodHandle value ) {
    _value = value;
  }

  protected final void setSetter( IMethodHandle setter ) {
    _setter = setter;
  }

  protected final void setDefaultSetter( IMethodHandle defaultSetter ) {
    _defaultSetter = defaultSetter;
  }
}
