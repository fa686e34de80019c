/*
 * Holds the state and rules of a text widget. It checks entered text against the bound property's
 * data type and parses it when the value type is numeric. It resolves autocomplete handlers and
 * argument widgets to answer AJAX suggestion requests. It also combines config with the data type
 * to get the max length and input mask, and masks displayed values in encryption mode. All config
 * is read from the compiled element cast to TextValueWidgetConfig. The autocomplete handler,
 * argument widgets and joined argument ids are computed on first use and kept in fields
 * afterwards.
 */
package com.elnovio.pl.web.value;

import com.google.common.collect.Iterables;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.pl.web.autocomplete.AutocompleteHandler;
import com.elnovio.pl.web.autocomplete.AutocompleteResult;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementByIdAndClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.pcftemplate.TemplateValueWidget;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.AJAXResponseUtil;
import com.elnovio.pl.web.widget.Widget;

import gw.datatype.DataTypeException;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextValueWidget extends ValueWidget {

  public final static int DEFAULT_NUM_ROWS = 1;
  public final static int DEFAULT_NUM_COLS = 30;
  /**
   * A value of 0 means no limit; getMaxChars and the renderer both treat 0 as "no maxLength".
   */
  public final static int UNLIMITED_MAX_CHARS = 0;
  public static final int DEFAULT_NUM_ENTRIES = -1;

  /**
   * These are keys in the AJAX request JSON. The presence of TEXT_SO_FAR selects the autocomplete
   * response path.
   */
  public static final String TEXT_SO_FAR = "textSoFar";
  static final String AC_ADDITIONAL_ARGS = "additionalArgs";

  /**
   * These are caches filled on first use and never cleared.
   */
  private AutocompleteHandler _autocompleteHandler;
  private String _autoCompleteArgIds;
  private ValueWidget[] _autoCompleteArgWidgets;

  /* package */ static final String DEFAULT_ENCRYPTION_STRING = "******";

  /**
   * Written as the onKeyPress attribute of the single-line input by the renderer.
   */
  private String _onKeyPressJS;

  public TextValueWidget(TextValueWidgetConfig config) {
    super(config);
  }

// ------------- begin methods used for consistency and validation checking ------------

  public void validateValue(String currentValueAsString)
          throws UserDisplayableException {
    // In encryption mode with no request value set, all checks are skipped, including the
    // superclass ones. Otherwise the format check runs first, then numeric parsing, then the base
    // validation.
    if (isInEncryptionMode() && !isValueFromRequestSet()) {
      return;
    }
    doFieldFormatCheck(currentValueAsString);
    if (IsValueNumericType()) {
      parseNumber(currentValueAsString);
    }
    super.validateValue(currentValueAsString);
  }

  protected boolean IsValueNumericType() {
    return TypeSystem.isNumericType(getValueType());
  }

  /**
   * The parsed number is thrown away by validateValue; the call serves only to raise a displayable
   * error for non-decimal text.
   */
  protected final BigDecimal parseNumber(String valueAsString) {
    try {
      return NumberFormatUtil.parse(valueAsString);
    } catch (ConversionException ce) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Validation_Number_NotADecimal,
                                                              new String[]{""}, ce);
    }
  }

  /**
   * Check that the String value conforms to the format specified in the underlying type.
   */
  private void doFieldFormatCheck(String valueAsString) {
    IPropertyInfo pi = getPropertyInfo();

    if (pi == null) {
      return; // no property info - we don't have type info to validate
    }

    String mask = getInputMask();

    // blank text and text equal to the input mask are not validated
    if (StringUtils.isBlank(valueAsString) || valueAsString.equals(mask)) {
      return;
    }

    // if the property has a data type, validate the input against it
    IDataType dt = DataTypes.get(pi);
    if (dt != null) {
      try {
        dt.asConstrainedDataType().validateUserInput( getValueOwner(), pi, valueAsString);
      } catch (DataTypeException e) {
        throwUserDisplayableException(e);
      }
    }
    // The subclass hook runs even when the property has no data type.
    try {
      doAdditionalFieldFormatValidation(pi, valueAsString);
    } catch (DataTypeException e) {
      throwUserDisplayableException(e);
    }
  }

  /**
   * This method always throws. The display-key arguments are prefixed with "", so the key's first
   * placeholder gets an empty string and the data-type arguments fill the later ones. The message
   * is trimmed before it is thrown.
   */
  private void throwUserDisplayableException(DataTypeException e) {
    if (e.getDisplayKey() != null) {
      String localizedMessage = PLDependencies.getLocales()
              .getProperty(e.getDisplayKey(),
                           Iterables.toArray(Iterables.concat(Collections.singleton(""),
                                                              e.getDisplayKeyArgs()), Object.class));
      throw new UserDisplayableException(localizedMessage.trim());
    } else {
      throw new UserDisplayableException(e.getLocalizedMessage());
    }
  }

  protected void doAdditionalFieldFormatValidation(IPropertyInfo pi, String valueAsString) {
  }

// ----------------- begin methods used for auto-complete -------------

  public final boolean hasAutoCompleter() {
    return getTextValueWidgetConfig().getAutoComplete() != null;
  }

  /**
   * The ids are joined with commas; StringUtils.join writes a null entry (a self-reference) as
   * empty, so ["a", null, "c"] gives "a,,c". The first context's result is cached and reused for
   * later contexts. With no configured argument ids, this returns null and nothing is cached.
   */
  public String getAutoCompleteArgIds(RenderContext context) {
    if (_autoCompleteArgIds == null) {
      Widget[] autoCompleteArgWidgets = getAutoCompleteArgWidgets();
      if (autoCompleteArgWidgets != null) {
        String[] ids = new String[autoCompleteArgWidgets.length];
        for (int i = 0; i < autoCompleteArgWidgets.length; i++) {
          Widget w = autoCompleteArgWidgets[i];
          ids[i] = w == null ? null : w.getRenderId(context);
        }
        return _autoCompleteArgIds = StringUtils.join(ids, ',');
      }
    }
    return _autoCompleteArgIds;
  }

  private ValueWidget[] getAutoCompleteArgWidgets() {
    if (_autoCompleteArgWidgets == null) {
      String[] argIds = getTextValueWidgetConfig().getAutoCompleteArgIds();
      if (argIds != null) {
        _autoCompleteArgWidgets = new ValueWidget[argIds.length];
        for (int i = 0; i < argIds.length; i++) {
          String argId = argIds[i];
          // An argument id equal to this widget's own id is stored as null. A found
          // TemplateValueWidget is replaced by its inner value widget.
          _autoCompleteArgWidgets[i] =
            getId().equals(argId) ? null : (ValueWidget) PCFElementFindUtil.findDescendent(getLocation(),
                                                                                           new PCFElementByIdAndClassCriteria(
                                                                                             argId,
                                                                                             ValueWidget.class));
          if (_autoCompleteArgWidgets[i] instanceof TemplateValueWidget) {
            _autoCompleteArgWidgets[i] = _autoCompleteArgWidgets[i].getValueWidget();
          }
        }
      }
    }
    return _autoCompleteArgWidgets;
  }

  /**
   * The response is {"results":[{"text","listText","isFinal"}...],"isComplete":bool}. Each entry
   * of the additionalArgs JSON array is converted by the argument widget at the same index, and
   * null is passed where that widget is null. Malformed JSON renders an error message and stops
   * before suggestions are requested. Without TEXT_SO_FAR, the request goes to the superclass.
   */
  public void renderAJAXResponse(RenderContext context, JSONObject viewRootInfo)
    throws IOException {
    if (viewRootInfo.has(TEXT_SO_FAR)) {
      String textSoFar = (String) viewRootInfo.get(TEXT_SO_FAR);
      Object[] args = null;

      if (viewRootInfo.has(AC_ADDITIONAL_ARGS)) {
        String additionalArgs = (String) viewRootInfo.get(AC_ADDITIONAL_ARGS);

        ValueWidget[] argWidgets = getAutoCompleteArgWidgets();
        try {
          JSONArray argArray = new JSONArray(additionalArgs);
          assert argWidgets.length == argArray.length();
          args = new Object[argArray.length()];
          for (int i = 0; i < args.length; i++) {
            // convert each arg from its string form using the matching arg widget
            Object arg = argArray.get(i);
            args[i] = argWidgets[i] == null ? null : argWidgets[i].convertValueFromString(arg.toString());
          }
        } catch (JSONException e) {
          AJAXResponseUtil.renderErrorMessage(context, "Invalid additional args for auto complete:", e);
          return;
        }
      }

      AutocompleteHandler autoCompleter = getAutoCompleter();
      AutocompleteResult[] sugs = autoCompleter.getSuggestions(textSoFar, args);
      JSONObject result = new JSONObject();
      JSONArray resultArray = new JSONArray();
      for (AutocompleteResult sug : sugs) {
        JSONObject one = new JSONObject();
        one.put("text", sug.getText());
        one.put("listText", sug.getDisplayText());
        one.put("isFinal", sug.isTerminal());
        resultArray.put(one);
      }
      result.put("results", resultArray);
      // isComplete is the inverse of moreResultsExist().
      result.put("isComplete", !autoCompleter.moreResultsExist());
      context.getOut().write(result.toString());
    } else {
      super.renderAJAXResponse(context, viewRootInfo);
    }
  }

  /**
   * Invokes the configured expression once and caches the handler. This needs hasAutoCompleter()
   * to be true, since the config expression is dereferenced directly.
   */
  public AutocompleteHandler getAutoCompleter() {
    if (_autocompleteHandler == null) {
      _autocompleteHandler =
              (AutocompleteHandler) getTextValueWidgetConfig().getAutoComplete().invoke(this);
    }
    return _autocompleteHandler;
  }

  public int getAutoCompleteTriggerChars() {
    return getTextValueWidgetConfig().getAutocompleteChars();
  }

// ----------------------------begin scalar/numeric methods -------------

  public int getMaxChars() {
    int configMaxChars = getTextValueWidgetConfig().getMaxChars();

    IPropertyInfo pi = getPropertyInfo();
    if (pi != null) {
      IDataType datatype = DataTypes.get(pi);
      if (datatype != null) {
        Integer length = datatype.asConstrainedDataType().getLength(getValueOwner(), pi);
        if ( length != null ) {
          return (configMaxChars == UNLIMITED_MAX_CHARS) ? length : Math.min(configMaxChars, length);
        }
      }
    }

    return configMaxChars;
  }

  private TextValueWidgetConfig getTextValueWidgetConfig() {
    return (TextValueWidgetConfig) getCompiledElement();
  }

  public boolean isCheckSpelling() {
    // Spell checking applies only when it is configured and the widget is both editable and
    // visible.
    return getTextValueWidgetConfig().isCheckSpelling() && isEditable(null) && isVisible();
  }

// ------------------------- begin rendering methods -------------------

  public int getNumEntries() {
    return getTextValueWidgetConfig().getNumEntries();
  }

  public int getNumCols() {
    return getTextValueWidgetConfig().getNumCols();
  }

  public int getNumRows() {
    return getTextValueWidgetConfig().getNumRows();
  }

  /**
   * An override expression wins. Otherwise the mask comes from the property's presentable data
   * type, and it is null when there is no property info or no data type.
   */
  public String getInputMask() {
    BaseMethodCall overrideInputMaskMethod = getTextValueWidgetConfig().getInputMask();

    if (overrideInputMaskMethod == null) {
      if (getPropertyInfo() == null) {
        return null;  // no property info - we don't have type info to mask
      }
      IDataType type = DataTypes.get(getPropertyInfo());
      return type == null ? null : type.asPresentableDataType().getInputMask(getValueOwner(), getPropertyInfo());
    }

    return (String) overrideInputMaskMethod.invoke(this);
  }

  public boolean hasInputMaskOverride() {
    return getTextValueWidgetConfig().getInputMask() != null;
  }

  protected boolean isInEncryptionMode() {
    return getTextValueWidgetConfig().isInEncryptionMode();
  }

  /**
   * In encryption mode, the value shown is the masked form whenever needsToEncryptValue holds.
   */
  protected final String applyOutputConversion(Object modelValue) {
    if (needsToEncryptValue(isEditable(null), modelValue)) {
      return encryptValue(modelValue);
    }
    return super.applyOutputConversion(modelValue);
  }

  /**
   * Encryption mode always takes the request value.
   */
  protected final boolean needsToSetRequestValue(String requestValue) {
    return isInEncryptionMode() || super.needsToSetRequestValue(requestValue);
  }

  /**
   * Read-only widgets in encryption mode are always masked. Editable ones are masked only while
   * unchanged and when modelValue is the same reference (==) as the current model value, so a new
   * value typed in is shown plainly.
   */
  protected final boolean needsToEncryptValue(boolean editable, Object modelValue) {
    return isInEncryptionMode() &&
           (!editable || ( !isChanged() && (modelValue == getModelValue()) ));
  }

  /**
   * A null value gives "". With no encryption expression, DEFAULT_ENCRYPTION_STRING is returned.
   * An expression that returns null also gives "".
   */
  private String encryptValue(Object modelValue) {
    if (modelValue != null) {
      BaseMethodCall encMethod = getTextValueWidgetConfig().getEncryptionExpression();
      if (encMethod == null) {
        return DEFAULT_ENCRYPTION_STRING;
      }
      Object encryptedValue = encMethod.invoke(this, modelValue);
      if (encryptedValue != null) {
        return encryptedValue.toString();
      }
    }
    return "";
  }

  public String getOnKeyPressJS() {
    return _onKeyPressJS;
  }

  public void setOnKeyPressJS(String onKeyPressJS) {
    _onKeyPressJS = onKeyPressJS;
  }

}
