/*
 * Shows one model value in a page widget and lets the user edit it. A string the client submits is
 * stored by setValueFromRequest, and getCurrentValueAsString prefers it over the model. It stays
 * stored until onUpdateModel converts it with convertValueFromString and writes it through
 * setModelValue, which clears it. Model reads go through getModelValue, which may cache the
 * result, with a sentinel for null, until onClearCachedValues runs. ReflectElement and
 * PostOnChange children change how availability is judged and queue onChange events, and display
 * text comes from output conversion or from number, currency, percentage or presentation-handler
 * formatting. The nested PostOnChangeHelper can hold back one trigger widget's model update until
 * it is released.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.pl.system.util.PercentFormatUtil;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.ActionWidgetUpdateHandler;
import com.elnovio.pl.web.action.EventRenderUtil;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.MethodHandleWithContext;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.config.types.WidgetVerticalAlignment;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.listview.cell.ModalCellRefWidget;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PickerListener;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.search.SearchPanelWidget;
import com.elnovio.pl.web.value.postonchange.PostOnChangeElement;
import com.elnovio.pl.web.value.reflect.ReflectAspectType;
import com.elnovio.pl.web.value.reflect.ReflectElement;
import com.elnovio.pl.web.value.reflect.ReflectRequest;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;
import com.elnovio.pl.web.value.reflect.ReflectionTrigger;
import com.elnovio.pl.web.value.reflect.Reflector;
import com.elnovio.pl.web.widget.MenuContainer;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;

import entity.Versionable;

import gw.api.financials.IMoney;
import gw.api.locale.DisplayKey;
import gw.api.validation.IPresentationHandler;
import gw.api.validation.PresentationType;
import gw.api.web.color.GWColor;
import gw.config.CommonServices;
import gw.datatype.DataTypeException;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.datatype.IPresentableDataType;
import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;
import gw.util.GosuObjectUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

/**
 * A widget that displays and edits a model value. The value is read from and written to the model through the
 * expressions of its {@link ValueWidgetConfig}; values submitted by the user are kept as strings until the model
 * is updated.
 */
public class ValueWidget<T extends ValueWidgetConfig> extends ActionWidget<T>
  implements MenuContainer, PickerListener, ReflectionTrigger, Reflector
{

  private static final Logger logger = PLLoggerCategory.UI;
  /**
   * Sentinel stored in _valueCache when the model value is null, so a cached null can be told
   * apart from no cache entry, which is a null field.
   */
  private static final Object NULL_VALUE = new Object();

  public static final String ALT_MODE_VALUE_PREFIX = "= ";

  /**
   * Holds the string most recently submitted by the client. While it is non-null it overrides the
   * model in getCurrentValueAsString. It is cleared by a successful setModelValue, by
   * onUpdateModel_internal and by clearValueFromRequest.
   */
  private String _valueFromRequest;
  /**
   * Set once the reflection triggers have been pushed to the model for the current request value,
   * so that step runs at most once and isAvailable stops adding trigger-based availability. It is
   * reset each time a new request value is stored.
   */
  private boolean _triggerModelUpdated = false;
  /**
   * Holds the cached model value, or NULL_VALUE for a cached null. A null field means nothing is
   * cached.
   */
  private Object _valueCache;
  /**
   * Lists simple class names whose values are replaced by SENSITIVE_VALUE_STRING in trace logging.
   * They are matched exactly against getClass().getSimpleName(), so a subclass with a different
   * simple name is not masked.
   */
  private static final Set<String> PCF_WIDGETS_TO_OBFUSCATE = new HashSet<>( Arrays.asList( "PasswordValueWidget", "PrivacyValueWidget" ) );
  /**
   * Localized text written to the trace log in place of a masked value. It is looked up once per
   * widget instance.
   */
  private final String SENSITIVE_VALUE_STRING = DisplayKey.get( "Java.Logging.SensitiveDataString" );
  /**
   * When true, onUpdateModel returns at once and the request string stays stored. Only
   * PostOnChangeHelper sets or clears it.
   */
  private boolean _deferUpdateModelForPocTrigger;
  /**
   * True between onPreRender and onPostRender. shouldChildBeAvailable reads it to widen child
   * availability during the render pass.
   */
  private boolean _isRendering = false;


  public ValueWidget( T config )
  {
    super( config );
  }

  public WidgetVerticalAlignment getDefaultVerticalAlignmentForTableDisplay()
  {
    return WidgetVerticalAlignment.MIDDLE;
  }

  @Override
  protected void addToChildren( PCFElement element, int index )
  {
    // Any added child that delegates picking is wired to this widget unless it already has a
    // picker listener, so its picks arrive in onPick.
    super.addToChildren( element, index );
    if( element instanceof PickerListenerDelegate ) {
      PickerListenerDelegate pickerListenerDelegate = ((PickerListenerDelegate) element);
      if( pickerListenerDelegate.getPickerListener() == null ) {
        pickerListenerDelegate.setPickerListener( this );
      }
    }
  }

  /**
   * Determines if the value represented by this widget should be obfuscated. This is used by the logging mechanism to avoid
   * leaking values that contain possible security information. To add support for obfuscation in a harness or custom widget,
   * add the widget name to this class's PCF_WIDGETS_TO_OBFUSCATE set.
   */
  private boolean shouldObfuscateValue()
  {
    return PCF_WIDGETS_TO_OBFUSCATE.contains( getClass().getSimpleName() );
  }

  /**
   * Returns the current value of the widget as a string. This may return either a string received from the
   * request or a string representation of the current model value.
   * Calling this method is distinct from calling {@link #getCurrentValueAsModelObject} in that the return
   * value of this method may contain illegal data inserted by the user.
   */
  @Override
  public String getCurrentValueAsString()
  {
    // A stored request string is returned as is, with no conversion or validation.
    if( isValueFromRequestSet() ) {
      // The trace guard avoids building the log arguments, including the masking choice, when
      // tracing is off.
      if( logger.isTraceEnabled() ) {
        logger.trace( "Returning currentValueAsString \"from request\" for {} with id='{}', value is '{}'",
                      getClass().getSimpleName(), getId(), shouldObfuscateValue() ? SENSITIVE_VALUE_STRING : _valueFromRequest );
      }
      return _valueFromRequest;
    } else {
      // Without a request string the model value is converted. A null model gives "" unless an
      // output conversion returns something else.
      String retValue = convertValueToString( getModelValue() );
      Assert.check( retValue != null ? null : "Convert value to string should never return null.  Widget type = " + getClass().getName() );
      if( logger.isTraceEnabled() ) {
        logger.trace( "Returning currentValueAsString \"converted\" for {} with id='{}', value is '{}'",
                      getClass().getSimpleName(), getId(), shouldObfuscateValue() ? SENSITIVE_VALUE_STRING : retValue );
      }
      return retValue;
    }
  }

  /**
   * This method parses the request string for this value widget and casts it to correct data type.
   */
  public final Object getCurrentValueAsModelObject()
  {
    // Conversion runs on every call. When a request string is set, the user's text is converted,
    // and an empty string becomes null before any input conversion.
    String requestString = getCurrentValueAsString();
    return convertValueFromString( requestString );
  }

  /**
   * Returns the value of the model that is represented by object type.
   */
  public final Object getModelValue()
  {
    // A cache hit returns without evaluating the value expression, and NULL_VALUE maps back to
    // null.
    if( _valueCache != null ) {
      return _valueCache == NULL_VALUE ? null : _valueCache;
    }
    Object retValue = innerGetModelValue();
    // Results, null included, are cached only when isCachingValues allows it. Otherwise each call
    // evaluates the expression again.
    if( isCachingValues() ) {
      _valueCache = retValue == null ? NULL_VALUE : retValue;
    }
    return retValue;
  }
  
  /**
   * Returns the model value unchanged. It differs from the static one-argument getNumericValue
   * further down, which parses strings.
   */
  public Object getNumericValue()
  {
    return getModelValue();
  }

  @Override
  protected void onClearCachedValues()
  {
    // Dropping _valueCache makes the next getModelValue call evaluate the value expression again.
    super.onClearCachedValues();
    _valueCache = null;
  }

  protected Object innerGetModelValue()
  {
    // With no value expression the model value is null. Otherwise the expression is evaluated with
    // this widget as its context.
    return getValueExpression() == null ? null : getValueExpression().invoke( this );
  }

  /**
   * Sets the model value to the given value.
   */
  public void setModelValue( Object newValue )
  {
    // An explicit setter expression takes priority: the value is first coerced to the configured
    // value type and then passed to it. Otherwise a value expression must exist, and its default
    // setter is used.
    if( ((ValueWidgetConfig) getConfig()).getSetter() != null ) {
      newValue = CommonServices.getCoercionManager().convertValue( newValue, ((ValueWidgetConfig) getConfig()).getValueType() );
      ((ValueWidgetConfig) getConfig()).getSetter().invoke( this, newValue );
    } else if( getValueExpression() == null ) {
      throw new IllegalStateException( "Cannot call setModelValue on " + this + " with no value or setter expression defined" );
    }
    else {
      try {
        setModelValueToValueExpression( newValue );
      }
      catch( RuntimeException t ) {

        // The original exception may be wrapped, so use the cause chain to find a DataTypeException
        // and rethrow it in preference to the wrapper.

        Throwable e = t;
        while( e != null && !(e instanceof DataTypeException) ) {
          e = e.getCause();
        }

        if( e != null ) {
          DataTypeException formatExc = (DataTypeException) e;
          assert formatExc instanceof UserDisplayableException;
          throw formatExc;
        }

        throw t;
      }
    }
    // Reached only when the write succeeded, so later reads come from the model. If the write
    // throws, the request string stays in place.
    clearValueFromRequest();
  }

  protected void setModelValueToValueExpression( Object newValue )
  {
    // Without a default setter, the RuntimeException names the widget id, class and file position.
    IMethodHandle defaultSetter = ((ValueWidgetConfig) getConfig()).getDefaultSetter();
    if( defaultSetter == null ) {
      throw new RuntimeException( "Trying to set to a value widget with no setter: " + getId() + " - " + getClass().getSimpleName() + ", " + getFileAndLineNumber() );
    }
    defaultSetter.invoke( this, newValue );
  }

  /**
   * Clears the value received from the request.
   */
  @Override
  public void clearValueFromRequest()
  {
    // After this, isValueFromRequestSet is false and isChanged depends only on the CHANGED flag.
    _valueFromRequest = null;
  }

  protected String getValueFromRequest()
  {
    return _valueFromRequest;
  }

  /**
   * Called only by PostOnChangeHelper, to pause and later resume onUpdateModel.
   */
  private void setDeferUpdateModelForPocTrigger(boolean defer) {
    _deferUpdateModelForPocTrigger = defer;
  }

  /**
   * Updates the model from the request value, unless the update is deferred for a PostOnChange trigger.
   * When availability depends on reflection triggers, those triggers update their models first so that
   * availability is evaluated against an up-to-date model.
   */
  @Override
  public final void onUpdateModel()
  {
    // While the update is deferred the request string stays stored, so a later call made after the
    // flag is cleared still finds it.
    if( _deferUpdateModelForPocTrigger ) {
      return;
    }
    onUpdateModel_internal();
  }

  /**
   * Internal impl that masks the deferred call scheme from subclasses.
   */
  private void onUpdateModel_internal()
  {
    if( isValueFromRequestSet() ) {
      // A widget that is not editable never writes the model, but its request string is still
      // cleared below.
      if( isEditable( null ) ) {
        // Before availability is judged, the other triggers that hold a request value push it to
        // their models, because reflected availability is computed from them. The flag is set
        // before the loop, so a cycle of triggers that call back into this widget does not repeat
        // the step. Each trigger is cast to ValueWidget.
        if( !_triggerModelUpdated && needsToUpdateModelForTriggersFirst() ) {
          _triggerModelUpdated = true;
          findReflectElement().ifPresent( reflectElement ->
                                            reflectElement.getTriggers()
                                              .stream()
                                              .filter( trigger -> trigger != this ) // avoid self-reference
                                              .filter( ReflectionTrigger::isValueFromRequestSet ) // only pick live triggers.
                                              .map( ValueWidget.class::cast )
                                              .forEach( ValueWidget::onUpdateModel ) );
        }

        // An unavailable widget skips the write but still loses its request string. An invalid
        // value returns early and keeps the request string as the current value.
        if( isAvailable() ) {
          if( !isValid( false ) ) {
            return;
          }
          doModelUpdate();
        }
      }
      clearValueFromRequest();
    }
  }

  /**
   * @return {@code true} if the value widget needs to update the model so that it can determine its availability,
   * but <b>only</b> if a value from a request has been set.
   */
  protected boolean needsToUpdateModelForTriggersFirst()
  {
    // True only when a ReflectElement child has an AVAILABLE expression, at least one of its
    // triggers has changed, and all trigger values are valid.
    return isAspectChangedByClientReflection( ReflectAspectType.AVAILABLE );
  }

  /**
   * Called by {@link #onUpdateModel()} to convert the current value and set it on the model.
   */
  protected void doModelUpdate()
  {
    // The stored string is converted and written, which clears it, and then CHANGED is set. This
    // keeps isChanged true after the request string is gone.
    Object newValue = getCurrentValueAsModelObject();
    setModelValue( newValue );
    markChanged();
  }

  /**
   * This method is used to check if the value coming from web page is set.
   */
  @Override
  public boolean isValueFromRequestSet()
  {
    return _valueFromRequest != null;
  }

  /**
   * This method is used to set the value from request.
   */
  public void setValueFromRequest( String valueFromRequest, ValueUpdateContext context )
  {
    // A null string is rejected. An empty string is accepted and later converts to null.
    ArgCheck.nonNull( valueFromRequest, "valueFromRequest" );
    // A value equal to the current text is ignored, so resubmitting an unchanged field neither
    // stores it nor resets the trigger flag. The onChange queue check below runs in both cases.
    if( needsToSetRequestValue( valueFromRequest ) ) {
      _valueFromRequest = valueFromRequest;
      // A new request value needs its reflection triggers applied again, so the once-only guard is
      // reset.
      _triggerModelUpdated = false;
      postSetValueFromRequest();
    }

    queueOnChangeEventIfNeeded( context );
  }

  /**
   * Touches the owning bean when a value from the request is set and the bean is not yet changed.
   */
  @Override
  protected final void onPreserve()
  {
    // Acts only with a pending request value and a Versionable owner. touch is called only if the
    // bean does not already report itself changed.
    if( isValueFromRequestSet() ) {
      Object valueOwner = getValueOwner();
      if( valueOwner instanceof Versionable ) {
        Versionable bean = (Versionable) valueOwner;
        if( !InternalMethods.asVersionableInternal( bean ).isBeanChanged() ) {
          InternalMethods.asVersionableInternal( bean ).touch();
        }
      }
    }
  }

  /**
   * Hook for post-onChange events; marks the onChange event pending and restores the client scroll position.
   */
  protected final void postSetValueFromRequest()
  {
    // Affects only widgets with an active PostOnChange child. The pending flag is set only when
    // that child has an onChange listener, and it is the flag that queueOnChangeEventIfNeeded
    // checks.
    if( isPostOnChange() ) {
      if( getOnChangeListener() != null ) {
        setFlag( PCFElementFlag.ON_CHANGE_EVENT_PENDING, true );
      }

      RequestAttributeUtil.setRestoreClientScrollPosition();
    }
  }

  /**
   * Queues a PostOnChange event if one is pending.
   */
  protected final void queueOnChangeEventIfNeeded( ValueUpdateContext context )
  {
    // The flag, not whether a value was just stored, decides queuing. An event still pending from
    // an earlier submit is queued again on the next one.
    if( getFlag( PCFElementFlag.ON_CHANGE_EVENT_PENDING ) ) {
      context.queueEvent( new PostOnChangeEvent( this ) );
    }
  }

  /**
   * This method is used to check whether to set this value from the request.
   */
  protected boolean needsToSetRequestValue( String valueFromRequest )
  {
    // For example, if the model shows "10" and the client sends "10", nothing is stored, unless a
    // reflection VALUE expression has changed and valid triggers, in which case the client value
    // is kept anyway.
    return isAspectChangedByClientReflection( ReflectAspectType.VALUE ) || !valueFromRequest.equals( getCurrentValueAsString() );
  }

  /**
   * Converts the given object to be formatted on the client-facing widget for reflection versus non-reflection
   */
  public Object convertReflectionValueToString( Object modelValue )
  {
    // Passes forReflection as true. In this class that flag does not change the result, but
    // subclasses that override the conversion methods receive it.
    return internalConvertValueToString( modelValue, true );
  }

  /**
   * Converts the given object to be formatted on the client-facing widget.
   */
  public final String convertValueToString( Object modelValue )
  {
    return internalConvertValueToString( modelValue, false );
  }

  /**
   * Converts the given object to be formatted on the client-facing widget. Attempts to perform user-defined
   * output coversion first, then attempts standard presentation transformation if no user-defined conversion
   * exists. If no conversion is possible, simply uses the toString method of the given model value.
   */
  protected String internalConvertValueToString( Object modelValue, boolean forReflection )
  {
    // Any output conversion result, including "", is returned directly. For example, model 5 with
    // no output conversion goes to formatCurrentValueAsString, and a null model gives "".
    String convertedValue = applyOutputConversion( modelValue, forReflection );
    if( convertedValue != null ) {
      return convertedValue;
    }

    return modelValue == null ? "" : formatCurrentValueAsString( modelValue );
  }

  protected String applyOutputConversion( Object modelValue, boolean forReflection )
  {
    // Returns null only when the config has no output conversion, which tells the caller to fall
    // back to formatting. A conversion that yields null becomes "".
    if( ((ValueWidgetConfig) getConfig()).hasOutputConversion() ) {
      String stringValue = convertToString( modelValue, (ValueWidgetConfig) getConfig() );
      return stringValue == null ? "" : stringValue;
    }
    return null;
  }

  protected String formatCurrentValueAsString( Object modelValue )
  {
    // IMoney is checked before Number, so money keeps its own currency. A plain Number uses the
    // currency renderer with no currency under CURRENCY, and otherwise the number renderer,
    // passing true only for EXACTNUMBER. Any other type uses toString.
    if( modelValue instanceof IMoney ) {
      logger.trace( "Formatting value widget '{}' as IMoney: {}", getId(), modelValue );

      IMoney moneyComponent = (IMoney) modelValue;
      return CurrencyFormatUtil.renderForInput( moneyComponent.getAmount(), moneyComponent.getCurrency() );
    } else if( modelValue instanceof Number ) {
      if( getFormatType() == FormatType.CURRENCY ) {
        logger.trace( "Formatting value widget '{}' as currency: {}", getId(), modelValue );
        return CurrencyFormatUtil.renderForInput( (Number) modelValue, null );
      } else {
        logger.trace( "Formatting value widget '{}' as number: {}", getId(), modelValue );
        return NumberFormatUtil.renderForInput( (Number) modelValue, getFormatType() == FormatType.EXACTNUMBER );
      }
    } else {
      return modelValue.toString();
    }
  }

  public Object convertReflectionValueFromString( String valueString, boolean coerceToReflectionType )
  {
    // Validation comes first and throws UserDisplayableException with the label prefixed. An input
    // conversion result is returned without the reflection-type coercion.
    validateReflectorValue( valueString );
    String stringValue = Strings.emptyToNull( valueString );

    if( ((ValueWidgetConfig) getConfig()).hasInputConversion() ) {
      return ((ValueWidgetConfig) getConfig()).convertToObject( this, stringValue );
    } else {
      Object convertedValue = convertValueFromString( stringValue );
      if( coerceToReflectionType ) {
        return CommonServices.getCoercionManager().convertValue( convertedValue, ((ValueWidgetConfig) getConfig()).getValueTypeForReflection() );
      } else {
        return convertedValue;
      }
    }
  }

  @Override
  public Object convertReflectionValueFromRequest( ReflectRequest reflectRequest, boolean coerceToReflectionType )
  {
    // The trigger value for this widget is looked up in the reflection request by its render id.
    return convertReflectionValueFromString( reflectRequest.getTriggerValue( getRenderId() ), coerceToReflectionType );
  }

  /**
   * This method converts the value of a widget to object type based on input conversion.
   */
  public Object convertValueFromString( String requestValue )
  {
    // Empty and null both become null. Without an input conversion the string itself is returned.
    String stringValue = Strings.emptyToNull( requestValue );

    if( ((ValueWidgetConfig) getConfig()).hasInputConversion() ) {
      return ((ValueWidgetConfig) getConfig()).convertToObject( this, stringValue );
    }
    else {
      return stringValue;
    }
  }

  @Override
  public void onPostStartEditing()
  {
    super.onPostStartEditing();

    // Editing starts with a clean CHANGED flag. The focus request is captured here and acted on
    // once in onPreRender.
    setFlag( PCFElementFlag.CHANGED, false );
    _focusOnStartEditing = isFocusOnStartEditing();
  }

  @Override
  protected boolean onPreRender( boolean visible )
  {
    boolean result = super.onPreRender( visible );
    // Set after super.onPreRender and cleared in onPostRender, so it covers the render pass.
    _isRendering = true;
    // Focus is requested only when the widget is focusable and editable. The captured request is
    // dropped either way, so it applies to one render only.
    if( _focusOnStartEditing ) {
      if( isFocusable( visible ) && isEditable( null ) ) {
        focus( Location.FocusOriginType.FOCUS_ON_START_EDITING_CONFIG );
      }
      _focusOnStartEditing = false;
    }
    return result;
  }

  @Override
  protected void onPostRender()
  {
    super.onPostRender();
    _isRendering = false;
  }

  /**
   * This method is used to check if the value is changed without calling the controller methods.
   */
  public boolean isChanged()
  {
    // True if a model write has happened since editing started, or if a request string is still
    // pending.
    return getFlag( PCFElementFlag.CHANGED ) || isValueFromRequestSet();
  }

  protected void markChanged()
  {
    setFlag( PCFElementFlag.CHANGED, true );
  }

  @Override
  public String getRenderIdForReflection()
  {
    return getRenderId();
  }

  @Override
  public Optional<ReflectElement> findReflectElement()
  {
    // Empty when the widget has no ReflectElement child.
    return Optional.ofNullable( getChild( ReflectElement.class ) );
  }

  @Override
  public final void validateReflectorValue( String userValue )
  {
    // Empty input and widgets that are not editable are not validated. Each failure message gets
    // the label and " : " in front, so label Amount and message Too large give "Amount : Too
    // large".
    if( !StringUtils.isEmpty( userValue ) && isEditable( null ) ) {
      try {
        validateValue( userValue );
      }
      catch( UserDisplayableException e ) {
        String label = getLabel();
        String[] localizedMessages = e.getLocalizedMessages();
        String[] fixed = new String[localizedMessages.length];
        for( int i = 0; i < localizedMessages.length; i++ ) {
          fixed[i] = label + " : " + localizedMessages[i];
        }
        throw new UserDisplayableException( fixed );
      }
    }
  }

  @Override
  public boolean hasPermittedAction()
  {
    // Both the inherited permission and the config's action-available expression must allow the
    // action.
    return super.hasPermittedAction() &&
           isValueActionAvailable();
  }

  public boolean isValueEditEnabled()
  {
    return isAvailable();
  }

  protected boolean isValueActionAvailable()
  {
    IMethodHandle readableExpression = ((ValueWidgetConfig) getConfig()).getActionAvailable();
    // A missing expression or a result that is not a Boolean counts as available.
    if( readableExpression != null ) {
      Object obj = readableExpression.invoke( this );
      if( obj instanceof Boolean ) {
        return (Boolean) obj;
      }
    }

    // default for widgets is "available"
    return true;
  }

  @Override
  public boolean isAvailable()
  {
    // Until triggers are applied for the current request value, a widget with changed availability
    // triggers counts as available even when the model says no. For example, with model
    // availability false and changed triggers this returns true, and once onUpdateModel_internal
    // sets the flag it returns false.
    boolean modelAvailability = super.isAvailable();
    return _triggerModelUpdated ? modelAvailability : (modelAvailability || needsToUpdateModelForTriggersFirst());
  }

  @Override
  public boolean shouldChildBeAvailable( PCFElement child )
  {
    // Outside rendering, children follow this widget's availability. During rendering they are
    // also kept whenever a reflection AVAILABLE expression exists, even if its triggers have not
    // changed.
    if( !_isRendering ) {
      return isAvailable();
    } else {
      return isAvailable() || canAspectBeChangedByClientReflection( ReflectAspectType.AVAILABLE );
    }
  }

  protected final boolean isAspectChangedByClientReflection( ReflectAspectType aspectType )
  {
    // All three checks must pass: an expression for the aspect, a changed trigger, and valid
    // trigger values. The private variant below checks only that the expression exists.
    return findReflectElement().filter( reflectElement -> reflectElement.getMethodExpression( aspectType ).isPresent() )
      .filter( ReflectElement::hasAnyTriggerChanged )
      .filter( ReflectElement::areTriggerValuesValid )
      .isPresent();
  }

  private boolean canAspectBeChangedByClientReflection( ReflectAspectType aspectType )
  {
    return findReflectElement().filter( reflectElement -> reflectElement.getMethodExpression( aspectType ).isPresent() )
      .isPresent();
  }

  public ValueWrapperWidget getValueWrapperWidget()
  {
    // Returns the nearest ValueWrapperWidget ancestor, or null. getCellWrapperWidget narrows it to
    // a CellWidget.
    return PCFElementFindUtil.findAncestorByClass( this, ValueWrapperWidget.class );
  }

  public Optional<CellWidget<?>> getCellWrapperWidget() {
    return Optional.ofNullable(getValueWrapperWidget())
      .filter(CellWidget.class::isInstance)
      .map(w -> (CellWidget<?>) w);
  }

  /**
   * This method is called by the framework when a value is picked by the user.
   */
  @Override
  public final void onPick( Object picked )
  {
    // Nothing happens unless pickValue wrote the model. Then the widget is marked changed, and the
    // onPick expression, if configured, runs with the original picked object rather than the
    // converted one.
    boolean valuePicked = pickValue( picked );
    if( valuePicked ) {
      setFlag( PCFElementFlag.CHANGED, true );
      if( hasOnPick() ) {
        getOnPickExpression().invoke( this, picked );
      }
    }
  }

  protected boolean pickValue( Object picked )
  {
    // A widget that is not editable ignores picks. The picked object goes through the conversion
    // expression and then setModelValue, which also clears any pending request string.
    if( isEditable( null ) ) {
      Object convertedValue = convertPickedValue( picked );
      setModelValue( convertedValue );
      return true;
    }
    return false;
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context )
  {
    super.onPostCreate( context );
    // Menu items are wired to this widget after creation so their picks reach onPick. Unlike
    // addToChildren, this replaces any listener already set.
    List<MenuItemWidget> menuItems = getChildren( PCFElementByClassCriteria.MENU_ITEM_WIDGET );
    for( MenuItemWidget menuItemWidget : menuItems ) {
      menuItemWidget.setPickerListener( this );
    }
  }

  public IPropertyInfo getPropertyInfo()
  {
    return ((ValueWidgetConfig) getConfig()).getPropertyInfo();
  }

  protected final IDataType getDataType()
  {
    IPropertyInfo property = getPropertyInfo();
    // Null when there is no property info.
    return property == null ? null : DataTypes.get( property );
  }


  public boolean isRequired()
  {
    // A required expression, from this config or from an enclosing modal cell, decides by
    // returning exactly Boolean.TRUE. Without one, the widget is required only when the backing
    // entity property disallows null and isRequiredIfBackingDataIsNonNullable returns true.
    MethodHandleWithContext requiredExpr = getRequiredExpression();
    if( requiredExpr.isEmpty() ) {
      if( isRequiredIfBackingDataIsNonNullable() && getPropertyInfo() instanceof IEntityPropertyInfo ) {
        if( !InternalMethods.asIEntityPropInfoInternal( (IEntityPropertyInfo) getPropertyInfo() ).allowNullValue() ) {
          return true;
        }
      }
      return false;
    }
    return Boolean.TRUE.equals( requiredExpr.invoke() );
  }

  /**
   * Whether a non-nullable backing entity property makes this widget required when no required expression is set.
   * <p>
   * Subclasses can override.
   */
  protected boolean isRequiredIfBackingDataIsNonNullable()
  {
    return true;
  }

  /**
   * Validates the value for this widget.
   */
  @Override
  protected final void onValidate( Boolean parentEditable )
  {
    String currentValueAsString;
    // The checks run in order: editable, available, then non-empty current text. validateValue
    // then runs on the request string if one is set, and otherwise on the model's text.
    if( !isEditable( parentEditable ) ) {
      return;
    }
    if( !isAvailable() ) {
      return;
    }
    // Skip the validation when the value is empty.
    if( StringUtils.isEmpty( currentValueAsString = getCurrentValueAsString() ) ) {
      return;
    }
    validateValue( currentValueAsString );
  }

  @Override
  protected boolean canIgnoreRequestValidationError()
  {
    // True if there is a descendant picker action widget that submits the page to the server
    return PCFElementFindUtil.findDescendantByCriteria( this, new PCFElementFindCriteria()
    {
      @Override
      public boolean isMatch( PCFElement pcfElement )
      {
        return pcfElement instanceof ActionWidget &&
               pcfElement instanceof PickerListenerDelegate &&
               EventRenderUtil.checkForEvent( null, (ActionWidget<?>) pcfElement, ActionWidgetUpdateHandler.ACTION_EVENT_TYPE );
      }
    } ) != null;
  }

  /**
   * This method is called by the framework to validate the user input by running the request validation
   * expression, if any, against the converted value.
   */
  public void validateValue( String currentValueAsString ) throws UserDisplayableException
  {
    executeRequestValidationExpression( currentValueAsString );
  }

  private void executeRequestValidationExpression( String currentValueAsString )
  {
    // With no request validation expression nothing is checked.
    if( ((ValueWidgetConfig) getConfig()).getRequestValidationExpression() != null ) {
      Object valueObject;
      try {
        // A value that converts to null, or fails to convert, is not reported here.
        valueObject = convertValueFromString( currentValueAsString );

        if( valueObject == null ) {
          return;
        }
      }
      catch( Exception failToConvertValue ) {
        return;
      }
      // The converted value is coerced to the widget's value type before the expression sees it.
      // Any non-null result counts as an error, and its toString becomes the message.
      Object convertedValue = CommonServices.getCoercionManager().convertValue( valueObject, getValueType() );
      Object errors = ((ValueWidgetConfig) getConfig()).getRequestValidationExpression().invoke( this, convertedValue );
      if( errors != null ) {
        throw new UserDisplayableException( errors.toString() );
      }
    }
  }

  public static boolean anyValueWidgetChanged( PCFElement element )
  {
    // Walks the tree depth-first, checking the element before its children, and stops at the first
    // changed ValueWidget.
    if( element instanceof ValueWidget ) {
      ValueWidget valueWidget = (ValueWidget) element;
      if( valueWidget.isChanged() ) {
        return true;
      }
    }
    for( int i = 0; i < element.getNumChildren(); i++ ) {
      PCFElement child = element.getChild( i );
      if( anyValueWidgetChanged( child ) ) {
        return true;
      }
    }
    return false;
  }
  public static boolean anyValueWidgetHasValueFromRequest( PCFElement element )
  {
    // Same walk as anyValueWidgetChanged, but it tests only for a pending request string and
    // ignores the CHANGED flag.
    if( element instanceof ValueWidget ) {
      ValueWidget valueWidget = (ValueWidget) element;
      if( valueWidget.isValueFromRequestSet() ) {
        return true;
      }
    }
    for( int i = 0; i < element.getNumChildren(); i++ ) {
      PCFElement child = element.getChild( i );
      if(anyValueWidgetHasValueFromRequest( child ) ) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected boolean onValidateModel()
  {
    // Every path returns false. Problems are reported as messages on the location instead.
    if( !isEditable( null ) ) {
      return false;
    }

    if( !isAvailable() ) {
      return false;
    }

    // A required widget with a null model adds a missing-required message, using the nameless key
    // when the label is blank. Otherwise the inherited model validation runs and its result is
    // ignored.
    if( isRequired() && isModelValueNull() ) {
      WebMessage msg;
      if( StringUtils.isBlank( getLabel() ) ) {
        msg = new WebMessage( this, new UserDisplayableException( new com.elnovio.pl.system.locale.DisplayKey( "Java.Validation.MissingRequiredNameless" ) ) );
      }
      else {
        msg = new WebMessage( this, new UserDisplayableException( new com.elnovio.pl.system.locale.DisplayKey( "Java.Validation.MissingRequired" ), getLabel() ) );
      }
      getLocation().getWebMessageContext().addMessage( msg );
    } else {
      // check if the value is valid
      super.onValidateModel();
    }

    return false;
  }

  protected boolean isModelValueNull()
  {
    // Reads through getModelValue, so a cached value is used if present.
    return getModelValue() == null;
  }

  public Class getDefaultPrinter()
  {
    return ValueWidgetPrinter.class;
  }

  /**
   * This method determines the data type of the value model.
   */
  @Override
  public IType getValueType()
  {
    // Null when there is no value expression, even if the config has a value type.
    return (((ValueWidgetConfig) getConfig()).getValueExpression() == null) ? null : ((ValueWidgetConfig) getConfig()).getValueType();
  }

  public ActionListener getOnChangeListener()
  {
    // The onChange listener belongs to the PostOnChange child, so this is null without one.
    PostOnChangeElement postOnChangeElem = getChild( PostOnChangeElement.class );
    if( postOnChangeElem != null ) {
      return postOnChangeElem.getConfig().getOnChangeActionListener();
    }
    return null;
  }

  public String getCurrentValueForDisplay()
  {
    return getFormattedValue();
  }

  public String getFormattedValue()
  {
    // Formats the model value, with the current string, from the request or the model, as fallback
    // text.
    return getFormattedValue( getModelValue(), getCurrentValueAsString() );
  }

  protected String getFormattedValue( Object modelValue, String valueAsString )
  {
    return getFormattedValue( modelValue, valueAsString, getFormatType() );
  }

  protected String getFormattedValue( Object modelValue, String valueAsString, FormatType formatType )
  {
    // CURRENCY and PERCENTAGEPOINTS have their own formatters. Otherwise a number pattern formats
    // Number values directly and wraps other values in its prefix and suffix. Without a pattern, a
    // GOSU presentation handler formats a non-null value. Every other case ends in
    // getWidgetSpecificFormattedValue.
    if( formatType == FormatType.CURRENCY ) {
      return getCurrencyValue( modelValue, valueAsString );
    } else if( formatType == FormatType.PERCENTAGEPOINTS ) {
      return getPercentageValue( modelValue, valueAsString );
    } else {
      DecimalFormat format;

      if( (format = getNumberFormat()) != null && modelValue != null) {
        if( modelValue instanceof Number ) {
          return format.format( modelValue );
        }

        String prefix = getFormatPrefix();
        String suffix = getFormatSuffix();

        if( prefix != null || suffix != null ) {
          // For example, prefix "(" and suffix ")" with text "12" give "(12)", and a missing affix
          // counts as empty.
          return Strings.nullToEmpty( prefix ) + valueAsString + Strings.nullToEmpty( suffix );
        }
      } else {
        IPresentationHandler handler;
        if( (handler = getPresentationHandler()) != null && modelValue != null) {
          return handler.formatReadOnly( modelValue, getValueOwner() );
        }
      }
    }
    return getWidgetSpecificFormattedValue( valueAsString );
  }

  protected String getWidgetSpecificFormattedValue( String valueAsString )
  {
    return valueAsString;
  }

  public FormatType getFormatType()
  {
    // A format type set in config wins. Otherwise the config derives a default from the property
    // info.
    FormatType formatType = ((ValueWidgetConfig) getConfig()).getFormatType();
    if( formatType == null ) {
      formatType = ((ValueWidgetConfig) getConfig()).getDefaultFormatType( getPropertyInfo() );
    }
    return formatType;
  }


  public final String getFormatPrefix()
  {
    // Prefix and suffix are both null when the format's multiplier is not 1, such as a pattern
    // that multiplies by 100.
    if( getFormatType() == FormatType.CURRENCY ) {
      GWCurrencyFormat gwCurrencyFormat = getGwCurrencyFormat();
      return (gwCurrencyFormat.getMultiplier() != 1) ? null : gwCurrencyFormat.getPositivePatternPrefix();
    }

    // CURRENCY has already returned above, which matters because getNumberFormat throws for that
    // type.
    DecimalFormat format = getNumberFormat();
    if( format == null ) {
      IPresentationHandler handler = getPresentationHandler();
      return handler != null ? handler.getPrefix( getModelValue(), getValueOwner() ) : null;
    } else {
      return format.getMultiplier() != 1 ? null : format.getPositivePrefix();
    }
  }

  public final String getFormatSuffix()
  {
    if( getFormatType() == FormatType.CURRENCY ) {
      GWCurrencyFormat gwCurrencyFormat = getGwCurrencyFormat();
      return (gwCurrencyFormat.getMultiplier() != 1) ? null : gwCurrencyFormat.getPositivePatternSuffix();
    }

    // PERCENTAGEPOINTS always gets the suffix "%", whatever the pattern says.
    if( getFormatType() == FormatType.PERCENTAGEPOINTS ) {
      return "%";
    }

    DecimalFormat format = getNumberFormat();
    if( format == null ) {
      IPresentationHandler handler = getPresentationHandler();
      return handler != null ? handler.getSuffix( getModelValue(), getValueOwner() ) : null;
    } else {

      return format.getMultiplier() != 1 ? null : format.getPositiveSuffix();
    }
  }

  private String getPercentageValue( Object modelValue, String strValue )
  {
    // A numeric string is parsed first. A value that stays non-numeric returns strValue unchanged.
    Object value = getNumericValue(modelValue);
    if( value instanceof Number ) {
      Number points = (Number) value;

      // -1 means no scale is known, so the default percentage formatting applies. A property with
      // a data type uses its scale, and a null scale means 0 decimal places.
      int decimalPlaces = -1;
      IPropertyInfo propertyInfo = getPropertyInfo();
      if( propertyInfo != null ) {
        IDataType dataType = DataTypes.get( propertyInfo );
        if( dataType != null ) {
          Integer scale = dataType.asConstrainedDataType().getScale( getValueOwner(), propertyInfo );
          if( scale != null ) {
            decimalPlaces = scale;
          } else {
            decimalPlaces = 0;
          }
        }
      }

      if( decimalPlaces == -1 ) {
        strValue = PercentFormatUtil.formatPercentagePoints( points );
      } else {
        strValue = PercentFormatUtil.formatPercentagePoints( points, decimalPlaces );
      }
    }
    return strValue;
  }

  private static String getCurrencyValue( Object value, String strValue )
  {
    // Money is rendered with its own currency. Money with a null amount is not a Number and falls
    // back to strValue. Plain numbers are rendered without a currency argument.
    value = getNumericValue( value );
    if( (value instanceof IMoney) && ((IMoney) value).getAmount() != null ) {
      IMoney money = (IMoney) value;
      return CurrencyFormatUtil.render( money.getAmount(), money.getCurrency(), false );
    } else if( value instanceof Number ) {
      return CurrencyFormatUtil.render( (Number) value, false );
    }
    return strValue;
  }

  private static Object getNumericValue( Object value )
  {
    // Only String inputs are parsed, and a ConversionException leaves the original string. Other
    // types pass through unchanged.
    if( value instanceof String ) {
      try {
        value = NumberFormatUtil.parse( (String) value );
      }
      catch( ConversionException e ) {
        // not a number; keep the string value
      }
    }
    return value;
  }

  protected final IPresentationHandler getPresentationHandler()
  {
    // A handler is returned only when the data type's presentation type is GOSU, and null
    // otherwise.
    IPropertyInfo propertyInfo = getPropertyInfo();

    IPresentationHandler handler = null;
    if( propertyInfo != null ) {
      IDataType dataType = DataTypes.get( propertyInfo );
      if( dataType != null ) {
        IPresentableDataType presentable = dataType.asPresentableDataType();
        if( presentable.getPresentationType( getValueOwner(), propertyInfo ) == PresentationType.GOSU ) {
          handler = presentable.getGosuPresentationHandler( getValueOwner(), propertyInfo );
        }
      }
    }
    return handler;
  }

  protected final DecimalFormat getNumberFormat()
  {
    // Currency formatting goes through getGwCurrencyFormat, so callers must check the format type
    // before calling this.
    if( getFormatType() == FormatType.CURRENCY ) {
      throw new IllegalStateException( "Do not use this to format Currency values; use getGwCurrencyFormat() instead." );
    }

    String pattern = null;
    IMethodHandle formatExpr = getFormat();
    // A format expression in config takes priority. Otherwise the data type's display format is
    // used, except under GOSU presentation, where a handler formats instead.
    if( formatExpr != null ) {
      pattern = (String) formatExpr.invoke( this );
    } else {
      IPropertyInfo propertyInfo = getPropertyInfo();
      if( propertyInfo != null ) {
        IDataType dataType = DataTypes.get( propertyInfo );
        if( dataType != null ) {
          IPresentableDataType presentable = dataType.asPresentableDataType();
          if( presentable.getPresentationType( getValueOwner(), propertyInfo ) == PresentationType.GOSU ) {
            pattern = null;
          } else {
            pattern = presentable.getDisplayFormat( getValueOwner(), propertyInfo );
          }
        }
      }
    }

    // A null or empty pattern yields null, which sends callers to the presentation handler.
    // Otherwise the pattern is combined with the current locale's decimal symbols.
    if( !StringUtils.isEmpty( pattern ) ) {
      NumberFormat javaNumberFormat = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getNumberFormat().getJavaNumberFormat();
      DecimalFormat format;

      try {
        if( javaNumberFormat instanceof DecimalFormat ) {
          format = new DecimalFormat( pattern, ((DecimalFormat) javaNumberFormat).getDecimalFormatSymbols() );
        } else {
          format = new DecimalFormat();
        }
      }
      catch( IllegalArgumentException e ) {
        // When the pattern is rejected, the JDK parser splits it: its positive prefix and suffix
        // are saved, all affixes are removed to get a bare numeric pattern, and the saved positive
        // affixes are set on the new format. Negative affixes are not restored.
        java.text.DecimalFormat improperDecimalFormat = new java.text.DecimalFormat( pattern );
        String positiveSuffix = improperDecimalFormat.getPositiveSuffix();
        String positivePrefix = improperDecimalFormat.getPositivePrefix();
        improperDecimalFormat.setNegativePrefix( "" );
        improperDecimalFormat.setPositivePrefix( "" );
        improperDecimalFormat.setPositiveSuffix( "" );
        improperDecimalFormat.setNegativeSuffix( "" );
        String strippedPattern = improperDecimalFormat.toPattern();
        format = new DecimalFormat( strippedPattern, ((DecimalFormat)javaNumberFormat).getDecimalFormatSymbols() );
        format.setPositivePrefix( positivePrefix );
        format.setPositiveSuffix( positiveSuffix );
      }

      // EXACTNUMBER removes the fraction-digit limit and INTEGERNUMBER allows none, so 2.5 under
      // INTEGERNUMBER formats with no fraction digits.
      if( getFormatType() == FormatType.EXACTNUMBER ) {
        format.setMaximumFractionDigits( Integer.MAX_VALUE );
      } else if( getFormatType() == FormatType.INTEGERNUMBER ) {
        format.setMaximumFractionDigits( 0 );
      }

      return format;
    }
    else {
      return null;
    }
  }

  protected GWCurrencyFormat getGwCurrencyFormat()
  {
    // Asks CurrencyFormatUtil with a null argument. Subclasses can override this to supply another
    // format.
    return CurrencyFormatUtil.getCurrencyFormat( null );
  }

  private IMethodHandle getFormat()
  {
    return ((ValueWidgetConfig) getConfig()).getFormat();
  }

  public boolean isFocusable( Boolean visible )
  {
    // A null argument means visibility is unknown, so it is computed with isVisible.
    if( visible == null ) {
      visible = isVisible();
    }
    return visible;
  }

  @Override
  public boolean getEditableValue( Boolean parentEditable )
  {
    // An always-editable config makes the widget editable whatever the inherited rules say.
    return isAlwaysEditable() || super.getEditableValue( parentEditable );
  }

  public Optional<GWColor> getFontColor()
  {
    // The font color expression may come from an enclosing modal cell and may yield null, a string
    // or a GWColor. GWColor turns that into an Optional.
    Object nullOrStrOrGWColor = getExpressionWithDefaultFromModalCell( ValueWidgetConfig::getFontColor ).invoke();
    return GWColor.processColorExpressionResult( nullOrStrOrGWColor );
  }

  protected MethodHandleWithContext getIconLabelExpression()
  {
    return new MethodHandleWithContext( ((ValueWidgetConfig)getConfig()).getIconLabel(), this );
  }

  public String getIconLabel()
  {
    MethodHandleWithContext iconLabelMethodContext = getIconLabelExpression();

    if( iconLabelMethodContext != null ) {
      return iconLabelMethodContext.invokeAsStringOrNull();
    }

    return "";
  }

  @Override
  public void widgetEvent_internal( WidgetEvent event )
  {
    if( event instanceof PostOnChangeEvent ) {
      // The pending flag is cleared before the listener runs, so it stays cleared even if the
      // listener throws.
      setFlag( PCFElementFlag.ON_CHANGE_EVENT_PENDING, false );
      getOnChangeListener().action( event.getWidgetSource(), event );
    } else {
      super.widgetEvent_internal( event );
    }
  }

  @Override
  public IMethodHandle getValueExpression()
  {
    return ((ValueWidgetConfig) getConfig()).getValueExpression();
  }

  public MethodHandleWithContext getRequiredExpression()
  {
    return getExpressionWithDefaultFromModalCell( ValueWidgetConfig::getRequired );
  }

  /**
   * Set in onEnter from the PostOnChange element's disable-post-on-enter expression. When true,
   * isPostOnChange reports false although the child exists. It keeps its last value when the
   * expression is absent.
   */
  boolean _disablePocOnEnter = false;
  private boolean _focusOnStartEditing;
  /**
   * Computed in onEnter. It is true when any ancestor is a SearchPanelWidget.
   */
  private boolean _isInSearchPanel;

  @Override
  protected void onEnter()
  {
    super.onEnter();

    PostOnChangeElement postOnChangeElem = getChild( PostOnChangeElement.class );

    if( postOnChangeElem != null ) {
      IMethodHandle expression = postOnChangeElem.getConfig().getDisablePostOnEnter();

      if( expression != null ) {
        _disablePocOnEnter = Boolean.TRUE.equals( expression.invoke( this) );
      }
    }

    _isInSearchPanel = PCFElementFindUtil.findAncestorByClass( this, SearchPanelWidget.class ) != null;
  }

  public boolean isInSearchPanel()
  {
    return _isInSearchPanel;
  }

  @Override
  public boolean isPostOnChange()
  {
    PostOnChangeElement postOnChangeElem = getChild(PostOnChangeElement.class);
    // Requires a PostOnChange child that onEnter has not disabled.
    return postOnChangeElem != null && !_disablePocOnEnter;
  }

  @Override
  public boolean hasOnPick()
  {
    return getOnPickExpression() != null;
  }

  public IMethodHandle getOnPickExpression()
  {
    return ((ValueWidgetConfig) getConfig()).getOnPick();
  }

  public boolean isAlwaysEditable()
  {
    return ((ValueWidgetConfig)getConfig()).isAlwaysEditable();
  }

  /**
   * @return true iff this ValueWidget wants to be focused when editing starts
   */
  private boolean isFocusOnStartEditing()
  {
    IMethodHandle handler = ((ValueWidgetConfig) getConfig()).getFocusOnStartEditing();
    // Only an exact Boolean.TRUE result counts.
    return handler != null && Boolean.TRUE.equals( handler.invoke( this ) );
  }

  /**
   * Set this ValueWidget as the focused widget.
   */
  public void focus(Location.FocusOriginType focusOriginType )
  {
    // Focus is recorded on the location by render id, together with where the focus request came
    // from.
    getLocation().setFocusedId( getRenderId(), focusOriginType);
  }


  private boolean hasValueOwner()
  {
    // A value owner exists only when both property info and a value root expression are
    // configured.
    return getPropertyInfo() != null &&
           ((ValueWidgetConfig) getConfig()).getValueRoot() != null;
  }

  public boolean doesMatchValidation( Object bean, String fieldName )
  {
    // True when the given bean equals the evaluated value root and the field name matches the
    // property name, ignoring case. False when there is no owner or the root evaluates to null.
    if( hasValueOwner() ) {
      Object rootBean = ((ValueWidgetConfig) getConfig()).getValueRoot().invoke( this );
      if( rootBean != null ) {
        String beanFieldName = getPropertyInfo().getName();
        return (GosuObjectUtil.equals( bean, rootBean ) && fieldName.equalsIgnoreCase( beanFieldName ));
      }
    }
    return false;
  }

  public boolean allowAltROModelValue()
  {
    // Returns false here, so no alternate read-only value is offered unless a subclass overrides
    // both methods.
    return false;
  }

  public Object getAltROModelValue()
  {
    return null;
  }

  @Override
  public int getNumEntriesPerColumn()
  {
    return ((ValueWidgetConfig) getConfig()).getNumEntriesPerColumn();
  }

  @Override
  public boolean isFlatten()
  {
    return ((ValueWidgetConfig) getConfig()).isFlatten();
  }

  @Override
  public ValueWidget getValueWidget()
  {
    return this;
  }

  protected Object convertPickedValue( Object newValue )
  {
    IMethodHandle conversionHandler = ((ValueWidgetConfig) getConfig()).getConversionExpression();
    // A null pick skips the conversion expression and stays null.
    if( conversionHandler != null && newValue != null ) {
      newValue = conversionHandler.invoke( this, newValue );
    }
    return newValue;
  }

  public String convertToString( Object modelValue, ValueWidgetConfig valueWidgetConfig )
  {
    IMethodHandle outputConversion = valueWidgetConfig.getOutputConversion();
    // With an output conversion, the model value goes to that expression and its result is cast to
    // String. Otherwise toString is used, and null stays null.
    if( outputConversion != null ) {
      return (String) outputConversion.invoke( this, modelValue );
    } else {
      return modelValue == null ? null : modelValue.toString();
    }
  }

  protected Object getValueOwner()
  {
    // The value root expression is evaluated on every call and is not cached.
    if( hasValueOwner() ) {
      return ((ValueWidgetConfig) getConfig()).getValueRoot().invoke( this );
    }
    return null;
  }

  @Override
  public String getConfirmMessage()
  {
    String msg = super.getConfirmMessage();
    // A confirmation from the parent wins. A generic change confirmation with the label is built
    // only when there is none and showConfirmMessage allows it.
    if( msg == null && showConfirmMessage() ) {
      msg = DisplayKey.get("Java.Web.Value.ConfirmChange", getLabel());
    }
    return msg;
  }

  public boolean isPostChangeOnEnter()
  {
    return ((ValueWidgetConfig) getConfig()).isPostChangeOnEnter();
  }

  @Override
  protected boolean shouldRegisterShortcut( RenderContext context )
  {
    // Shortcuts are registered only for widgets that do not allow editing or are not editable at
    // the moment, and only if the parent allows it. An editable input gets none.
    return (!allowsEditing() || !isEditable( null )) && super.shouldRegisterShortcut( context );
  }

  protected boolean allowsEditing()
  {
    return true;
  }

  @Override
  protected MethodHandleWithContext getLabelExpression()
  {
    // Inside a modal cell, the cell's label is preferred when it is not empty. Otherwise the
    // inherited label expression is used.
    ModalCellRefWidget modalCellRef = findEnclosingModalCell();
    if( modalCellRef != null ) {
      MethodHandleWithContext modalCellRefLabel = new MethodHandleWithContext( modalCellRef.getCellWidgetConfig().getLabel(), modalCellRef );

      if( !modalCellRefLabel.isEmpty() ) {
        return modalCellRefLabel;
      }
    }

    return super.getLabelExpression();
  }

  private MethodHandleWithContext getExpressionWithDefaultFromModalCell( GetMethodHandle getter )
  {
    // The expression comes from this widget's config. Only when that is null and a modal cell
    // encloses the widget is the cell's value widget config asked, with the cell as context. The
    // result may wrap a null handle, which callers see as empty.
    IMethodHandle local = getter.get( ((ValueWidgetConfig) getConfig()) );
    if( local == null ) {
      ModalCellRefWidget modalCellRefWidget = findEnclosingModalCell();
      if( modalCellRefWidget != null ) {
        ValueWidgetConfig modalRefValueWidgetConfig = modalCellRefWidget.getCellWidgetConfig().getValueWidgetConfig();

        return new MethodHandleWithContext( getter.get( modalRefValueWidgetConfig ), modalCellRefWidget );
      }
    }

    return new MethodHandleWithContext( local, this );
  }

  private ModalCellRefWidget findEnclosingModalCell()
  {
    return PCFElementFindUtil.findAncestorByClass( this, ModalCellRefWidget.class );
  }

  /**
   * Lets getExpressionWithDefaultFromModalCell read the same expression from two configs, for
   * example ValueWidgetConfig::getRequired.
   */
  private interface GetMethodHandle
  {
    public IMethodHandle get( ValueWidgetConfig config );
  }

  public boolean hasFooterValue()
  {
      // Any non-empty current text counts as a footer value, whether typed or converted from the
      // model.
      return !StringUtils.isEmpty(getCurrentValueAsString());
  }

  @Override
  public Optional<Reflector.ReflectionValue> getReflectionValue( ReflectAspectType aspectType, ReflectRequest request )
  {
    // Runs the reflection expression for the aspect and keeps only changed results. VALUE results
    // become display strings first. For widgets that are not editable, every result then goes
    // through getFormattedValue, with its toString, or "" for null, as fallback text.
    return findReflectElement()
      .flatMap( reflectElement -> reflectElement.executeReflectionExpression( request, aspectType, this, true ) )
      .filter( Reflector.ReflectionValue::isChanged )
   .map( reflectionValue -> {
     if( aspectType == ReflectAspectType.VALUE ) {
       return reflectionValue.map( this::convertReflectionValueToString ) ;
     } else {
       return reflectionValue;
     }
   } )
    .map( reflectionValue -> {
      if( !isEditable( null ) ) {
        return reflectionValue.map( value -> getFormattedValue( value, value == null ? "" : value.toString() ) );
      } else {
        return reflectionValue;
      }
    } );
  }

  @Override
  public Optional<ReflectionDetails> calcReflectionDetails()
  {
    // Outside edit mode no reflection details are produced.
    if (!getLocation().isInEditMode()){
      return Optional.empty();
    }
    return findReflectElement().map( reflectElement -> {
      // Trigger render ids are joined with commas, so triggers a and b give "a,b".
      String reflectionTriggersIds = reflectElement.getTriggers()
        .stream()
        .map( ReflectionTrigger::getRenderIdForReflection )
        .collect( Collectors.joining( "," ) );
      boolean reflectsDirectChangesOnly = reflectElement.isReflectDirectChangesOnly();
      return new ReflectionDetails( reflectionTriggersIds, reflectsDirectChangesOnly );
    } );
  }

  /**
   * Finds the PostOnChange trigger widget by its render id and, if its PostOnChange element defers the update,
   * defers the trigger's model update until {@link #updatePocTriggerModel()} is called.
   */
  public static class PostOnChangeHelper
  {
    /**
     * Holds the trigger's render id. The widget found for it is kept in _pocWidget, and
     * _deferUpdate records whether its PostOnChange element asked to defer.
     */
    private String _pocTriggerId;
    private ValueWidget<?> _pocWidget;
    private boolean _deferUpdate = false;

    public static PostOnChangeHelper forTriggerId(String pocTriggerId)
    {
      return new PostOnChangeHelper(pocTriggerId);
    }

    private PostOnChangeHelper(String pocTriggerId)
    {
      _pocTriggerId = pocTriggerId;
    }

    public void updatePocTriggerModel()
    {
      // Does nothing unless a trigger was found and deferred. Then it clears the defer flag and
      // runs the model update with a null argument.
      if (_pocWidget != null && _deferUpdate) {
        _pocWidget.setDeferUpdateModelForPocTrigger( false );
        _pocWidget.updateModel( null );
      }
    }

    public void checkForPocWidget(Widget root)
    {
      // A null or empty id means there is no trigger to look for. After a widget has been found,
      // later calls do not search again.
      if( Strings.isNullOrEmpty( _pocTriggerId )) {
        return;
      }
      if (_pocWidget == null) {
        findPocWidget( root );
      }

    }

    private void findPocWidget( Widget root )
    {
      PCFElement pocTrigger = PCFElementFindUtil.findDescendantByCriteria( root,
          widget -> widget instanceof ValueWidget && ((Widget)widget).getRenderId().equals(_pocTriggerId ) );
      if( pocTrigger != null ) {
        _pocWidget = (ValueWidget<?>) pocTrigger;
        // Validation runs before deferral, so a trigger that fails it throws and is never
        // deferred, though _pocWidget is already assigned.
        validatePocTrigger();
        PostOnChangeElement poc = _pocWidget.getChild( PostOnChangeElement.class );
        _deferUpdate = poc != null && poc.isDeferUpdate();
        if (_deferUpdate) {
          _pocWidget.setDeferUpdateModelForPocTrigger( true );
        }
      }
    }


    private void validatePocTrigger()
    {
      // A found trigger must have an active PostOnChange element and be editable, available and
      // visible. Otherwise an exception is thrown.
      if( !_pocWidget.isPostOnChange() ) {
        throw new IllegalArgumentException( "The PostOnChange trigger widget does not have a PostOnChange element: " + _pocWidget );
      }

      // The poc element shouldn't be changing the editable, available or visible aspects of the widget
      if( !_pocWidget.isEditable( null ) ) {
        throw new IllegalStateException( "The PostOnChange trigger widget is not editable, how did it change?" );
      }
      if( !_pocWidget.isAvailable() ) {
        throw new IllegalStateException( "The PostOnChange trigger widget is not available, how did it change?" );
      }
      if( !_pocWidget.isVisible() ) {
        throw new IllegalStateException( "The PostOnChange trigger widget is not visible, how did it change?" );
      }
    }
  }


}
