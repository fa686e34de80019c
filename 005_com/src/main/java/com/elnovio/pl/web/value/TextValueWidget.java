/*
 * Backs a text value field. Validation checks the submitted text against an optional regex from
 * the config, then the property's data type rules, then a subclass hook, then decimal parsing for
 * numeric types, and finally runs the base value validation. Autocomplete requests resolve the
 * configured argument widgets once and cache them, turn their client-side or model values into
 * extra arguments, and pass these to a handler created lazily from the config expression. In
 * encryption mode the displayed value is masked, request values are always taken, and reflection
 * is switched off. Max length and input mask come from the config, with the property's data type
 * as fallback or limit.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.util.PerlUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementByIdAndClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.pcftemplate.TemplateValueWidget;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;
import com.elnovio.pl.web.widget.Widget;

import gw.api.contact.AutocompleteHandler;
import gw.api.contact.AutocompleteResult;
import gw.datatype.DataTypeException;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.datatype.IPresentableDataType;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.lang.StringUtils;
import org.apache.oro.text.regex.MalformedPatternException;

public class TextValueWidget<T extends TextValueWidgetConfig> extends ValueWidget<T>
{
  /**
   * A configured max of zero means the widget itself sets no limit, so getMaxChars uses the data
   * type length alone.
   */
  public static final int UNLIMITED_MAX_CHARS = 0;

  /**
   * Key for additional arguments to the autocomplete method
   */
  static final String AC_ADDITIONAL_ARGS = "additionalArgs";

  /**
   * Lazily created auto-completer, obtained from the configured autocomplete expression.
   */
  private AutocompleteHandler _autocompleteHandler;

  /**
   * Cached comma separated list of ids of our autocomplete argument widgets.
   */
  private String _autoCompleteArgIds;

  /**
   * Cached output of getAutoCompleteArgWidgets(). A list of widget references to the widgets (if any) passed to our
   * auto completer method as additional data point arguments.
   */
  private List<ValueWidget> _autoCompleteArgWidgets;

  public static final String AUTO_COMPLETE_VALUE_FIELD = "text";
  public static final String AUTO_COMPLETE_TEXT_FIELD = "listText";
  /**
   * Suffix joined to the render id by getCaretPositionId, so render id f1 gives f1_caretPosition.
   */
  public static final String AUTO_COMPLETE_CARET_POSITION_FIELD = "caretPosition";

  /**
   * Default value displayed for encrypted value
   */
  static final String DEFAULT_ENCRYPTION_STRING = "******";

  public TextValueWidget(T config)
  {
    super(config);
  }

  /**
   * The checks run in a fixed order: regex, data type format, subclass hook, numeric parse, base
   * validation. The first check that fails throws, and the later checks do not run.
   */
  @Override
  public void validateValue(String currentValueAsString) throws UserDisplayableException {

     // Returning here also skips the base class validation, not just the text-specific checks.
     if( isInEncryptionMode() && !isValueFromRequestSet()) {
       // value has not been changed
       return;
     }

    IPropertyInfo propertyInfo = getPropertyInfo();

    // The regex, data type and subclass checks all need the bound property. Without one, only the
    // numeric and base checks run.
    if (propertyInfo != null) {
      String regexFromWidget = getRegexFromWidgetConfig();
      if (!StringUtils.isEmpty(regexFromWidget)) {
        try {
        // The pattern comes from the config expression on each call. A mismatch produces a
        // localized invalid value message.
        if (!PerlUtil.instance().matches(currentValueAsString, regexFromWidget)) {
          throw new UserDisplayableException(new DisplayKey("Java.Web.Validation.StepOff.InvalidValue"));
        }
        } catch (MalformedPatternException mpe) {
          // A pattern that does not compile is treated as a configuration problem, so it surfaces
          // as IllegalStateException rather than a user message.
          throw new IllegalStateException("The pattern \"" + regexFromWidget + "\" is not a valid regular expression");
        }
      }

      IDataType dataType = DataTypes.get(propertyInfo);
      if (dataType != null) {
        // When the data type does not validate on set, the format check is skipped, and the widget
        // records this through setValidateOnSet(false).
        if (dataType.asConstrainedDataType().isValidateOnSet()) {
          doFieldFormatCheck(currentValueAsString, dataType, propertyInfo);
        } else {
          setValidateOnSet(false);
        }
      }

      try {
        doAdditionalFieldFormatValidation(propertyInfo, currentValueAsString);
      } catch (DataTypeException e) {
        // Only failures from the subclass hook set the validation failed flag here. Format check
        // errors are thrown without setting it.
        setValidationFailed(true);
        throwUserDisplayableException(e);
      }
    }
    // This runs even without a property, because it depends on the config's value type. The parsed
    // number is discarded; only a failure to parse matters.
    if (((TextValueWidgetConfig) getConfig()).isValueNumericType()) {
      parseNumber(currentValueAsString);
    }

    super.validateValue(currentValueAsString);
  }

  /**
   * Runs only the base class validation, skipping the text specific checks of {@link #validateValue}.
   * @throws UserDisplayableException
   */
  protected void validateDateValueText(String currentValueAsString) throws UserDisplayableException {
    super.validateValue(currentValueAsString);
  }

  /**
   * Parses through NumberFormatUtil. A ConversionException marks the widget as failed and becomes
   * a user message built from the NotADecimal key.
   */
  protected final BigDecimal parseNumber(String valueAsString) {
    try {
      return NumberFormatUtil.parse(valueAsString);
    } catch (ConversionException e) {
      setValidationFailed(true);

      throw new UserDisplayableException(fixErrorMessage().trim(), e);
    }
  }

  /**
   * Passes a single empty string as the only message argument.
   */
  private String fixErrorMessage() {
    return PLDependencies.getLanguages().getProperty("Java.Validation.Number.NotADecimal",
        Iterables.toArray(Iterables.concat(
            Collections.singleton("")), Object.class));
  }

  /**
   * Blank input, and input that still equals the unfilled mask, count as empty, so neither reaches
   * the data type validation.
   */
  private void doFieldFormatCheck(String valueAsString, IDataType dataType, IPropertyInfo propertyInfo) {
    if (StringUtils.isBlank(valueAsString)) {
      return;
    }
    if (getInputMask().map(m -> m.valueEqualsMask(valueAsString)).orElse(false)) {
      return;
    }
    try {
      Object valueOwner = getValueOwner();
      dataType.asConstrainedDataType().validateUserInput(valueOwner, getPropertyInfo(), valueAsString);
    } catch (DataTypeException e) {
      throwUserDisplayableException(e);
    }
  }

  /**
   * Always throws. If the exception has a display key, the message is looked up with an empty
   * string placed before the key's own arguments, so args [5] become ["", 5]. Otherwise the
   * exception's localized message is used.
   */
  private void throwUserDisplayableException(DataTypeException e) {
    if (e.getDisplayKey() != null) {
      String errorMessage = PLDependencies.getLanguages().getProperty(e.getDisplayKey(),
          Iterables.toArray(Iterables.concat(
              Collections.singleton(""),
              e.getDisplayKeyArgs()), Object.class));
      throw new UserDisplayableException(errorMessage.trim());
    } else {
      throw new UserDisplayableException(e.getLocalizedMessage());
    }
  }

  /**
   * Hook for subclasses. A DataTypeException thrown here marks validation as failed and is shown
   * to the user as a message.
   */
  protected void doAdditionalFieldFormatValidation(IPropertyInfo property, String valueAsString) {
    // noop by default
  }

  /**
   * @return true if an auto-complete expression is configured for this widget
   */
  public final boolean hasAutoCompleter() {
    return (((TextValueWidgetConfig) getConfig()).getAutoComplete() != null);
  }

  /**
   * @return false unless auto completion markup is enabled
   */
  public final boolean isHtmlMarkupEnabled() {
    return ((TextValueWidgetConfig) getConfig()).isEnableAutoCompleteMarkup();
  }

  /**
   * @return a comma-separated list of the render ids of the autocomplete argument widgets
   */
  public String getAutoCompleteArgIds() {
    // Null entries, which mark this widget's own slot or an id that matched no widget, are left
    // out. The ids string can therefore be shorter than the configured list: args [own id, b] give
    // just b's render id.
    if (_autoCompleteArgIds == null) {
      List<ValueWidget> argWidgets = getAutoCompleteArgWidgets();
      if (argWidgets != null) {
        _autoCompleteArgIds = argWidgets.stream()
            .filter(w -> w != null)
            .map(Widget::getRenderId)
            .collect(Collectors.joining(","));
      }
    }
    return _autoCompleteArgIds;
  }

  /**
   * @return a list of widget references to the widgets (if any) passed
   * to our auto completer method as additional data point arguments.
   */
  List<ValueWidget> getAutoCompleteArgWidgets() {
    // Resolved once and cached. The list keeps one slot per configured id, in order, so positions
    // line up with the extra parameters of the autocomplete method.
    if (_autoCompleteArgWidgets == null) {
      String[] argIds = ((TextValueWidgetConfig) getConfig()).getAutoCompleteArgIds();
      if (argIds != null) {
        _autoCompleteArgWidgets = new ArrayList<>(argIds.length);
        for (int i = 0; i < argIds.length; i++) {
          String argId = argIds[i];

          // this widget's own id stands for the current field value
          if (argId.equals(getId())) {
            // keep the position in the args list, but without a widget reference
            _autoCompleteArgWidgets.add(null);
          } else {
            ValueWidget referencedWidget = findMatchingWidgetByArgId(argId);
            // A template wrapper is unwrapped, so the argument is the value of its inner value
            // widget rather than of the wrapper.
            if (referencedWidget instanceof TemplateValueWidget) {
              _autoCompleteArgWidgets.add(referencedWidget.getValueWidget());
            } else {
              _autoCompleteArgWidgets.add(referencedWidget);
            }
          }
        }
      } else {
        // With no configured ids, an empty list is cached, so the lookup is not repeated on later
        // calls.
        _autoCompleteArgWidgets = ImmutableList.of();
      }
    }
    return _autoCompleteArgWidgets;
  }

  /**
   * Searches within the nearest reflection boundary ancestor first, so an id resolves to the
   * widget in the same boundary. If nothing is found there, the whole location is searched.
   * Returns null if neither search finds a ValueWidget with that id.
   */
  private ValueWidget findMatchingWidgetByArgId(String shortId) {
    PCFElementByIdAndClassCriteria match = new PCFElementByIdAndClassCriteria(shortId, ValueWidget.class);
    ValueWidget valueWidget = null;

    // First look for a match within the first reflection boundary that is an ancestor of this cell, if any.
    PCFElement boundaryElem = PCFElementFindUtil.findAncestorByCriteria(this, PCFElementByClassCriteria.REFLECTION_BOUNDARY);

    if (boundaryElem != null) {
      valueWidget = (ValueWidget) PCFElementFindUtil.findDescendantByCriteria(boundaryElem, match);
    }

    // Next, look for a match anywhere in the page
    if (valueWidget == null) {
      valueWidget = (ValueWidget) PCFElementFindUtil.findDescendantByCriteria(getLocation(), match);
    }

    return valueWidget;
  }

  /**
   * Additional dependent arguments may be added via the {@linkplain TextValueWidgetConfig#_autoCompleteArgIds}.
   */
  public AutocompleteResult[] getAutoCompleteResults(String textSoFar, int caretPos, Map<String,String> dependentWidgetValues) {
    // The argument widgets are resolved before their values are read, and the values keep the same
    // positions in the array.
    List<ValueWidget> argWidgets = getAutoCompleteArgWidgets();
    Object[] args = extractAutocompleteAdditionalArgs(argWidgets, dependentWidgetValues);
    return computeAutocompleteSuggestions(textSoFar, caretPos, args);
  }

  /**
   * Creates the actual additional argument values to pass to the autocompleter.
   * Values supplied in the map of dependent widget values are converted from their string form;
   * if a value is missing from the map, the model value of the widget is used instead.
   */
  static Object[] extractAutocompleteAdditionalArgs(List<ValueWidget> argWidgets, Map<String, String> dependentWidgetValues) {
    List<Object> args = new ArrayList<>(argWidgets.size());
    argWidgets.forEach(vw -> {
      Object argValue = null;
      if (vw != null) {
        // Map keys are render ids. For example, {b: 42} yields b.convertValueFromString("42"). A
        // key that is present with a null value is still converted rather than falling back to the
        // model value. A null widget slot always produces a null argument.
        if (dependentWidgetValues.containsKey(vw.getRenderId())) {
          argValue = vw.convertValueFromString(dependentWidgetValues.get(vw.getRenderId()));
        } else {
          argValue = vw.getModelValue();
        }
      }
      args.add(argValue);
    });
    return args.toArray(new Object[args.size()]);
  }

  private AutocompleteResult[] computeAutocompleteSuggestions(String textSoFar, int caretPos, Object[] additionalArgs) {
    // Requires hasAutoCompleter() to be true, because without an expression getAutoCompleter
    // returns null.
    return getAutoCompleter().getSuggestions(textSoFar, caretPos, additionalArgs);
  }

  private AutocompleteHandler getAutoCompleter() {
    // The handler is created on first use by invoking the expression with this widget, then reused
    // for later requests.
    if (_autocompleteHandler == null && ((TextValueWidgetConfig) getConfig()).getAutoComplete() != null) {
      _autocompleteHandler = (AutocompleteHandler) ((TextValueWidgetConfig) getConfig()).getAutoComplete().invoke(this);
    }
    return _autocompleteHandler;
  }

  public int getAutoCompleteTriggerChars() {
    return ((TextValueWidgetConfig) getConfig()).getAutocompleteChars();
  }

  public int getMaxChars() {
    int configMaxChars = ((TextValueWidgetConfig) getConfig()).getMaxChars();
    IPropertyInfo propertyInfo = getPropertyInfo();

    if(propertyInfo != null) {
      IDataType dataType = DataTypes.get(propertyInfo);
      if (dataType != null) {
        Integer dataLength = dataType.asConstrainedDataType().getLength(getValueOwner(), propertyInfo);
        if (dataLength != null) {
          // The stricter limit wins, and a config value of 0 defers to the data type. Config 50
          // with length 30 gives 30, and config 0 with length 30 also gives 30. With no data type
          // length, config 0 stays 0.
          return configMaxChars == UNLIMITED_MAX_CHARS ? dataLength : Math.min(configMaxChars, dataLength);
        }
      }
    }

    return configMaxChars;
  }

  public int getNumEntries() {
    return ((TextValueWidgetConfig) getConfig()).getNumEntries();
  }

  /**
   * Evaluated on every validation, so the pattern can depend on widget state. Null or empty means
   * no regex check is made.
   */
  private String getRegexFromWidgetConfig() {
    IMethodHandle regexHandler = ((TextValueWidgetConfig) getConfig()).getRegex();
    if (regexHandler != null) {
      return (String) regexHandler.invoke(this);
    } else {
      return null;
    }
  }

  private IPresentableDataType getDataTypePresentation() {
    IPropertyInfo propertyInfo = getPropertyInfo();
    if (propertyInfo != null) {
      IDataType dataType = DataTypes.get(propertyInfo);
      if (dataType != null) {
        return dataType.asPresentableDataType();
      }
    }
    return null;
  }

  public Optional<TextValueInputMask> getInputMask() {
    IMethodHandle inputMaskHandler = ((TextValueWidgetConfig) getConfig()).getInputMask();
    // A configured expression takes precedence even when it returns null. That gives an empty
    // result without consulting the data type.
    if (inputMaskHandler != null) {
      return Optional.ofNullable((String) inputMaskHandler.invoke(this))
          .map(TextValueInputMask::fromMaskString);
    } else {
      IPresentableDataType presentableDataType = getDataTypePresentation();
      if (presentableDataType != null) {
        String maskString = presentableDataType.getInputMask(getValueOwner(), getPropertyInfo());
        if (maskString != null) {
          String placeholderCharString = presentableDataType.getPlaceholderChar(getValueOwner(), getPropertyInfo());
          // Falls back to '#' when the placeholder string is null or empty. Of a longer string,
          // only the first character is used.
          char placeholderChar = Strings.isNullOrEmpty(placeholderCharString) ? '#' : placeholderCharString.charAt(0);
          return Optional.of(TextValueInputMask.fromMaskStringWithPlaceholderChar(maskString, placeholderChar));
        }
      }
    }
    return Optional.empty();
  }

  /**
   * True if the config says so, or if the bound property is an encrypted entity property.
   */
  protected boolean isInEncryptionMode() {
    return ((TextValueWidgetConfig) getConfig()).isInEncryptionMode() || valueIsEncrypted();
  }

  private boolean valueIsEncrypted() {
    IPropertyInfo iPropertyInfo = getPropertyInfo();
    return iPropertyInfo instanceof IEntityPropInfoInternal &&
        ((IEntityPropInfoInternal) iPropertyInfo).isEncrypted();
  }


  @Override
  protected final String applyOutputConversion(Object modelValue) {

    // needsToEncryptValue decides on encryption mode alone, so masking applies to both editable
    // and read-only display.
    if (needsToEncryptValue(isEditable(null), modelValue)) {
      return encryptValue(modelValue);
    }
    return super.applyOutputConversion(modelValue);
  }

  @Override
  protected boolean needsToSetRequestValue(String valueFromRequest) {
    // In encryption mode the request value is always taken, and the base class decision is not
    // consulted.
    return isInEncryptionMode() || super.needsToSetRequestValue(valueFromRequest);
  }

  protected final boolean needsToEncryptValue(boolean editable, Object modelValue) {
    return isInEncryptionMode();
  }

  /**
   * A null model value gives an empty string. Otherwise, with no expression, the fixed asterisk
   * string is shown, and an expression that returns null also gives an empty string.
   */
  private String encryptValue(Object modelValue) {
    if (modelValue != null) {
      IMethodHandle encryptionExpression = ((TextValueWidgetConfig) getConfig()).getEncryptionExpression();
      if (encryptionExpression == null) {
        return DEFAULT_ENCRYPTION_STRING;
      }

      Object encrypted = encryptionExpression.invoke(this, modelValue);
      if (encrypted != null) {
        return encrypted.toString();
      }
    }
    return "";
  }

  protected String getCaretPositionId() {
    return new StringBuilder()
        .append(getRenderId())
        .append("_").append(AUTO_COMPLETE_CARET_POSITION_FIELD)
        .toString();
  }

  @Override
  protected String getWidgetSpecificFormattedValue(String valueAsString) {
    int numEntries = getNumEntries();
    if (numEntries > 0) {
      String[] strings = valueAsString.split(",");
      if (strings.length > numEntries) {
        StringBuilder truncatedResult = new StringBuilder();
        for (int i = 0; i < numEntries; i++) {
          truncatedResult.append(strings[i]).append(", ");
        }
        truncatedResult.append("...]");

        return truncatedResult.toString();
      }
    }
    return valueAsString;
  }

  @Override
  public Optional<ReflectionDetails> calcReflectionDetails() {
    // Encrypted fields report no reflection details.
    if (isInEncryptionMode()) {
      return Optional.empty();
    }
    return super.calcReflectionDetails();
  }
}
