/*
 * Renders editable money widgets and produces their smoke-test values. For editing, it reads the
 * widget's currency format and packs the currency code, symbol, grouping separator, radix and
 * fraction digits into one semicolon-joined currencyInfo string. That string goes into the model
 * with the raw value and a placeholder. In read-only mode, the formatted-currency mixin decides
 * whether the element gets a negative-amount CSS class. Static helpers build the smoke-test form
 * of a value and the JSON array of currency macro characters.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.config.client.ClientProperties;
import com.elnovio.pl.web.render.RenderContext;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;

import gw.api.locale.DisplayKey;
import gw.pl.logging.LoggerCategory;

import java.math.BigDecimal;

import org.json.JSONArray;

/**
 * <p> Renderer for Money value widgets.</p>
 */
public class MoneyWidgetRenderer<T extends MoneyValueWidget<?>> extends ValueWidgetRenderer<T> implements FormattedCurrencyMixin<T> {

  public MoneyWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/EditableIMoneyValueWidget";
  }

  /**
   * Returns the monetary decimal separator as text. It returns the literal string "null" when the
   * format has no fraction digits or the separator is not a defined character, so a zero-digit
   * currency carries "null" in the radix slot of currencyInfo.
   */
  private String getRadix(DecimalFormatSymbols symbols, int fractionDigits){
    Character tempRadix = symbols.getMonetaryDecimalSeparator();
    String radix = "" + tempRadix;
    if (fractionDigits < 1 || !Character.isDefined(tempRadix)) {
      radix = "null";
    }
    return radix;
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addConditionalClass( isReadOnly() && isFormattedNegativeCurrency(), "gw-negative" );
  }

  @Override
  protected void populateEditableValueModel( HtmlTemplate.Model model ) {
    initializeEditableValueModel(model);
    GWCurrencyFormat gwFormat = getWidget().getGwCurrencyFormat();
    DecimalFormat formatter = (DecimalFormat) gwFormat.getJavaNumberFormat();
    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
    int fractionDigits = gwFormat.getFractionDigits();
    String radix = getRadix(symbols, fractionDigits);
    String groupingSymbol = ""+symbols.getMonetaryGroupingSeparator();
    String currCode = symbols.getInternationalCurrencySymbol();
    String currSymbol = symbols.getCurrencySymbol();
    // Fields are code;symbol;grouping;radix;digits, so a format with code USD, symbol $, comma
    // grouping, point radix and two digits yields USD;$;,;.;2.
    String currencyInfo = currCode+";"+currSymbol+";"+groupingSymbol+";"+radix+";"+fractionDigits;
    String currentValue = getUnformattedValue();
    getContext().rememberRenderedValue(getWidget(), currentValue);
    String ph = getPlaceholderForInput();
    // When no explicit placeholder exists, the default0Placeholder preference decides whether one
    // is used, falling back to the client default for that preference. If it is true, the
    // placeholder becomes zero run through the same normalization used for editable money values.
    if (Strings.isNullOrEmpty(ph)){
      if (Boolean.valueOf(getContext().getPrefPanelPrefOrDefault("default0Placeholder", ClientProperties.getPrefPanelDefault("default0Placeholder")))){
        ph = NormalizeEditableMoneyValue.normalize(BigDecimal.ZERO, gwFormat);
      }
    }
    model.put("required", getWidget().isRequired())
            .put("placeholder", Strings.nullToEmpty(ph))
            .put("value", currentValue)
            .put("currencyInfo", currencyInfo);
  }

  @Override
  protected boolean shouldSaveUnformattedValueForSmokeTest() {
    return true;
  }

  /**
   * Returns the unformatted value in the legacy smoke test format.
   */
  @Override
  protected String getUnformattedValueForSmokeTest() {
    // Null or empty values yield an empty string before any format lookup.
    String value = getUnformattedValue();
    if (Strings.isNullOrEmpty(value)) {
      return "";
    }
    GWCurrencyFormat format = getWidget().getGwCurrencyFormat();
    return formatAsLegacySmokeTestValue(value, format.getThousandsSymbol(), format.getDecimalSymbol());
  }

  /**
   * Removes thousands separators, or reduces a decimal zero such as "0.00" to "0".
   * @param value the unformatted value
   * @param thousandsSeparator the thousands separator
   * @param decimalPoint the decimal point
   * @return the value in the legacy smoke test format
   */
  public static String formatAsLegacySmokeTestValue(String value, String thousandsSeparator, String decimalPoint) {
    // Only one rule applies per value. A value containing the thousands separator has all
    // separators removed and is never checked for decimal zero. So with "," and ".", "1,000.00"
    // becomes "1000.00" while "0.00" becomes "0".
    if (value.contains(thousandsSeparator)) {
      return value.replace(thousandsSeparator, "");
    } else if (isDecimalZero(value, decimalPoint)) {
      return "0";
    }
    return value;
  }

  // --------------- Abbreviate Currency Helpers

  private static String getAndValidateCurrencyMacroDisplayKey(final String displayKeyStr){
    // An empty or missing display value yields null for that entry. Longer values are cut to their
    // first character after a config warning.
    String displayKeyValue = DisplayKey.get(displayKeyStr);
    if (Strings.isNullOrEmpty(displayKeyValue)){
      return null;
    }else if (displayKeyValue.length() > 1){
      LoggerCategory.CONFIG.warn("DisplayKey Value for Currency Macro is longer than a single character. " +
              "Only the first character will be used -- " + displayKeyStr + "--" + DisplayKey.get(displayKeyStr));
      displayKeyValue = displayKeyValue.substring(0,1);
    }
    return displayKeyValue;
  }

  public static JSONArray getCurrencyMacroCharacters(){
    // Entries keep the fixed order thousand, million, billion, trillion, one slot each.
    JSONArray eraDetails = new JSONArray();
    eraDetails.put(getAndValidateCurrencyMacroDisplayKey("Web.Preferences.Currency.macroCharacter.Thousand"));
    eraDetails.put(getAndValidateCurrencyMacroDisplayKey("Web.Preferences.Currency.macroCharacter.Million"));
    eraDetails.put(getAndValidateCurrencyMacroDisplayKey("Web.Preferences.Currency.macroCharacter.Billion"));
    eraDetails.put(getAndValidateCurrencyMacroDisplayKey("Web.Preferences.Currency.macroCharacter.Trillion"));
    return eraDetails;
  }

  private static boolean isDecimalZero(String numericValue, String decimalPoint) {
    // True only for a value beginning with "0", followed immediately by the decimal point and then
    // nothing but zeros. With ".", both "0.00" and "0." pass, while "00.0", "0.05" and "10.0"
    // fail.
    if (numericValue.startsWith("0")) {
      if (numericValue.indexOf(decimalPoint) == 1){
        final int decimalPointEnd = 1 + decimalPoint.length();
        for(int i = decimalPointEnd; i < numericValue.length(); i++) {
          if (numericValue.charAt(i) != '0') {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }
}
