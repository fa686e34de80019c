/*
 * Holds the page-configuration settings for a widget that displays and edits one value. Each
 * attribute lives in an expression holder, filled from code strings or BaseMethodCall objects by
 * the setter overloads and read back through the getters. onPopulateTypes parses the "value"
 * expression to derive the value type and, for field access, the property info. It then pushes
 * that type into the setter, output conversion, request validation and conversion expressions.
 * onPrecompile folds menu-item children into a button, link or menu icon child, picks a default
 * format type and generates a default setter. onVerifyWithTypesPopulated reports misuse; without a
 * populated value type it can only report "has a null value type".
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.locale.IDisplayKeyType;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.action.GosuActionListener;
import com.elnovio.pl.web.action.ImageButtonWidget;
import com.elnovio.pl.web.action.ImageButtonWidgetConfig;
import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.action.LinkWidgetConfig;
import com.elnovio.pl.web.action.PickerLinkWidget;
import com.elnovio.pl.web.action.PickerLinkWidgetConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFElementConfigFlag;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.ConfigExpressionResolver;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.config.codegen.method.OneArgStatement;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.config.types.ImeMode;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.listview.cell.SumValueWidget;
import com.elnovio.pl.web.menus.MenuIconWidget;
import com.elnovio.pl.web.menus.MenuIconWidgetConfig;
import com.elnovio.pl.web.menus.MenuItemDividerWidgetConfig;
import com.elnovio.pl.web.menus.MenuItemIteratorWidgetConfig;
import com.elnovio.pl.web.menus.MenuItemSetWidgetConfig;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;
import com.elnovio.pl.web.menus.PickerMenuItemWidgetConfig;
import com.elnovio.pl.web.navigation.PickerListenerConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;
import com.elnovio.pl.web.panel.toolbar.IteratorAddButtonWidgetConfig;
import com.elnovio.pl.web.value.reflect.IValueWrapperConfig;
import com.elnovio.pl.web.widget.MenuContainer;
import com.elnovio.pl.web.widget.WidgetConfig;
import com.elnovio.util.Assert;
import com.elnovio.util.ExceptionUtil;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.lang.parser.IExpression;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.reflect.IMetaType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ValueWidgetConfig extends ActionWidgetConfig implements MenuContainer, IValueWrapperConfig, PickerListenerConfig
{
  /**
   * Each holder is bound to this config under the attribute name passed as its second argument;
   * the getters and setters below only forward to these holders.
   */
  private NoArgExpression _actionAvailable = new NoArgExpressionAsBoolean(this, "actionAvailable");
  private NoArgExpression _required = new NoArgExpressionAsBoolean(this, "required");
  private OneArgStatement _setter = new OneArgStatement(this, "setter");
  private NoArgExpression _fontColor = new NoArgExpressionAsString(this, "fontColor");
  /**
   * The value expression opts out of refactoring through this override; every other holder keeps
   * its default behaviour.
   */
  private NoArgExpression _value = new NoArgExpressionAsObject(this, "value")
  {
    @Override
    public boolean shouldParticipateInRefactor()
    {
      return false;
    }

  };
  /**
   * The argument name __VALUE_TO_SET must match the name used in the code that onPrecompile
   * generates, "<value expression> = __VALUE_TO_SET", or the generated default setter would refer
   * to an unknown symbol.
   */
  private OneArgStatement _defaultSetter = new OneArgStatement(this, "defaultSetter", "__VALUE_TO_SET", "Object");
  /**
   * The "Object", "VALUE", "String" strings match the documented signature Object
   * GetInputData(String), so the entered text is bound as VALUE and an Object comes back.
   */
  private OneArgExpression _inputConversion = new OneArgExpression(this, "inputConversion", "Object", "VALUE", "String");
  /**
   * Mirror of the input conversion, String GetOutputData(Object). onPopulateTypes later narrows
   * the Object argument to the actual value type.
   */
  private OneArgExpression _outputConversion = new OneArgExpression(this, "outputConversion", "String", "VALUE", "Object");
  /**
   * Its argument type is replaced by the value type's name once onPopulateTypes has derived that
   * type.
   */
  private OneArgExpression _requestValidationExpression = new OneArgExpression(this, "requestValidationExpression", "Object", "VALUE", "Object");
  private NoArgExpression _helpText = new NoArgExpressionAsString(this, "helpText");

  /**
   * At most one listener: setOnChange(ActionListener) reports a second assignment, and
   * copyOnChange clears this field before assigning.
   */
  private ActionListener _onChange;

  /**
   * Stays null until set explicitly or filled in by onPrecompile from getDefaultFormatType.
   */
  private FormatType _formatType = null;
  /**
   * Set by onPopulateTypes only when the value expression parses to a field access; otherwise it
   * stays null, and the currency default in onPrecompile cannot apply.
   */
  protected transient IPropertyInfo _propertyInfo = null;
  /**
   * Null means the value type has not been derived yet. onPopulateTypes computes it only while it
   * is null, so it is derived at most once per instance.
   */
  private transient LazyType _valueType = null;
  private int _numEntriesPerColumn;
  private ImeMode _imeMode;

  /**
   * Used by createMenuChild to collect the direct children that become this widget's menu; it
   * matches six config kinds, including panel refs and iterator add buttons.
   */
  public static final PCFElementConfigFindCriteria MENU_ITEMS = new PCFElementConfigFindCriteria()
  {
    @Override
    public boolean isMatch(PCFElementConfig pcfElementConfig)
    {
      return pcfElementConfig instanceof MenuItemWidgetConfig ||
             pcfElementConfig instanceof MenuItemIteratorWidgetConfig ||
             pcfElementConfig instanceof PanelRefWidgetConfig ||
             pcfElementConfig instanceof MenuItemSetWidgetConfig ||
             pcfElementConfig instanceof MenuItemDividerWidgetConfig ||
             pcfElementConfig instanceof IteratorAddButtonWidgetConfig;
    }
  };
  /**
   * A non-null format here makes getDefaultFormatType return null, so an explicit format
   * suppresses the currency default.
   */
  private NoArgExpression _format = new NoArgExpressionAsString(this, "format");
  private int _numCols;
  /**
   * The picked value is bound as PickedValue. onPopulateTypes sets the return type to the value
   * type, and getPickType reads the first argument type.
   */
  private OneArgExpression _conversionExpression = new OneArgExpression(this, "conversionExpression", "Object", "PickedValue", "Object");
  private NoArgExpression _focusOnStartEditing = new NoArgExpressionAsBoolean(this, "focusOnStartEditing");

  public BaseMethodCall getFocusOnStartEditing()
  {
    return _focusOnStartEditing.get();
  }

  public void setFocusOnStartEditing( String focusOnStartEditing )
  {
    _focusOnStartEditing.set( focusOnStartEditing );
  }

  public void setFocusOnStartEditing( BaseMethodCall focusOnStartEditing )
  {
    this._focusOnStartEditing.set( focusOnStartEditing );
  }

  @Override
  protected void initFlags()
  {
    super.initFlags();
    // Children hide in read-only mode by default. createMenu and createMenuItemButton both read
    // this flag when building the generated menu child.
    setFlag( PCFElementConfigFlag.HIDE_CHILDREN_IF_READ_ONLY, true );
  }

  /**
   * Sets the action available.
   *
   * @param actionAvailable the action available.
   */
  public void setActionAvailable( String actionAvailable )
  {
    _actionAvailable.set( actionAvailable );
  }

  /**
   * Sets the action available.
   *
   * @param actionAvailable the action available.
   */
  public void setActionAvailable( BaseMethodCall actionAvailable )
  {
    _actionAvailable.set( actionAvailable );
  }

  /**
   * Sets whether this input is required.
   *
   * @param required The required.
   */
  public void setRequired( String required )
  {
    _required.set( required );
  }

  /**
   * Sets whether this input is required.
   *
   * @param required The required.
   */
  public void setRequired( BaseMethodCall required )
  {
    _required.set( required );
  }

  public void setRequired( boolean required )
  {
    // Stored as the expression code "true" or "false", the same form as the String overload.
    _required.set( Boolean.toString( required ) );
  }

  /**
   * Sets the statement that is executed when the value of this widget is being
   * set.
   *
   * @param setter The setter.
   */
  public void setSetter( String setter )
  {
    _setter.set( setter );
  }

  /**
   * Sets the statement that is executed when the value of this widget is being
   * set.
   *
   * @param setter The setter.
   */
  public void setSetter( BaseMethodCall setter )
  {
    _setter.set( setter );
  }

  /**
   * Set the font color of fixed text.
   *
   * @param fontColor the font color
   */
  public void setFontColor( String fontColor )
  {
    _fontColor.set( fontColor );
  }

  /**
   * Set the font color of fixed text.
   *
   * @param fontColor the font color
   */
  public void setFontColor( BaseMethodCall fontColor )
  {
    _fontColor.set( fontColor );
  }

  /**
   * Returns the number of columns the text area widget occupies.
   *
   * @return the number of columns the widget occupies.
   */
  public int getNumCols()
  {
    return _numCols;
  }

  /**
   * Sets the number of columns the text area widget occupies.
   *
   * @param numCols The number of columns the widget occupies.
   */
  public void setNumCols( int numCols )
  {
    _numCols = numCols;
  }

  public void setMaxChars( int maxChars )
  {
    // no longer used
  }

  public void setCheckSpelling( boolean checkSpelling )
  {
    // no longer used
  }

  /**
   * Set the value of the widget.
   *
   * @param value The value
   */
  public void setValue( String value )
  {
    _value.set( value );
  }

  public void setValue( BaseMethodCall value )
  {
    _value.set( value );
  }

  /**
   * Mark the widget as always being editable.
   *
   * @param alwaysEditable Whether the widget is always editable
   */
  public void setAlwaysEditable( boolean alwaysEditable )
  {
    setFlag( PCFElementConfigFlag.ALWAYS_EDITABLE, alwaysEditable );
  }

  /**
   * Sets the input conversion method.
   * Method signature is
   * <p/>
   * Object GetInputData(String inputValue)
   * <p/>
   * The returned value will be used when setting the value of the field.
   *
   * @param inputConversion method name
   */
  public void setInputConversion( String inputConversion )
  {
    _inputConversion.set( inputConversion );
  }

  /**
   * Sets the output conversion method.
   * Method signature is
   * <p/>
   * String GetOutputData(Object value)
   *
   * @param outputConversion method name
   */
  public void setOutputConversion( String outputConversion )
  {
    _outputConversion.set( outputConversion );
  }

  /**
   * Sets the input conversion method.
   * Method signature is
   * <p/>
   * Object GetInputData(String inputValue)
   * <p/>
   * The returned value will be used when setting the value of the field.
   *
   * @param aInputConversion method name
   */
  public void setInputConversion( BaseMethodCall aInputConversion )
  {
    _inputConversion.set( aInputConversion );
  }

  /**
   * Sets the output conversion method.
   * Method signature is
   * <p/>
   * String GetOutputData(Object value)
   *
   * @param aOutputConversion method name
   */
  public void setOutputConversion( BaseMethodCall aOutputConversion )
  {
    _outputConversion.set( aOutputConversion );
  }

  /**
   * Sets the request validation expression.
   *
   * @param requestValidationExpression method name
   */
  public void setRequestValidationExpression( String requestValidationExpression )
  {
    _requestValidationExpression.set( requestValidationExpression );
  }

  /**
   * Sets the request validation expression.
   *
   * @param requestValidationExpression validation expression
   */
  public void setRequestValidationExpression( BaseMethodCall requestValidationExpression )
  {
    _requestValidationExpression.set( requestValidationExpression );
  }

  /**
   * Sets whether the widget should automatically submit on change.
   *
   * @param postOnChange Whether the value in the widget should be submitted into the data model
   *                     on an onChange event.
   */
  public void setPostOnChange( boolean postOnChange )
  {
    setFlag( PCFElementConfigFlag.POST_ON_CHANGE, postOnChange );
  }

  /**
   * Sets whether the widget should automatically submit if enter is pressed.
   *
   * @param postChangeOnEnter Whether the value in the widget should be submitted into the data model
   *                          if enter is pressed.
   */
  public void setPostChangeOnEnter( boolean postChangeOnEnter )
  {
    setFlag( PCFElementConfigFlag.POST_CHANGE_ON_ENTER, postChangeOnEnter );
  }

  /**
   * Sets the text to be displayed as help.
   *
   * @param helpText The text to be displayed as help.
   */
  public void setHelpText( String helpText )
  {
    _helpText.set( helpText );
  }

  /**
   * Sets the text to be displayed as help.
   *
   * @param helpText The text to be displayed as help.
   */
  public void setHelpText( BaseMethodCall helpText )
  {
    this._helpText.set( helpText );
  }

  public void setOnChange( String onChange )
  {
    // A null or empty string is ignored and leaves any existing listener in place. Otherwise the
    // listener is built for the "onChange" attribute and passed to the overload below, which
    // rejects a second listener.
    if( !StringUtils.isEmpty( onChange ) )
    {
      setOnChange( PLDependencies.getPCFClassMap().buildActionListener( this, onChange, "onChange" ) );
    }
  }

  public void setOnChange( ActionListener onChange )
  {
    // The check gets a null message while no listener is set, and the error text once one is. A
    // second call is therefore reported instead of silently replacing the first listener.
    Assert.check( _onChange == null ? null : "Cannot set multiple onChange listeners on " + this );
    this._onChange = onChange;
  }

  /**
   * Use this method to copy the onChange action listener from another value widget
   *
   * @param onChange the listener to copy
   */
  public void copyOnChange( ActionListener onChange )
  {
    _onChange = null; // cleared so that setOnChange does not reject the copied listener
    // A null argument is not a GosuActionListener, so it falls to the else branch and _onChange
    // stays null. A Gosu listener with an empty action string also leaves it null, because
    // setOnChange(String) ignores empty input. Other listener types are shared as the same
    // instance.
    if( onChange instanceof GosuActionListener )
    {
      // rebuild the listener for this widget from the action string
      setOnChange( ((GosuActionListener) onChange).getActionString() );
    }
    else
    {
      setOnChange( onChange );
    }
  }

  public void setFormatType( FormatType formatType )
  {
    _formatType = formatType;
  }

  public BaseMethodCall getActionAvailable()
  {
    return _actionAvailable.get();
  }

  public BaseMethodCall getRequired()
  {
    return _required.get();
  }

  public BaseMethodCall getSetter()
  {
    return _setter.get();
  }

  public BaseMethodCall getFontColor()
  {
    return _fontColor.get();
  }

  @Override
  public BaseMethodCall getValueExpression()
  {
    return _value.get();
  }

  final BaseMethodCall getDefaultSetter()
  {
    return _defaultSetter.get();
  }

  public final boolean isAlwaysEditable()
  {
    return getFlag( PCFElementConfigFlag.ALWAYS_EDITABLE );
  }

  @Override
  public final boolean isPostOnChange()
  {
    return getFlag( PCFElementConfigFlag.POST_ON_CHANGE );
  }

  public final boolean isPostChangeOnEnter()
  {
    return getFlag( PCFElementConfigFlag.POST_CHANGE_ON_ENTER );
  }

  @Override
  public IType getValueTypeForReflection()
  {
    return getValueType();
  }

  public BaseMethodCall getInputConversion()
  {
    // Returns null when no input conversion was set, which is what hasInputConversion and
    // convertToObject test.
    return _inputConversion == null ? null : _inputConversion.get();
  }

  public boolean hasInputConversion()
  {
    return getInputConversion() != null;
  }

  /**
   * The presentation value is passed to the input conversion together with the symbol provider.
   * The raw string is returned only when no input conversion is configured.
   */
  public Object convertToObject( PCFThisSymbolProvider symbolSetProvider, String presentationValue )
  {
    // For example, with no input conversion the text "42" comes back as the String "42", not as a
    // number.
    if( hasInputConversion() )
    {
      return _inputConversion.get().invoke( symbolSetProvider, presentationValue );
    }

    return presentationValue;
  }

  public BaseMethodCall getOutputConversion()
  {
    return _outputConversion.get();
  }

  public boolean hasOutputConversion()
  {
    return getOutputConversion() != null;
  }

  public BaseMethodCall getRequestValidationExpression()
  {
    return _requestValidationExpression == null ? null : _requestValidationExpression.get();
  }

  public BaseMethodCall getHelpText()
  {
    return _helpText.get();
  }

  public ActionListener getOnChange()
  {
    return _onChange;
  }

  public FormatType getFormatType()
  {
    return _formatType;
  }

  public boolean isHideChildrenIfReadOnly()
  {
    return getFlag( PCFElementConfigFlag.HIDE_CHILDREN_IF_READ_ONLY );
  }

  public void setHideChildrenIfReadOnly( boolean hideChildrenIfReadOnly )
  {
    setFlag( PCFElementConfigFlag.HIDE_CHILDREN_IF_READ_ONLY, hideChildrenIfReadOnly );
  }

  @Override
  public void onPopulateTypes( StandardSymbolTable kidMap )
  {
    super.onPopulateTypes( kidMap );
    // Runs only while the type is still unknown and a value expression exists. Without a value
    // expression nothing below is narrowed, and getValueType keeps returning null.
    if( _valueType == null && _value.get() != null )
    {
      // we want to be able to flag the error return from a broken value expression
      IExpression parsedExpression;
      // Code-backed values are parsed against the symbols of the child scope so the type can be
      // taken from the parsed expression itself.
      if( _value.get().hasGSCode() )
      {
        try
        {
          String valueExpressionCode = _value.get().getCodeString();
          parsedExpression = ConfigExpressionResolver.parseExpression( kidMap, valueExpressionCode );
        }
        catch( ParseResultsException ex )
        {
          // A failed parse still carries the partly parsed element, so a type can often be derived
          // and the error surfaces later instead of here.
          parsedExpression = (IExpression) ex.getParsedElement();
        }

        if( parsedExpression != null )
        {
          _valueType = new LazyType( GosuExpression.getExpressionType( parsedExpression ) );
        }
        else
        {
          // Fallback when no parsed element is available at all: the holder resolves the type from
          // the same symbol table.
          _valueType = _value.get().resolveType( kidMap );
        }

        try
        {
          // Only a field access such as "a.B" yields property info. Any exception from reading it
          // becomes a verification error on the "value" attribute, carrying the root cause's
          // message.
          if( parsedExpression != null && (parsedExpression instanceof IFieldAccessExpression) )
          {
            _propertyInfo = ((IFieldAccessExpression) parsedExpression).getPropertyInfo();
          }
        }
        catch( Exception e )
        {
          Throwable cause = ExceptionUtil.findExceptionCause( e );
          PCFVerificationContextImpl.getCurrent().addError( this, "has an invalid value expression: " + cause.getMessage(), "value", cause );
        }
      }
      else
      {
        // Values without code take their type from the holder's declared return type, passed by
        // name to the lazy type.
        _valueType = new LazyType( _value.getReturnType().toString() );
      }
    }
    // Propagates the derived type. The setter's argument is renamed VALUE and typed to the value,
    // the output conversion accepts that type, and a picked value must convert to it.
    if( _valueType != null )
    {
      if( _requestValidationExpression != null )
      {
        _requestValidationExpression.setArgType( _valueType.getName() );
      }
      _outputConversion.setArgType( _valueType.getNameFromType() );
      _setter.setArgName( "VALUE" );
      _setter.setArgType( _valueType.getNameFromType() );
      if( _conversionExpression != null )
      {
        _conversionExpression.setReturnType( _valueType.getNameFromType() );
      }
    }
  }

  @Override
  protected String getPickActionString()
  {
    return null;
  }

  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );
    // Elements flagged with an implicit id are exempt, so configs created from code do not trigger
    // the deprecated-setter warning.
    if( getSetter() != null && !getFlag( PCFElementConfigFlag.HAS_IMPLICIT_ID ) )
    {
      context.addWarning( this, "uses the deprecated \"setter\" attribute. Use a writable expression in the \"value\" attribute instead.", null );
    }

    if( getValueExpression() != null )
    {
      IType valueType = getValueType();
      if( valueType == null )
      {
        context.addError( this, "has a null value type", null );
        // Returning here also skips the conversion, onChange and conversionExpression warnings
        // below for this element.
        return;
      }
      // A type literal is not a usable widget value unless it is a display key type. Types
      // assignable to pcf.api.Location get the more specific "PCF location" wording.
      if( (valueType instanceof IMetaType) &&
          !(((IMetaType) valueType).getType() instanceof IDisplayKeyType) )
      {
        String badType = "type literal";
        IType type = ((IMetaType) valueType).getType();
        if( TypeSystem.getByFullName( "pcf.api.Location" ).isAssignableFrom( type ) )
        {
          badType = "PCF location";
        }
        context.addError( this, "has invalid \"value\" expression \"" + getValueExpression().getCodeString() + "\": can't use a " + badType + " as the value of a widget", null );
      }
    }

    // Conversions transform the value, so without a value they can never run; the warning also
    // names the "converter" attribute.
    if( getValueExpression() == null && (getInputConversion() != null || getOutputConversion() != null) )
    {
      context.addWarning( this, "Specifying \"converter\", \"inputConversion\" or \"outputConversion\" has no effect when \"value\" is not specified", null );
    }

    if( getOnChange() != null && !isPostOnChange() )
    {
      context.addWarning( this, "Specifying \"onChange\" has no effect when \"postOnChange\" is false.", null );
    }

    // canBePickedTo counts any descendant ActionWidgetConfig, including the button, link or menu
    // icon that onPrecompile adds as a child.
    if( getConversionExpression() != null && !canBePickedTo() )
    {
      context.addWarning( this, "The \"conversionExpression\" specified will never be used, since this input is not a picker and does not have any MenuItems which pick from another location.", null );
    }

  }

  protected boolean canBePickedTo()
  {
    return PCFElementConfigFindUtil.findDescendent( this, ActionWidgetConfig.class ) != null;
  }

  @Override
  protected boolean hasKnownReadOnlyAncestor()
  {
    // An always-editable widget ignores read-only ancestors. This also lets onPrecompile generate
    // a default setter under a read-only container.
    return !isAlwaysEditable() && super.hasKnownReadOnlyAncestor();
  }

  @Override
  protected boolean isReadOnlyWhenEditableIsNull()
  {
    // With no editable expression, the widget counts as read-only unless it is marked always
    // editable.
    return !isAlwaysEditable();
  }

  @Override
  public boolean couldBeEditable()
  {
    // Without always-editable, the widget needs an explicit editable expression and the inherited
    // check to pass.
    return isAlwaysEditable() || (getEditable() != null && super.couldBeEditable());
  }

  protected boolean shouldHaveValue()
  {
    // Subclasses returning false make both setDefaultSetter overloads ignore their input.
    return true;
  }

  public final IPropertyInfo getPropertyInfo()
  {
    return _propertyInfo;
  }

  protected void setPropertyInfo( IPropertyInfo propertyInfo )
  {
    _propertyInfo = propertyInfo;
  }

  @Override
  public void initFromOtherElement( PCFElementConfig otherConfig, IType valueType )
  {
    super.initFromOtherElement( otherConfig, valueType );
    // The other config must be a ValueWidgetConfig, or this cast throws. The derived _valueType
    // and _propertyInfo are not copied; onPopulateTypes derives them for this config when it runs.
    ValueWidgetConfig genericConfig = (ValueWidgetConfig) otherConfig;
    setRequired( genericConfig.getRequired() );
    // The setter is read from the field, so the package-visible getSetter override path is
    // bypassed and the raw holder value is copied.
    setSetter( genericConfig._setter.get() );
    setFontColor( genericConfig.getFontColor() );
    setValue( genericConfig.getValueExpression() );
    setPostOnChange( genericConfig.isPostOnChange() );
    setPostChangeOnEnter( genericConfig.isPostChangeOnEnter() );
    setAlwaysEditable( genericConfig.isAlwaysEditable() );
    setOnPick( genericConfig.getOnPick() );
    setInputConversion( genericConfig.getInputConversion() );
    setOutputConversion( genericConfig.getOutputConversion() );
    setRequestValidationExpression( genericConfig.getRequestValidationExpression() );
    setHelpText( genericConfig.getHelpText() );
    setHideChildrenIfReadOnly( genericConfig.isHideChildrenIfReadOnly() );
    setActionAvailable( genericConfig.getActionAvailable() );
    setDefaultSetter( genericConfig.getDefaultSetter() );
    setConversionExpression( genericConfig.getConversionExpression() );
    setFlatten( genericConfig.isFlatten() );
    setNumEntriesPerColumn( genericConfig.getNumEntriesPerColumn() );
    setImeMode( genericConfig.getImeMode() );
    // Goes through copyOnChange so any listener already on this config is cleared first, and Gosu
    // listeners are rebuilt for this widget.
    copyOnChange( genericConfig._onChange );
    _formatType = genericConfig._formatType;
    _numCols = genericConfig._numCols;
    setFocusOnStartEditing(genericConfig.getFocusOnStartEditing());
  }

  public Class getSumValueWidgetClass()
  {
    return SumValueWidget.class;
  }

  /**
   * Empty hook run at the start of onPrecompile, before menu children are collected, so items a
   * subclass adds here end up in the generated menu.
   */
  protected void createMenuItems()
  {

  }

  @Override
  protected void onPrecompile()
  {
    super.onPrecompile();
    // Must run before createMenuChild, which collects the MENU_ITEMS children, including any
    // created here.
    createMenuItems();

    ActionWidgetConfig menuChild = createMenuChild();
    if( menuChild != null )
    {
      addChild( menuChild );
    }
    if( _formatType == null )
    {
      // Only a missing format type is defaulted. The same default is pushed to the footer cell's
      // value widget, so a column total shares the cell's format, e.g. CURRENCY.
      _formatType = getDefaultFormatType( _propertyInfo );
      if( getParent() instanceof CellWidgetConfig )
      {
        CellWidgetConfig footerCellConfig = ((CellWidgetConfig) getParent()).getFooterCell();
        if( footerCellConfig != null )
        {
          ValueWidgetConfig footerValueConfig = footerCellConfig.getValueWidgetConfig();
          if( footerValueConfig != null )
          {
            footerValueConfig.setFormatType( _formatType );
          }
        }
      }
    }

    // A default setter is generated only when neither setter exists, a value expression is present
    // and no ancestor is known to be read-only or unavailable.
    if( getSetter() == null && getDefaultSetter() == null && getValueExpression() != null &&
        !hasKnownReadOnlyAncestor() && !hasKnownUnavailableAncestor() )
    {
      String rhs;
      // For example, value "a.B" whose type name is Integer gives "a.B = (__VALUE_TO_SET as
      // Integer)". An unknown type or Object gives "a.B = __VALUE_TO_SET" with no cast.
      if( _valueType != null && _valueType.get() != null && !((IType) _valueType.get()).equals( IJavaType.OBJECT ) )
      {
        rhs = " = (__VALUE_TO_SET as " + _valueType.getName() + ")";
      }
      else
      {
        rhs = " = __VALUE_TO_SET";
      }
      String defaultSetterCode = getValueExpression().getCodeString() + rhs;
      // Interning keeps one shared String instance for identical generated setter code.
      setDefaultSetter( defaultSetterCode.intern() );
    }
  }

  protected ActionWidgetConfig createMenuChild()
  {
    ActionWidgetConfig menuChild = null;
    List menuItems = PCFElementConfigFindUtil.findChildren( this, MENU_ITEMS );
    // No matching children means no menu child, and null is returned.
    if( !menuItems.isEmpty() )
    {
      // Only a lone plain menu item becomes a direct button or link, and only if it has no nested
      // menu items or iterators. Anything else, e.g. one item plus a divider, becomes a menu icon
      // holding every matched child.
      if( menuItems.size() == 1 && menuItems.get( 0 ) instanceof MenuItemWidgetConfig )
      {
        MenuItemWidgetConfig menuItem = (MenuItemWidgetConfig) menuItems.get( 0 );
        if( menuItem.getChildren( MenuItemWidgetConfig.class ).isEmpty() &&
            menuItem.getChildren( IteratorWidgetConfig.class ).isEmpty() )
        {
          ActionWidgetConfig button = createMenuItemButton( menuItem );
          // The item is removed so it is not rendered both as a child and as the generated button.
          removeChild( menuItem );
          menuChild = button;
        }
        else
        {
          menuChild = createMenu( menuItems );
        }
      }
      else
      {
        menuChild = createMenu( menuItems );
      }
    }
    return menuChild;
  }

  /**
   * Ignored when shouldHaveValue is false, so such subclasses never get a default setter from
   * onPrecompile or from initFromOtherElement.
   */
  protected void setDefaultSetter( String defaultSetterCode )
  {
    if( shouldHaveValue() )
    {
      _defaultSetter.set( defaultSetterCode );
    }
  }

  protected void setDefaultSetter( BaseMethodCall defaultSetter )
  {
    if( shouldHaveValue() )
    {
      _defaultSetter.set( defaultSetter );
    }
  }

  protected FormatType getDefaultFormatType( IPropertyInfo propertyInfo )
  {
    // An explicit format always wins, so no default type is chosen.
    if( getFormat() != null )
    {
      return null;
    }
    if( propertyInfo != null )
    {
      // Currency is chosen only when the property's data type is money-based; a null property
      // info, e.g. a non-field value expression, gives null.
      IDataType dataType = DataTypes.get( propertyInfo );
      if( dataType != null && dataType.asConstrainedDataType().isMoneyBased() )
      {
        return FormatType.CURRENCY;
      }
    }
    return null;
  }

  @Override
  public IType getValueType()
  {
    // Null until onPopulateTypes has derived the type.
    return _valueType == null ? null : (IType) _valueType.get();
  }

  private MenuIconWidgetConfig createMenu( List menuItems )
  {
    MenuIconWidgetConfig config = new MenuIconWidgetConfig();
    // The id is this widget's id plus "MenuIcon", e.g. "Amount" becomes "AmountMenuIcon". The icon
    // is visible only when this widget is available.
    config.setId( getId() + MENU_CHILD_SUFFIX );
    config.markImplicitId();
    config.setVisible( getAvailable() );
    config.setElementClass( MenuIconWidget.class );
    for( Object menuItem : menuItems )
    {
      WidgetConfig menuItemWidget = (WidgetConfig) menuItem;
      removeChild( menuItemWidget );
      // Each item is moved from this widget to the menu. It stays hidden in read-only mode if it
      // already was, and is forced hidden when this widget hides its children.
      menuItemWidget.setHideIfReadOnly( menuItemWidget.isHideIfReadOnly() || isHideChildrenIfReadOnly() );
      config.addChild( menuItemWidget );
    }
    return config;
  }

  private ActionWidgetConfig createMenuItemButton( MenuItemWidgetConfig menuItemConfig )
  {
    // A menu item without an id gets "Select" plus this widget's id, e.g. "SelectAmount".
    String buttonId = menuItemConfig.getId() == null ? "Select" + getId() : menuItemConfig.getId();

    // Items with an icon become image buttons that copy the action, icon and pick handler.
    // Otherwise a link is built, using the picker variant for picker menu items.
    if( menuItemConfig.hasIcon() )
    {
      ImageButtonWidgetConfig buttonConfig = new ImageButtonWidgetConfig();
      buttonConfig.setId( buttonId );
      buttonConfig.markImplicitId();
      buttonConfig.setLabel( menuItemConfig.getLabel() );
      buttonConfig.setHideIfReadOnly( isHideChildrenIfReadOnly() );
      buttonConfig.setVisible( menuItemConfig.getVisible() );
      buttonConfig.copyActionFrom( menuItemConfig.getActionListener() );
      buttonConfig.copyIconForOtherConfig( menuItemConfig );
      buttonConfig.setSpaceOnLeft( true );
      buttonConfig.setOnPick( menuItemConfig.getOnPick() );
      buttonConfig.setElementClass( ImageButtonWidget.class );
      return buttonConfig;
    }
    else
    {
      LinkWidgetConfig linkConfig;
      if( menuItemConfig instanceof PickerMenuItemWidgetConfig )
      {
        linkConfig = new PickerLinkWidgetConfig();
        linkConfig.setElementClass( PickerLinkWidget.class );
      }
      else
      {
        linkConfig = new LinkWidgetConfig();
        linkConfig.setElementClass( LinkWidget.class );
      }
      // Copying from the menu item first lets the following calls override the copied id,
      // read-only behaviour, style class and pick handler.
      linkConfig.initFromOtherElement( menuItemConfig, null );
      linkConfig.setId( buttonId );
      linkConfig.markImplicitId();
      linkConfig.setHideIfReadOnly( isHideChildrenIfReadOnly() );
      linkConfig.setStyleClass( "miniButton" );
      linkConfig.setOnPick( menuItemConfig.getOnPick() );
      return linkConfig;
    }
  }

  public List<PCFElementConfig> getCustomChildConfigs()
  {
    // Returns a new empty list on each call, so callers may modify it without affecting this
    // config.
    return new ArrayList <PCFElementConfig>();
  }

  public void setWidth( int width )
  {
    // Any width value is rejected with an exception.
    throw new UnsupportedOperationException( "\"width\" is not supported" );
  }

  public void setFormat( String format )
  {
    // A null or empty format string is ignored and keeps any earlier format, unlike the
    // BaseMethodCall overload, which always stores its argument.
    if( !StringUtils.isEmpty( format ) )
    {
      _format.set( format );
    }
  }

  public void setFormat( BaseMethodCall format )
  {
    _format.set( format );
  }

  public BaseMethodCall getFormat()
  {
    return _format == null ? null : _format.get();
  }

  @Override
  public boolean isFlatten()
  {
    return getFlag( PCFElementConfigFlag.FLATTEN );
  }

  public void setFlatten( boolean flatten )
  {
    setFlag( PCFElementConfigFlag.FLATTEN, flatten );
  }

  @Override
  public int getNumEntriesPerColumn()
  {
    return _numEntriesPerColumn;
  }

  public void setNumEntriesPerColumn( int numEntriesPerColumn )
  {
    this._numEntriesPerColumn = numEntriesPerColumn;
  }

  public ImeMode getImeMode()
  {
    return _imeMode;
  }

  public void setImeMode( ImeMode imeMode )
  {
    this._imeMode = imeMode;
  }

  public IType getValueTypeForAlignment()
  {
    return getValueType();
  }

  public BaseMethodCall getConversionExpression()
  {
    return _conversionExpression.get();
  }

  public void setConversionExpression( String conversionExpression )
  {
    _conversionExpression.set( conversionExpression );
  }

  public void setConversionExpression( BaseMethodCall conversionExpression )
  {
    _conversionExpression.set( conversionExpression );
  }

  protected void setConversionExpressionArgType( String type )
  {
    _conversionExpression.setArgType( type );
  }

  @Override
  public IType getPickType()
  {
    // Resolves, by full name, the first argument type of the conversion expression. That type is
    // "Object" at construction and can be changed through setConversionExpressionArgType.
    return TypeSystem.getByFullName( _conversionExpression.getArgTypes()[0].toString() );
  }

  @Deprecated
  public boolean allowEditorValueAnnotation()
  {
    return false;
  }

  public static final String SMOKETEST_VALUE_BASE_TYPE = "gw.smoketest.platform.web.ValueElement";
  /**
   * Appended to this widget's id by createMenu to form the generated menu icon's id.
   */
  protected static final String MENU_CHILD_SUFFIX = "MenuIcon";

  @Override
  public String getSmokeTestBaseType()
  {
    return SMOKETEST_VALUE_BASE_TYPE;
  }

}
