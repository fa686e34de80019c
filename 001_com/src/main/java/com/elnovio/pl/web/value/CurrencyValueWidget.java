/*
 * Edits a money value as text, converting between the formatted string the user sees and the
 * IMoney model. The currency comes from the model value, or from the data type while the model is
 * null, and drives parsing, formatting and scale checks. A write either updates mutable money in
 * place, passing the config's exchange rate to MoneyComponentFacade, or hands a new CurrencyAmount
 * to the setter. For paired money whose secondary part has another currency, calcAltModelValue
 * answers AJAX requests with the computed secondary amount. Reflection values are built as
 * immutable ReflectedMoneyValue snapshots.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.metadata.i18n.config.GWNumberFormat;
import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.AJAXResponseUtil;
import com.elnovio.pl.web.value.reflect.ReflectAspectType;

import gw.api.financials.CurrencyAmount;
import gw.api.financials.IMoney;
import gw.api.financials.IMutableMoney;
import gw.api.financials.IPairedMoney;
import gw.api.financials.MoneyComponentFacade;
import gw.api.util.CurrencyUtil;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.lang.reflect.IPropertyInfo;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class CurrencyValueWidget extends TextValueWidget {

    public CurrencyValueWidget(CurrencyValueWidgetConfig config) {
        super(config);
    }

    @Override
    protected DecimalFormat getCurrencyFormat() {
        // The format follows getCurrency, so it changes with the current model value.
        return (DecimalFormat) CurrencyFormatUtil.getCurrencyFormat(getCurrency()).getJavaNumberFormat();
    }    
    
    private Currency getCurrency() {
      IMoney money = (IMoney) getModelValue();
      // With no money value yet, the data type's currency is used; this can be null when there is
      // no data type.
      return money == null ? getDataTypeCurrency() : money.getCurrency();
    }

    private Currency getDataTypeCurrency() {
      Currency currency = null;
      final IDataType dataType = getDataType();
      if (dataType != null) {
        currency = dataType.asConstrainedDataType().getCurrency(getValueOwner(), getPropertyInfo());
      }
      return currency;
    }

    @Override
    public BigDecimal convertValueFromString(String requestValue) {
        // Parsing uses the same currency as formatting, so separators and symbols match what was
        // rendered.
        return CurrencyFormatUtil.getAmountFromFormattedCurrency(requestValue, getCurrency());
    }


    @Override
    public IPairedMoney converReflectionValueFromString(String requestValue, boolean coerceToReflectionType) {
        // The base conversion is asked not to coerce, and its result is taken as the plain amount.
        BigDecimal amount = (BigDecimal) super.converReflectionValueFromString(requestValue, false);

        IPairedMoney reflectionGetterValue = null;
        IMoney editorValue = (IMoney) getModelValue();
        IMoney reflectedSecondary;
        // Only paired money gets a secondary snapshot, computed from the new amount and kept in
        // the secondary's own currency. With no secondary component it stays null.
        if (editorValue instanceof IPairedMoney) {
          IPairedMoney pairedMoneyComponent = (IPairedMoney) editorValue;
          IMoney secondary = pairedMoneyComponent.getSecondaryMoneyComponent();
          reflectedSecondary = secondary == null ? null
            : new ReflectedMoneyValue(calculateSecondaryAmount(pairedMoneyComponent, amount), secondary.getCurrency(), null);
        } else {
          reflectedSecondary = null;
        }

        // The model is not modified here; the result only reflects what was entered.
        reflectionGetterValue = new ReflectedMoneyValue(amount, getCurrency(), reflectedSecondary);

        return reflectionGetterValue;
    }

    @Override
    protected void setModelValueToValueExpression(Object newValue) {
        // Accepts either an IMoney or a bare amount; anything else fails the BigDecimal cast
        // below.
        if (newValue instanceof IMoney) {
            newValue = ((IMoney)newValue).getAmount();
        }

        BigDecimal newAmount = (BigDecimal) newValue;

        IMoney moneyComponent = (IMoney) getModelValue();
        // Mutable money is updated in place. Otherwise a new CurrencyAmount in the current
        // currency goes to the setter, and a null amount passes null.
        if (moneyComponent instanceof IMutableMoney) {
            setAmount((IMutableMoney) moneyComponent, newAmount);
        } else {
            // handle non-mutable currency value type by returning a new currency value which will be set by the setter.
            super.setModelValueToValueExpression(newAmount == null ? null : CurrencyAmount.valueOf(newAmount, getCurrency()));
        }
    }

    private void setAmount(IMutableMoney mutableMoney, BigDecimal newAmount) {
        // Only the facade receives the config's exchange rate, which may be null.
        if (mutableMoney instanceof MoneyComponentFacade) {
            ((MoneyComponentFacade) mutableMoney).setAmount(newAmount, getExchangeRateFromConfig());
        } else {
            mutableMoney.setAmount(newAmount);
        }
    }

    @Override
    protected boolean isModelValueNull() {
        // The short circuit keeps a null model from being cast and dereferenced; money with a null
        // amount also counts as null.
        return super.isModelValueNull() || ((IMoney) getModelValue()).getAmount() == null;
    }

    private BigDecimal getExchangeRateFromConfig() {
        BaseMethodCall handler = getConfig().getExchangeRate();
        if (handler != null) {
            Double exchangeRate = (Double) handler.invoke(this);
            if (exchangeRate != null) {
                // Going through toString keeps the decimal as printed: 0.1 becomes exactly 0.1,
                // not the long binary expansion new BigDecimal(0.1) would give.
                return new BigDecimal(exchangeRate.toString());
            }
        }
        // Null when no exchangeRate expression is configured or it evaluates to null.
        return null;
    }

    private CurrencyValueWidgetConfig getConfig() {
        return (CurrencyValueWidgetConfig) getCompiledElement();
    }

  @Override
  public boolean allowAltROModelValue() {

    IMoney editorValue = (IMoney) getModelValue();
    if (editorValue instanceof IPairedMoney) {
      // the value is an IPairedMoney, we allow the readonly alternative value if there's a secondary amount
      // that's of a different currency
      IMoney secondaryMoney = ((IPairedMoney) editorValue).getSecondaryMoneyComponent();
      // ObjectUtils.equals treats two null currencies as equal, so a secondary with the same or no
      // currency on both sides gives false.
      if (secondaryMoney != null && !ObjectUtils.equals(editorValue.getCurrency(), secondaryMoney.getCurrency())) {
        return true;
      }
    }

    return false;
  }

  @Override
  public Object getAltROModelValue() {
    // The cast is unchecked, so callers must have seen allowAltROModelValue return true first.
    IMoney secondaryMoney = ((IPairedMoney) getModelValue()).getSecondaryMoneyComponent();
    final BigDecimal amount = secondaryMoney.getAmount();
    // A null or zero secondary amount is hidden by returning null.
    if (shouldShowAmountAsAltROValue(amount)) {
      return secondaryMoney;
    }
    else {
      return null;
    }
  }

  @Override
  public void calcAltModelValue(RenderContext context, String modelValueStr)
    throws IOException {
    IMoney editorValue = (IMoney) getModelValue();
    // Only paired money answers; for any other value nothing is written to the response.
    if (editorValue instanceof IPairedMoney) {
      validateReflectorValue(modelValueStr);
      BigDecimal newAmount = convertValueFromString(modelValueStr);
      BigDecimal secondaryAmount = calculateSecondaryAmount((IPairedMoney) editorValue, newAmount);
      String testStr = "";
      String valueStr = "";
      // Both strings stay empty unless an alternative value is allowed and the secondary amount is
      // non-zero. For example, a secondary amount of 0.00 sends "v" and "t" as empty strings.
      if (allowAltROModelValue() && shouldShowAmountAsAltROValue(secondaryAmount)) {
        if (secondaryAmount != null) {
          valueStr = secondaryAmount.toString();
        }
        IMoney secondaryMoney = ((IPairedMoney) editorValue).getSecondaryMoneyComponent();
        // The text shown beside the field is the secondary amount in its own currency, prefixed
        // with "= ".
        testStr = "= " + CurrencyFormatUtil.render(secondaryAmount, secondaryMoney.getCurrency(), false /*useSysAbbrev*/);
      }
      JSONObject result = new JSONObject();
      result.put("v", valueStr);
      result.put("t", testStr);
      AJAXResponseUtil.renderReturnValue(context, result);
    }
  }

  private BigDecimal calculateSecondaryAmount(IPairedMoney pairedMoney, BigDecimal newAmount) {
    // make sure you check if calcSecondaryAmount is overridden by the money object like MoneyComponentFacade
    BigDecimal secondaryAmount;
    // The facade's own calculation is used so the config's exchange rate is applied.
    if (pairedMoney instanceof MoneyComponentFacade) {
      secondaryAmount = ((MoneyComponentFacade) pairedMoney).calcSecondaryAmount(newAmount, getExchangeRateFromConfig());
    } else {
      secondaryAmount = pairedMoney.calcSecondaryAmount(newAmount);
    }
    return secondaryAmount;
  }

  private boolean shouldShowAmountAsAltROValue(BigDecimal amount) {
    // compareTo ignores scale, so 0 and 0.00 both count as zero.
    return (amount != null) && (BigDecimal.ZERO.compareTo(amount) != 0);
  }

  @Override
    public boolean isAlwaysCalculateReflectionAtServer(ReflectAspectType type) {
        return true;   // always calculate altModelValue.v on server
    }

    @Override
    protected boolean IsValueNumericType() {
        return true;
    }

    @Override
    public Object convertReflectionValueToString(Object modelValue) {
      Currency expectedCurrency = getCurrency();
      // The mismatch check runs only for IMoney values when an expected currency is known; bare
      // numbers skip it.
      if (modelValue instanceof IMoney &&expectedCurrency != null && !expectedCurrency.equals(((IMoney) modelValue).getCurrency())) {
        throw new UserDisplayableException(PLDisplayKeys.Java_Validation_Field_MismatchedCurrenciesException_Reason,
                                           ((IMoney) modelValue).getCurrency(),
                                           expectedCurrency);
      }

      // Read-only values are rendered with their currency; a null amount falls through to the base
      // conversion.
      if (!isEditable(null)) {
        Number newAmount = modelValue instanceof IMoney ? ((IMoney)modelValue).getAmount() : (Number)modelValue;
        if (newAmount != null)
        {
          return CurrencyFormatUtil.render(newAmount, expectedCurrency, false);
        }
      }

      return super.convertReflectionValueToString(modelValue);
    }

    @Override
    protected void doAdditionalFieldFormatValidation(IPropertyInfo iProperty, String valueString)
    {
      // The parsed amount is needed for the scale check at the end.
      final BigDecimal amount = parseNumber(valueString);

      IDataType noCurrencyDatatype = DataTypes.get(iProperty);
      // Without a data type on the property, the money data type validates the input after
      // thousands separators are removed.
      if( noCurrencyDatatype == null )
      {
        // Without a data type on the property, validate the incoming value against the money data type,
        // after removing thousands separators.
        IDataType moneyDataType = PLDataTypes.money();
        moneyDataType.asConstrainedDataType().validateUserInput(getValueOwner(), iProperty,
            stripThousandsSeparators(valueString));
      }

      Currency currency = getCurrency();
      if (currency != null) {
        int currencyScale = CurrencyUtil.getStorageScale(currency);
        // For example, with a storage scale of 2, an input of 12.345 has scale 3 and is rejected.
        if (amount.scale() > currencyScale) {
          throw new PLDataTypeException(iProperty, valueString, PLDisplayKeys.Java_Validation_Field_FieldScaleException_Reason.localize(currencyScale),
              PLDisplayKeys.Java_Validation_Number_ExceedsCurrencyScale.getTag(), currency, currencyScale);
        }
      }
    }

    /**
     * Removes the locale's thousands separator before the value is handed to the money data type for validation.
     *
     * @param valueAsString the value as a string
     * @return the value as a string, stripped of any thousands separator characters
     */
    private String stripThousandsSeparators(String valueAsString)
    {
      // The separator comes from the general number format, not from the currency format.
      GWNumberFormat numberFormat = NumberFormatUtil.getNumberFormat();
      return StringUtils.replace(valueAsString, numberFormat.getThousandsSymbol(), "");
    }

    /**
     * Immutable IPairedMoney which is used to keep what we entered.
     */
    private static class ReflectedMoneyValue implements IPairedMoney {

      /**
       * All fields are final and set once, so the snapshot never changes after construction.
       */
      private final BigDecimal _amount;
      private final Currency _currency;
      private final IMoney _secondaryComponent;

      private ReflectedMoneyValue(BigDecimal amount, Currency currency, IMoney secondary)
      {
        _amount = amount;
        _currency = currency;
        _secondaryComponent = secondary;
      }

      @Override
      public BigDecimal getAmount()
      {
        return _amount;
      }

      @Override
      public Currency getCurrency()
      {
        return _currency;
      }

      @Override
      public IMoney getSecondaryMoneyComponent() {
        return _secondaryComponent;
      }
      
      @Override
      public BigDecimal calcSecondaryAmount(BigDecimal value) {
        // Always throws, so a secondary amount can never be derived from one of these snapshots.
        throw new UnsupportedOperationException("This money object is immutable therefore does not support calculating hypothetical secondary amount.");
      }
    }
}
