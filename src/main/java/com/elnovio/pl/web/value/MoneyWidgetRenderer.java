package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.config.client.ClientProperties;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;
import com.ibm.icu.text.DecimalFormatSymbols;

import gw.api.locale.DisplayKey;
import gw.pl.logging.LoggerCategory;

import java.math.BigDecimal;

import org.json.JSONArray;

/**
 * Renders money widgets as text inputs flagged data-gw-currency and hands the currency format
 * details to the template.
 */
public class MoneyWidgetRenderer<T extends MoneyValueWidget<?>> extends TextValueWidgetRenderer<T> {
  public MoneyWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/EditableIMoneyValueWidget";
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType() {
    return DataValueGetSetType.TEXT;
  }

  private String getRadix(String configuredRadix, int fractionDigits) {
    // If number of fractional digits are 0 (like for Japanese Yen), make sure there is no radix character
    // OR the first character in the radix ICU4j is not defined
    String radix = configuredRadix;
    // Sends the literal text "null", not a Java null, because the value is concatenated into
    // currencyInfo. Zero fraction digits gives "...;null;0".
    if (fractionDigits < 1 || Strings.isNullOrEmpty(configuredRadix)
        || !Character.isDefined(configuredRadix.charAt(0))) {
      radix = "null";
    }

    return radix;
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);

    attrBuilder.addFlagAttribute("data-gw-currency", true);
  }

  @Override
  protected void populateEditableValueModel(HtmlTemplate.Model model) {
    initializeEditableValueModel(model);

    GWCurrencyFormat gwFormat = getWidget().getGwCurrencyFormat();

    DecimalFormatSymbols symbols = gwFormat.getDecimalFormatSymbolsForOutput();
    int fractionDigits = gwFormat.getFractionDigits();
    String radix = getRadix(gwFormat.getDecimalSymbol(), fractionDigits);
    String groupingSymbol = gwFormat.getThousandsSymbol();
    String currCode = symbols.getInternationalCurrencySymbol();
    String currSymbol = symbols.getCurrencySymbol();
    // Fields are semicolon-separated in a fixed order: code, symbol, grouping, radix, fraction
    // digits. "USD", "$", ",", "." and 2 give "USD;$;,;.;2".
    String currencyInfo = currCode + ';' + currSymbol + ';' + groupingSymbol + ';' + radix + ';' + fractionDigits;
    String currentValue = getUnformattedValue();
    getContext().rememberRenderedValue(getWidget(), currentValue);
    String ph = getPlaceholderForInput();
    // A zero placeholder is used only when none is configured and the default0Placeholder
    // preference, or its client default, reads "true". Boolean.valueOf treats any other text, null
    // included, as false.
    if (Strings.isNullOrEmpty(ph) && Boolean.valueOf(getContext().getPrefPanelPrefOrDefault("default0Placeholder", ClientProperties.getPrefPanelDefault("default0Placeholder")))) {
      ph = NormalizeEditableMoneyValue.normalize(BigDecimal.ZERO, gwFormat);
    }
    model.put("required", getWidget().isRequired())
        .put("placeholder", Strings.nullToEmpty(ph))
        .put("value", currentValue) //already formatted
        .put("currencyInfo", currencyInfo);
  }

  @Override
  protected boolean shouldSaveUnformattedValueForSmokeTest() {
    return true;
  }

  @Override
  protected String getUnformattedValueForSmokeTest() {
    // Returns a value to be used for smoke testing, adjusted to the legacy value format
    // that smoke tests expect.
    String value = getUnformattedValue();
    if (Strings.isNullOrEmpty(value)) {
      return "";
    }
    GWCurrencyFormat format = getWidget().getGwCurrencyFormat();
    return formatAsLegacySmokeTestValue(value, format.getThousandsSymbol(), format.getDecimalSymbol());
  }

  /**
   * For smoke-tests, adjust the current format to the legacy format.
   * Examples:
   * 5,456,789.45 --> 5456789.45
   * 0.00 --> 0
   *
   * @param value current value (no currency symbol, no leading/trailing spaces, grouping symbols match local)
   */
  public static String formatAsLegacySmokeTestValue(String value, String thousandsSeparator, String decimalPoint) {
    // When grouping is present, only the separators are removed and the zero check is skipped.
    // "1,000.00" gives "1000.00", "0.00" gives "0", and "0.50" stays as it is.
    if (value.contains(thousandsSeparator)) {
      return value.replace(thousandsSeparator, "");
    } else if (isDecimalZero(value, decimalPoint)) {
      return "0";
    }
    return value;
  }

  /**
   * Given a display key for the currency macro, this method will return null if the key is blank or the actual value
   * from the locale if it does exist. If the locale value exists but is longer than a single character, we only
   * use the first character of the string
   *
   * @param displayKeyStr
   * @return first character of the localized string
   */
  private static String getAndValidateCurrencyMacroDisplayKey(String displayKeyStr) {
    String displayKeyValue = DisplayKey.get(displayKeyStr);
    // A blank display key value becomes a null entry in the array.
    if (Strings.isNullOrEmpty(displayKeyValue)) {
      return null;
    } else if (displayKeyValue.length() > 1) {
      LoggerCategory.CONFIG.warn("DisplayKey Value for Currency Macro is longer than a single character. Only the first character will be used -- "
          + displayKeyStr + "--" + DisplayKey.get(displayKeyStr));
      displayKeyValue = displayKeyValue.substring(0, 1);
    }
    return displayKeyValue;
  }

  public static JSONArray getCurrencyMacroCharacters() {
    // Entries are ordered thousand, million, billion, trillion. An entry is null where its display
    // key is blank.
    JSONArray eraDetails = new JSONArray();
    eraDetails.put(getAndValidateCurrencyMacroDisplayKey("Web.Preferences.Currency.macroCharacter.Thousand"));
    eraDetails.put(getAndValidateCurrencyMacroDisplayKey("Web.Preferences.Currency.macroCharacter.Million"));
    eraDetails.put(getAndValidateCurrencyMacroDisplayKey("Web.Preferences.Currency.macroCharacter.Billion"));
    eraDetails.put(getAndValidateCurrencyMacroDisplayKey("Web.Preferences.Currency.macroCharacter.Trillion"));
    return eraDetails;
  }

  /**
   * True only when the value starts with "0" and the decimal point sits at index 1. "0.00" is
   * true; "0.05", "10.0" and "0" are false.
   */
  private static boolean isDecimalZero(String numericValue, String decimalPoint) {
    // basic checks on value (assumes has no group separators, so assumes could be switched from "." to ",")
    if (!numericValue.startsWith("0") || numericValue.indexOf(decimalPoint) != 1) {
      return false;
    }
    // each digit after the decimal point should be zero, so start at (decimalPoint.length() + 1)
    for(int i = 1 + decimalPoint.length(); i < numericValue.length(); i++) {
      if (numericValue.charAt(i) != '0') return false;
    }
    return true;
  }
}
