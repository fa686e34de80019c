package com.elnovio.pl.web.value;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.EventRenderUtil;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.GosuMethodCall;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.config.types.ImeMode;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.RequestValueCache;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.detailview.inputs.InputGroupWidget;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.navigation.PickerListener;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;
import com.elnovio.pl.web.render.HttpEventInfo;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.html.AJAXResponseUtil;
import com.elnovio.pl.web.value.reflect.MapReflectMethod;
import com.elnovio.pl.web.value.reflect.RangeReflector;
import com.elnovio.pl.web.value.reflect.ReflectAspect;
import com.elnovio.pl.web.value.reflect.ReflectAspectType;
import com.elnovio.pl.web.value.reflect.ReflectElement;
import com.elnovio.pl.web.value.reflect.ReflectionTrigger;
import com.elnovio.pl.web.value.reflect.Reflector;
import com.elnovio.pl.web.widget.MenuContainer;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WidgetEvent;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;
import com.elnovio.util.StringUtil;

import gw.api.financials.IMoney;
import gw.config.CommonServices;
import gw.datatype.DataTypeException;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.util.GosuObjectUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 *  A GUI widget that displays a value.
 */
public abstract class ValueWidget
        extends ActionWidget
        implements MenuContainer, PickerListener, ReflectionTrigger, Reflector {

  protected static final String VALUE_SYMBOL_NAME = "VALUE";
  public static final String ALT_MODE_VALUE_PREFIX = "= ";

  private String _valueFromRequest;
  private boolean _initialized;
  private static final String ASPECT_TYPE_PARAM = "aspectType";
  private static final String CALC_ALT_MODEL_VALUE_PARAM = "calcAltModelValue";
  private boolean _bTriggerModelUpdated = false;
  private Object _valueCache;
  private boolean _focusOnStartEditing;


  /**
   * Constructs a ValueWidget.
   *
   * @param config the config
   */
  protected ValueWidget(ValueWidgetConfig config) {
    super(config);
  }

  protected void addToChildren(PCFElement child, int index) {
    super.addToChildren(child, index);
    if (child instanceof PickerListenerDelegate) {
      PickerListenerDelegate pickerListenerDelegate = (PickerListenerDelegate) child;
      // An existing picker listener is kept. This widget only fills the slot when it is empty.
      if (pickerListenerDelegate.getPickerListener() == null) {
        pickerListenerDelegate.setPickerListener(this);
      }
    }
  }

  /**
   * Returns the currently displayed value (on model) as a string.  This value is submitted from
   * the client when the widget is changed.  It is for use by widgets that want to access or manipulate
   * the string value directly.  Most widgets should use getCurrentValueAsModelObject().
   * <p/>
   * The current value is either the value from the request that the user last entered (if it was set
   * and not yet saved into the model value) or it is the ubiquitous model value by which we mean the value
   * returned by getModelValue().
   * <p/>
   * <B>Note:</B> This will never return null.  If the value is null
   * this method will return the empty string.
   */
  public String getCurrentValueAsString() {
    if (isValueFromRequestSet()) {
      return _valueFromRequest;
    }
    String retValue = convertValueToString(getModelValue());
    Assert.check(retValue != null ? null : "Convert value to string should never return null.  Widget type = " + this.getClass().getName());
    return retValue;
  }

  /**
   * Returns the currently displayed value (if we know what it is) as a model object.
   * <p/>
   * The current value is either the value from the request that the user last entered (if it was set
   * and not yet saved into the model value) or it is the ubiquitous model value by which we mean the value
   * returned by getModelValue().
   * <p/>
   * Unlike getCurrentValueAsString(), this method will throw exceptions if it cannot convert the string current value into a model value
   */
  public final Object getCurrentValueAsModelObject() {
    return convertValueFromString(getCurrentValueAsString());
  }

  /**
   * Returns the underlying Entity model value. Wrap call for getValueExpression().
   *
   * @return the model value. If the underlying model value was set to null, this method may or may not return null.
   */
  public final Object getModelValue() {
    // RequestValueCache.NULL_VALUE marks a cached null. A plain null in _valueCache means "not
    // cached yet", so without the marker a null model value would be evaluated again on every
    // call.
    if (_valueCache != null) {
      if (_valueCache == RequestValueCache.NULL_VALUE) {
        return null;
      }
      return _valueCache;
    }

    Object retValue = innerGetModelValue();

    RequestValueCache cache = getValueCache();
    // The value is cached only while the request cache is active. registerCleanup() makes the
    // cache call cleanupCache() later, which empties _valueCache so the next request evaluates
    // again.
    if (cache != null && cache.isCaching()) {
      cache.registerCleanup(this);
      if (retValue == null) {
        _valueCache = RequestValueCache.NULL_VALUE;
      } else {
        _valueCache = retValue;
      }
    }
    return retValue;
  }

  public void cleanupCache() {
    super.cleanupCache();
    _valueCache = null;
  }

  // evaluates the value expression without going through the value cache
  protected Object innerGetModelValue() {
    // Without a value expression, the model value is null.
    return getValueExpression() == null ? null : getValueExpression().invoke(this);
  }

  // Sets an updated model value. If a setter is configured, the value is coerced to the value type
  // and passed to it, otherwise it is set through the value expression.
  public void setModelValue(Object newValue) {
    if (getConfig().getSetter() != null) {
      // The value is coerced to the configured value type before it is passed to the setter.
      newValue = CommonServices.getCoercionManager().convertValue(newValue, getConfig().getValueType());
      getConfig().getSetter().invoke(this, newValue);
    } else {
      if (getValueExpression() == null) {
        throw new IllegalStateException("Cannot call setModelValue on " + this + " with no value or setter expression defined");
      } else {
        try {
          setModelValueToValueExpression(newValue);
        } catch (RuntimeException t) {
          // The setter may wrap a DataTypeException in other runtime exceptions. The cause chain
          // is walked so that the data type error, which carries the user-facing message, is
          // thrown unwrapped. Any other failure is rethrown as it was.
          Throwable e = t;
          while (e != null && !(e instanceof DataTypeException)) {
            e = e.getCause();
          }

          if (e != null) {
            DataTypeException formatExc = (DataTypeException) e;
            // A DataTypeException reaching this point is expected to be a
            // UserDisplayableException.
            assert formatExc instanceof UserDisplayableException;
            throw formatExc;
          } else {
            throw t;
          }
        }
      }
    }
    // Clearing the request value makes getCurrentValueAsString() read the new model value from now
    // on.
    clearValueFromRequest();
  }

  /**
   * Template method for optional subclass version. Set value on this ValueWidget in the model as described by the
   * underlying expression. This default implementation edits the entity property value in the model.
   *
   * @param newValue the new model value.
   */
  protected void setModelValueToValueExpression(Object newValue) {
    BaseMethodCall defaultSetter = getConfig().getDefaultSetter();
    if (defaultSetter == null) {
      throw new RuntimeException("Trying to set to a value widget with no setter: " + getId() + " - " + this.getClass().getSimpleName() + ", " + getFileAndLineNumber());
    }
    defaultSetter.invoke(this, newValue);
  }

  public void clearValueFromRequest() {
    _valueFromRequest = null;
  }

  protected String getValueFromRequest() {
    return _valueFromRequest;
  }

  private boolean isPostingOnChange() {
    return isPostOnChange() &&
           HttpEventInfo.isWidgetPostingOnChange(getRenderId(null), PLDependencies.getWebController().getRequest());
  }

  public final void onUpdateModel() {
    if (isValueFromRequestSet()) {
      // A widget that posts on change is updated later in the request. The first call records it
      // under the request attribute "POST_CHANGE_WIDGET" and returns while the request value is
      // still set. The next call on the same widget then carries on through the update. Only one
      // such widget is expected per request.
      if (isPostingOnChange()) { // the update of the widget posting on change is deferred
        WebRequestWrapper request = PLDependencies.getWebController().getRequest();
        Object postWidgetOfCurrentRequest = request.getAttribute("POST_CHANGE_WIDGET");
        if (postWidgetOfCurrentRequest == null) {
          request.setAttribute("POST_CHANGE_WIDGET", this);
          return;
        } else {
          assert(postWidgetOfCurrentRequest == this): "Multiple post fields found in request: " + postWidgetOfCurrentRequest + ", " + this;
        }
      }
      if (isEditable(null)) {
        // When this widget's availability comes from client-side reflection, the trigger widgets
        // that still hold request values are pushed into the model first, so that isAvailable() is
        // decided from the model. The flag makes this happen once per request value, and
        // setValueFromRequest() resets it.
        if (!_bTriggerModelUpdated && needsToUpdateModelForTriggersFirst()) {
          _bTriggerModelUpdated = true;
          for (ReflectionTrigger trigger : getReflectElement().getTriggers()) {
            if (trigger != this && trigger.isValueFromRequestSet()) {
              ((ValueWidget) trigger).onUpdateModel();
            }
          }
        }
        if (isAvailable()) {
          // An invalid entry returns before clearRequestValue(), so the text the user typed stays
          // the current value and is shown again next to the error.
          if (!isValid(false)) {
            return;
          }
          onUpdateModel_internal();
        }
      }
      // This runs even when the widget is read-only or unavailable, so the request value is then
      // discarded without reaching the model.
      clearValueFromRequest();
    }
  }

  protected boolean needsToUpdateModelForTriggersFirst() {
    return isAvailabilityChangedByClientReflection();
  }

  /**
   * Template method for ValueWidget subclasses to override.
   * Default implementation extracts the string value from the request, converts it to a model object and sets the model here.
   */
  protected void onUpdateModel_internal() {
    Object newValue = getCurrentValueAsModelObject();
    setModelValue(newValue);
    markChanged();
  }

  public boolean isValueFromRequestSet() {
    return _valueFromRequest != null;
  }

  /**
   * Stores the string representation of the user entered into the browser
   *
   * @param valueFromRequest the string corresponding to the user entered text
   */
  public void setValueFromRequest(String valueFromRequest, ValueUpdateContext context) {
    ArgCheck.nonNull(valueFromRequest, "valueFromRequest");
    // The value is stored only if it differs from what is shown now, or if the VALUE aspect was
    // changed by client reflection. Otherwise an unchanged field would count as changed.
    if (needsToSetRequestValue(valueFromRequest)) {
      _valueFromRequest = valueFromRequest;
      _bTriggerModelUpdated = false;
      postSetValueFromRequest();
    }
    // This runs even when nothing was stored, because ON_CHANGE_EVENT_PENDING may already have
    // been set by an earlier call.
    queueOnChangeEventIfNeeded(context);
  }

  /**
   * This allows setting the enttiy dirty and to be saved when its child widget has changed
   * even when the child's model value is not modified
   */
  protected final void onPreserve() {
    if (isValueFromRequestSet()) {
      Object valueOwner = getValueOwner();
      if (valueOwner instanceof VersionableBean) {
        VersionableBean bean = (VersionableBean) valueOwner;
        // The bean is touched only if it is not already changed. This marks it dirty so it is
        // saved even when the model value did not change.
        if (!bean.isBeanChanged()) {
          bean.touchWithoutValidation();
        }
      }
    }
  }

  protected final void postSetValueFromRequest() {
    if (isPostOnChange()) {
      // The pending flag is set only when there is an on-change listener. The scroll position is
      // restored either way.
      if (getOnChangeListener() != null) {
        setFlag(PCFElementFlag.ON_CHANGE_EVENT_PENDING, true);
      }
      RequestAttributeUtil.setRestoreClientScrollPosition();
    }
  }

  protected final void queueOnChangeEventIfNeeded(ValueUpdateContext context) {
    if (getFlag(PCFElementFlag.ON_CHANGE_EVENT_PENDING)) {
      context.queueEvent(new PostOnChangeEvent(this));
    }
  }

  protected boolean needsToSetRequestValue(String valueFromRequest) {
    return isAspectChangedByClientReflection(ReflectAspectType.VALUE) || (!valueFromRequest.equals(getCurrentValueAsString()));
  }

  public Object convertReflectionValueToString(Object modelValue) {
    return convertValueToString(modelValue);
  }

  /**
   * Helper method to render value to string both for real value or client reflection value
   *
   * @param modelValue - the value to be converted
   * @return The converted value in string format
   */
  public String convertValueToString(Object modelValue) {
    // A configured output conversion never returns null here, because applyOutputConversion() maps
    // null to "". A null result therefore means "no output conversion", and the value is formatted
    // by type. The result is never null.
    String convertedValue = applyOutputConversion(modelValue);
    if (convertedValue != null) {
      return convertedValue;
    } else {
      return modelValue == null ?
              StringUtils.EMPTY :
              format(modelValue);
    }
  }

  protected String applyOutputConversion(Object modelValue) {
    if (getConfig().hasOutputConversion()) {
      String stringValue = convertToString(modelValue, getConfig());
      return (stringValue == null) ? StringUtils.EMPTY : stringValue;
    } else {
      return null;
    }
  }

  private String  format(Object modelValue) {

    // IMoney is tested before Number so that the value's own currency is used. A plain Number
    // formatted as CURRENCY is passed a null currency.
    if (modelValue instanceof IMoney) {
      IMoney moneyComponent = (IMoney) modelValue;
      return CurrencyFormatUtil.renderForInput(moneyComponent.getAmount(), moneyComponent.getCurrency());
    }

    if (modelValue instanceof Number) {
      if (getFormatType() == FormatType.CURRENCY) {
        return CurrencyFormatUtil.renderForInput((Number) modelValue, null);
      }
      return NumberFormatUtil.renderForInput((Number) modelValue, getFormatType() == FormatType.EXACTNUMBER);
    }

    return modelValue.toString();
  }

  public Object converReflectionValueFromString(String valueString, boolean coerceToReflectionType) {
    validateReflectorValue(valueString);
    // The value is validated first, so an invalid entry throws before any conversion.
    String stringValue = StringUtils.isEmpty(valueString) ? null : valueString;
    if (getConfig().hasInputConversion()) {
      return getConfig().convertToObject(this, stringValue);
    } else {
      Object convertedValue = convertValueFromString(stringValue);
      if (coerceToReflectionType) {
        // Without an input conversion, the value is coerced to the reflection value type only when
        // coerceToReflectionType is set.
        return CommonServices.getCoercionManager().convertValue(convertedValue, getConfig().getValueTypeForReflection());
      } else {
        return convertedValue;
      }
    }
  }

  /**
   * Convert a string to model object according to the model type
   *
   * @param requestValue - the string to be converted
   * @return The converted model value
   */
  public Object convertValueFromString(String requestValue) {
    // An empty string becomes null before conversion, so "" and a missing value convert alike.
    // Without an input conversion, the string itself is the model value.
    String stringValue = StringUtils.isEmpty(requestValue) ? null : requestValue;
    if (getConfig().hasInputConversion()) {
      return getConfig().convertToObject(this, stringValue);
    } else {
      return stringValue;
    }
  }

  public void onPostStartEditing() {
    super.onPostStartEditing();
    // The changed flag is reset each time editing starts.
    setFlag(PCFElementFlag.CHANGED, false);
    _focusOnStartEditing = isFocusOnStartEditing();
  }

  @Override
  protected boolean onPreRender(RenderContext context, boolean visible) {
    boolean result = super.onPreRender(context, visible);
    // The focus request is used once. It is cleared even when the widget is not visible, focusable
    // or editable at this render.
    if (_focusOnStartEditing) {
      if (visible && isFocusable() && isEditable(null)) {
        focus();
      }
      _focusOnStartEditing = false;
    }
    return result;
  }

  /**
   * A request value that has not yet been written to the model also counts as a change.
   */
  public boolean isChanged() {
    return (getFlag(PCFElementFlag.CHANGED) || isValueFromRequestSet());
  }

  protected void markChanged() {
    setFlag(PCFElementFlag.CHANGED, true);
  }

  public String getRenderIdForReflection() {
    return getRenderId(null);
  }

  public final boolean isReflectDirectChangesOnly() {
    ReflectElement reflect = getReflectElement();
    return reflect != null && reflect.isReflectDirectChangesOnly();
  }

  public final ReflectAspect[] getReflectorAspects() {
    List<ReflectAspect> aspects = new ArrayList<ReflectAspect>();
    ReflectElement reflect = getReflectElement();
    if (reflect != null) {
      reflect.getReflectorAspects(aspects);
    }

    // Subclasses may override to add implicit reflector aspects
    addImplicitReflectorAspects(aspects);

    // No aspects give null, not an empty array.
    return aspects.isEmpty() ? null : aspects.toArray(new ReflectAspect[aspects.size()]);
  }

  protected ReflectElement getReflectElement() {
    return getChild(ReflectElement.class);
  }

  protected void addImplicitReflectorAspects(List  allAspects) {
    // subclasses to implement
  }

  /**
   * Server-side validation of value entered at client side
   *
   * @param userValue the user value that will be validated
   */
  public final void validateReflectorValue(String userValue) {
    // Empty values and read-only widgets are not checked. Each message gets the label as a prefix.
    // For example, label "Amount" and message "too large" give "Amount : too large".
    if (!StringUtils.isEmpty(userValue) && isEditable(null)) {
      try {
        validateValue(userValue);
      } catch (UserDisplayableException e) {
        String label = getLabel();
        String[] localizedMessages = e.getLocalizedMessages();
        String[] fixed = new String[localizedMessages.length];
        for (int i = 0; i < localizedMessages.length; i++) {
          fixed[i] = label + " : " + localizedMessages[i];
        }
        throw new UserDisplayableException(fixed);
      }
    }
  }

  public void renderAJAXResponse(RenderContext context, JSONObject viewRootInfo) throws IOException {
    if (viewRootInfo.has(ASPECT_TYPE_PARAM)) {
      String aspectTypeStr = viewRootInfo.getString(ASPECT_TYPE_PARAM);
      ReflectAspectType aspect = ReflectAspectType.valueOf(aspectTypeStr);
      // -1 stands for "no TRIGGER_INDEX sent".
      int triggerIndex = viewRootInfo.has("TRIGGER_INDEX") ? viewRootInfo.getInt("TRIGGER_INDEX") : -1;

      ReflectElement reflect = getReflectElement();
      ReflectionTrigger[] triggers = reflect.getTriggers();
      Object triggerValues[] = new Object[triggers.length];
      ArrayList<String> triggerErros = new ArrayList<String>(triggers.length);
      // triggerValues lines up with triggers by index. A trigger absent from the request leaves
      // null in its slot. Conversion errors from all triggers are gathered first and then thrown
      // together, so the user sees every one.
      for (int i = 0; i < triggers.length; i++) {
        ReflectionTrigger trigger = triggers[i];
        String key = trigger.getRenderIdForReflection();
        if (viewRootInfo.has(key)) {
          String triggerValue = viewRootInfo.getString(key);
          try {
            if (trigger instanceof RangeReflector){
              triggerValues[i] = ((RangeReflector)trigger).convertReflectionValueFromString(viewRootInfo);
            }else {
              triggerValues[i] = trigger.converReflectionValueFromString(triggerValue, true);
            }
          } catch (UserDisplayableException e) {
            triggerErros.add(StringUtil.join("\n", e.getLocalizedMessages()).toString());
          }
        }
      }
      if (!triggerErros.isEmpty()) {
        throw new UserDisplayableException(triggerErros.toArray(new String[triggerErros.size()]));
      }

      Object reflectorValue = MapReflectMethod.getReflectorDisplayValue(
              this, reflect.getMethodExpression(aspect), aspect, triggerValues, triggerIndex);
      AJAXResponseUtil.renderReturnValue(context, reflectorValue);
    }
    else if (viewRootInfo.has(CALC_ALT_MODEL_VALUE_PARAM)) {
      String modelValueStr = (String) viewRootInfo.get(CALC_ALT_MODEL_VALUE_PARAM);
      calcAltModelValue(context, modelValueStr);
    }
    else {
      super.renderAJAXResponse(context, viewRootInfo);
    }
  }

  public boolean isActionEnabled() {
    return super.isActionEnabled() && isActionAvailable();
  }

  private boolean isActionAvailable() {
    BaseMethodCall readableExpression = ((ValueWidgetConfig) getCompiledElement()).getActionAvailable();
    if (readableExpression != null) {
      Object obj = readableExpression.invoke(this);
      if (obj instanceof Boolean) {
        return (Boolean) obj;
      }
    }

    return true;
  }

  public boolean isAvailable() {
    boolean modelAvailability = super.isAvailable();
    // Once the triggers have been written to the model, only model availability counts. Before
    // that, a widget made available by client reflection also counts as available, so its entered
    // value is not lost.
    return _bTriggerModelUpdated ?
           modelAvailability :
           modelAvailability || isAvailabilityChangedByClientReflection();
  }

  private boolean isAvailabilityChangedByClientReflection() {
    return isAspectChangedByClientReflection(ReflectAspectType.AVAILABLE);
  }

  protected final boolean isAspectChangedByClientReflection(ReflectAspectType aspectType) {
    ReflectElement reflect = getReflectElement();
    // All four conditions must hold. A reflect element, a method for this aspect, at least one
    // changed trigger, and valid trigger values.
    return reflect != null && reflect.getMethodExpression(aspectType) != null && reflect.hasAnyTriggerChanged() && reflect.areTriggerValuesValid();
  }

  public ValueWrapperWidget getValueWrapperWidget() {
    return PCFElementFindUtil.findAncestor(this, ValueWrapperWidget.class);
  }

  // called by PickerMenuItems that were configured with this ValueWidget as their PickerListener
  public final void onPick(Object picked) {
    // The changed flag and the on-pick expression apply only when the value was actually picked,
    // which needs the widget to be editable.
    boolean valuePicked = pickValue(picked);
    if (valuePicked) {
      setFlag(PCFElementFlag.CHANGED, true);
      if (hasOnPick()) {
        getOnPickExpression().invoke(this, picked);
      }
    }
  }

  protected boolean pickValue(Object picked) {
    if (isEditable(null)) {
      Object convertedValue = convertPickedValue(picked);
      setModelValue(convertedValue);
      return true;
    } else {
      return false;
    }
  }

  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);
    List<MenuItemWidget> menuItems = getChildren(MenuItemWidget.class);
    for (MenuItemWidget menuItemWidget : menuItems) {
      menuItemWidget.setPickerListener(this);
    }
  }

  public IPropertyInfo getPropertyInfo() {
    return getConfig().getPropertyInfo();
  }

  protected final IDataType getDataType() {
    IPropertyInfo property = getPropertyInfo();
    return (property == null) ? null : DataTypes.get(property);
  }

  protected boolean shouldHaveValue() {
    return true;
  }

  /**
   * A required expression, when configured, decides on its own, and only Boolean.TRUE makes the
   * widget required. Otherwise the widget is required only for an entity property that does not
   * allow null.
   */
  public boolean isRequired() {
    if (getRequiredExpression() == null) {
      if (isRequiredIfBackingDataIsNonNullable()) {
        if (getPropertyInfo() instanceof IEntityPropInfoInternal) {
          if (!((IEntityPropInfoInternal) getPropertyInfo()).allowNullValue()) {
            return true;
          }
        }
      }
      return false;
    } else {
      return Boolean.TRUE.equals(getRequiredExpression().invoke(this));
    }
  }

  protected boolean isRequiredIfBackingDataIsNonNullable() {
    return true;
  }

  protected final void onValidate(Boolean parentEditable) {
    if (isEditable(parentEditable) &&
        isAvailable()) {
      String currentValueAsString = getCurrentValueAsString();
      // Empty values skip request validation. A missing required value is reported by
      // onValidateModel() instead. Inside an input group, validation runs only while the group is
      // checked.
      if (!StringUtils.isEmpty(currentValueAsString)) {
        InputGroupWidget inputGroup = PCFElementFindUtil.findAncestor(this, InputGroupWidget.class);
        if (inputGroup == null || inputGroup.isChecked()) {
          validateValue(currentValueAsString);
        }
      }
    }
  }

  protected boolean canIgnoreRequestValidationError() {
    return PCFElementFindUtil.findDescendent(this, new PCFElementFindCriteria() {
      public boolean isMatch(PCFElement pcfElement) {
        return pcfElement instanceof ActionWidget &&
            pcfElement instanceof PickerListenerDelegate &&
            EventRenderUtil.checkForEvent(null, (ActionWidget) pcfElement, "act");
      }
    }) != null;
  }

  /**
   * Check the value with the configured request validation expression
   *
   * @param currentValueAsString The wire value to be validated
   * @throws UserDisplayableException Throws validation error
   */
  public void validateValue(String currentValueAsString) throws UserDisplayableException {
    executeRequestValidationExpression(currentValueAsString);
  }

  private void executeRequestValidationExpression(String currentValueAsString) {
    if (getValueWidgetConfig().getRequestValidationExpression() != null) {
      Object valueObject;
      try {
        valueObject = convertValueFromString(currentValueAsString);
        // The validation expression only ever receives a non-null, convertible value. A null
        // result or a conversion failure skips it here.
        if (valueObject == null) {
          return;
        }
      } catch (Exception failToConvertValue) {
        return;
      }

      Object errors = getValueWidgetConfig().getRequestValidationExpression().invoke(this, valueObject);
      if (errors != null) {
        // Any non-null result counts as an error, and its toString() becomes the message.
        throw new UserDisplayableException(errors.toString());
      }
    }
  }

  public static boolean anyValueWidgetChanged(PCFElement element) {
    if (element instanceof ValueWidget) {
      ValueWidget valueWidget = (ValueWidget) element;
      if (valueWidget.isChanged()) {
        return true;
      }
    }

    // Depth-first search that stops at the first match.
    for (int i = 0; i < element.getNumChildren(); i++) {
      PCFElement child = element.getChild(i);
      if (anyValueWidgetChanged(child)) {
        return true;
      }
    }//for each child

    //made it this far, so we have not found any changed value widgets
    return false;
  }

  public static boolean anyValueWidgetHasValueFromRequest(PCFElement element) {
    if (element instanceof ValueWidget) {
      ValueWidget valueWidget = (ValueWidget) element;
      if (valueWidget.isValueFromRequestSet()) {
        return true;
      }
    }

    for (int i = 0; i < element.getNumChildren(); i++) {
      PCFElement child = element.getChild(i);
      if (anyValueWidgetHasValueFromRequest(child)) {
        return true;
      }
    }//for each child

    //made it this far, so we have not found any value widgets with a value from the request
    return false;
  }

  /**
   * Check model value is not null if required
   *
   * @return always false
   */
  protected boolean onValidateModel() {
    if (isEditable(null) &&
        isAvailable()) {
      if (isRequired() && isModelValueNull()) {
        WebMessage msg;
        if (StringUtils.isBlank(getLabel())) {
          msg = new WebMessage(this, new UserDisplayableException(PLDisplayKeys.Java_Validation_MissingRequiredNameless));
        } else {
          msg = new WebMessage(this, new UserDisplayableException(PLDisplayKeys.Java_Validation_MissingRequired, getLabel()));
        }
        getLocation().getWebMessageContext().addMessage(msg);
      } else {
        super.onValidateModel();
      }
    }
    // Always returns false, whether or not a message was added.
    return false;
  }

  protected boolean isModelValueNull() {
    return getModelValue() == null;
  }

  public Class getDefaultPrinter() {
    return ValueWidgetPrinter.class;
  }

  public IType getValueType() {
    return getValueWidgetConfig().getValueType();
  }

  public ActionListener getOnChangeListener() {
    return getValueWidgetConfig().getOnChange();
  }

  public FormatType getFormatType() {
    return getValueWidgetConfig().getFormatType();
  }

  public final String getFormatPrefix() {
    DecimalFormat format = getNumberFormat();
    // A prefix or suffix is only given when the multiplier is 1. A percent pattern has multiplier
    // 100, so its "%" is not returned here.
    return (format != null && format.getMultiplier() == 1) ? format.getPositivePrefix() : null;
  }

  public final String getFormatSuffix() {
    // PERCENTAGEPOINTS values are not scaled, so "%" is appended directly.
    if (getFormatType() == FormatType.PERCENTAGEPOINTS) {
      return "%";
    } else {
      DecimalFormat format = getNumberFormat();
      return (format != null && format.getMultiplier() == 1) ? format.getPositiveSuffix() : null;
    }
  }

  protected final DecimalFormat getNumberFormat() {
    if (getFormatType() == FormatType.CURRENCY) {
      return getCurrencyFormat();
    } else {
      String pattern = null;
      BaseMethodCall formatExpr = getFormat();
      if (formatExpr != null) {
        pattern = (String) formatExpr.invoke(this);
      } else {
        IPropertyInfo propertyInfo = getPropertyInfo();
        if (propertyInfo != null) {
          IDataType dataType = DataTypes.get(propertyInfo);
          if (dataType != null) {
            pattern = dataType.asPresentableDataType().getDisplayFormat(getValueOwner(), propertyInfo);
          }
        }
      }

      if (!StringUtils.isEmpty(pattern)) {
        NumberFormat javaNumberFormat = PLDependencies.getCommonDependencies().getLocale().getNumberFormat().getJavaNumberFormat();
        // The pattern is combined with the current locale's decimal symbols. If the locale format
        // is not a DecimalFormat, a default DecimalFormat is used and the pattern is not applied.
        DecimalFormat format = javaNumberFormat instanceof DecimalFormat ?
                new DecimalFormat(pattern, ((DecimalFormat) javaNumberFormat).getDecimalFormatSymbols()) : new DecimalFormat();
        if (getFormatType() == FormatType.EXACTNUMBER) {
          // EXACTNUMBER removes the cap on fraction digits, so no digits are rounded away.
          format.setMaximumFractionDigits(Integer.MAX_VALUE);
        }
        return format;

      } else {
        return null;
      }
    }
  }

  protected DecimalFormat getCurrencyFormat() {
    return (DecimalFormat) CurrencyFormatUtil.getCurrencyFormat(null).getJavaNumberFormat();
  }

  private BaseMethodCall getFormat() {
    return getValueWidgetConfig().getFormat();
  }

  public String getHelpText() {
    return ExpressionUtil.asStringOrNull(getHelpTextExpression(), this);
  }

  public boolean isCheckSpelling() {
    return false;
  }

  public boolean isFocusable() {
    return true;
  }

  public boolean getEditableValue(Boolean parentEditable) {
    return isAlwaysEditable() || super.getEditableValue(parentEditable);
  }

  public String getFontColor() {
    return ExpressionUtil.asStringOrNull(getFontColorExpression(), this);

  }

  public void widgetEvent_internal(WidgetEvent event) {
    if (event instanceof PostOnChangeEvent) {
      setFlag(PCFElementFlag.ON_CHANGE_EVENT_PENDING, false);
      // The pending flag is cleared before the listener runs.
      getOnChangeListener().action(event.getWidgetSource(), event);
    } else {
      super.widgetEvent_internal(event);
    }
  }

  public BaseMethodCall getValueExpression() {
    return getValueWidgetConfig().getValueExpression();
  }

  public BaseMethodCall getRequiredExpression() {
    return getValueWidgetConfig().getRequired();
  }

  public BaseMethodCall getFontColorExpression() {
    return getValueWidgetConfig().getFontColor();
  }

  public boolean isPostOnChange() {
    return getValueWidgetConfig().isPostOnChange();
  }

  public boolean isPostChangeOnEnter() {
    return isPostOnChange() && getValueWidgetConfig().isPostChangeOnEnter();
  }

  public boolean hasOnPick() {
    return getOnPickExpression() != null;
  }

  public BaseMethodCall getOnPickExpression() {
    return getValueWidgetConfig().getOnPick();
  }

  public boolean isAlwaysEditable() {
    return getValueWidgetConfig().isAlwaysEditable();
  }

  private boolean isFocusOnStartEditing() {
    BaseMethodCall handler = getValueWidgetConfig().getFocusOnStartEditing();
    return (handler != null) && Boolean.TRUE.equals(handler.invoke(this));
  }

  public BaseMethodCall getHelpTextExpression() {
    return getValueWidgetConfig().getHelpText();
  }

  private ValueWidgetConfig getValueWidgetConfig() {
    return (ValueWidgetConfig) getCompiledElement();
  }

  public final void markInitialized() {
    _initialized = true;
  }

  protected final boolean isInitialized() {
    return _initialized;
  }

  private ValueWidgetConfig getConfig() {
    return (ValueWidgetConfig) getCompiledElement();
  }

  public void focus() {
    RequestAttributeUtil.setFocusedRenderId(getRenderId(null));
  }

  private boolean hasValueOwner(BaseMethodCall valueExpression) {
    return (getPropertyInfo() != null) && (valueExpression instanceof GosuMethodCall);
  }

  public boolean doesMatchValidation(Object bean, String fieldName) {
    if (hasValueOwner(getValueExpression())) {
      // The widget is pushed so that the root expression evaluates in this widget's scope. It is
      // always popped in finally.
      PCFType.pushWidget(PCFType.getWidget(getConfig(), this));
      try {
        AnonymousMethod anonymousMethod = (AnonymousMethod) ((GosuMethodCall) getConfig().getValueExpression()).getMethodPtr();
        if (anonymousMethod.isExpression()) {
          IExpression valueExpression = anonymousMethod.getProgram();
          // An implicit type-as wrapper is stripped so that the member access inside it can be
          // matched.
          if (valueExpression instanceof IImplicitTypeAsExpression) {
            valueExpression = ((IImplicitTypeAsExpression) valueExpression).getLHS();
          }

          if (valueExpression instanceof IMemberAccessExpression) {
            IMemberAccessExpression expression = (IMemberAccessExpression) valueExpression;
            Object rootBean = expression.getRootExpression().evaluate();
            String beanFieldName = expression.getMemberName();
            // A match needs the same root bean and a field name that is equal apart from case.
            return GosuObjectUtil.equals(bean, rootBean) &&
                    fieldName.equalsIgnoreCase(beanFieldName);
          }
        }
      } finally {
        PCFType.popWidget();
      }
    }
    return false;
  }

  /**
   * Override if sub-class support showing alternative model value when widget is in RO mode
   *
   * @return True if support alternative RO model value
   */
  public boolean allowAltROModelValue(){
    return false;
  }

  /**
   * Override if sub-class support showing alternative model value when widget is in RO mode
   * @return The alternative model value when widget is in RO mode, should return Okay value for the client to render...
   */
  public Object getAltROModelValue() {
    return null;
  }

  /**
   * Override if sub-class support showing alternative model value when widget is in RO mode
   * @param context - the render context
   * @param modeValueStr - the current client state that is used to calculate the alt model value
   * @throws IOException - error writing into output stream
   */
  public void calcAltModelValue(RenderContext context, String modeValueStr) throws IOException {
    throw new UnsupportedOperationException("should be implemented by subclass");
  }

  public int getNumEntriesPerColumn() {
    return getConfig().getNumEntriesPerColumn();
  }

  public boolean isFlatten() {
    return getConfig().isFlatten();
  }

  public ValueWidget getValueWidget() {
    return this;
  }

  protected Object convertPickedValue(Object newValue) {
    BaseMethodCall conversionHandler = getConfig().getConversionExpression();
    if (conversionHandler != null) {
      // A null pick is passed through without conversion.
      if (newValue != null) {
        newValue = conversionHandler.invoke(this, newValue);
      }
    }
    return newValue;
  }

  public Integer getWidth() {
    return null;
  }

  public String convertToString(Object modelValue, ValueWidgetConfig valueWidgetConfig) {
    BaseMethodCall outputConversion = valueWidgetConfig.getOutputConversion();
    if (outputConversion != null) {
      return (String) outputConversion.invoke(this, modelValue);
    }
    else {
      // With no output conversion, a null value gives null here.
      return modelValue == null ? null : modelValue.toString();
    }
  }

  /**
   * Used to ensure that reflector execution always occurs at the server. When input clicks or text fields
   * have client-side reflector execution the client passes through a serialized version of the widget motion
   * through the ajax call. Then server deserializes it for the purpose of calling the client-side reflector
   * in autoupdate mode. Fields that return true here don't support autoupdate and always execute
   * reflectors on the server.
   *
   * @param type the reflector aspect, such as AVAILABLE or VALUE
   *
   * @return true if the reflector always executes on the server. Default is false.
   */
  @Override
  public boolean isAlwaysCalculateReflectionAtServer(ReflectAspectType type) {
    return false;
  }

  public ImeMode getImeMode () {
    return getConfig().getImeMode();
  }

  protected Object getValueOwner() {
    return getValueOwner(getValueExpression());
  }

  protected Object getValueOwner(BaseMethodCall valueExpression, Object...additionalArgs) {
    if (hasValueOwner(valueExpression)) {
      PCFElement scopeWidget = PCFType.getWidget(getConfig(), this);
      // When called with no extra arguments, Java passes an empty array, not null, so
      // getValueOwner() with no arguments takes the pushFunctionCall path. pushWidget() runs only
      // when null is passed explicitly.
      if(additionalArgs != null){
        PCFType.pushFunctionCall(scopeWidget, additionalArgs);
      }
      else {
        PCFType.pushWidget(scopeWidget);
      }
      try {
        IExpression expression = ((AnonymousMethod) ((GosuMethodCall) valueExpression).getMethodPtr()).getProgram();
        // An owner exists only when the value expression is a member access such as "x.Field". The
        // owner is the evaluated root "x". Any other expression gives null.
        return expression instanceof IMemberAccessExpression ?
                ((IMemberAccessExpression) expression).getRootExpression().evaluate() : null;
      }
      finally {
        // Pops the scope pushed by whichever branch ran above.
        PCFType.popWidget();
      }
    }
    else {
      return null;
    }
  }
}
