package com.elnovio.pl.web.value;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.controller.UserDisplayableException;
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

import java.math.BigDecimal;

import org.apache.commons.lang.ObjectUtils;

import typekey.Currency;

/**
 * Currency input bound to an IMoney model value. Edits change only the amount and keep the model's
 * currency and any paired secondary component.
 */
public class CurrencyValueWidget<T extends CurrencyValueWidgetConfig> extends MoneyValueWidget<T> {
  public CurrencyValueWidget(T config) {
    super(config);
  }

  @Override
  public Currency getCurrency() {
    IMoney money = (IMoney) getModelValue();
    // With no model value the currency comes from the property's data type. It is null when there
    // is no data type or the data type gives none.
    return money == null ? getDataTypeCurrency() : money.getCurrency();
  }

  private Currency getDataTypeCurrency() {
    Currency currency = null;
    IDataType dataType = getDataType();
    if (dataType != null) {
      currency = dataType.asConstrainedDataType().getCurrency(getValueOwner(), getPropertyInfo());
    }
    return currency;
  }

  @Override
  public BigDecimal convertValueFromString(String requestValue) {
    return CurrencyFormatUtil.getAmountFromFormattedCurrency(requestValue, getCurrency());
  }

  @Override
  public IPairedMoney convertReflectionValueFromString(String requestValue, boolean coerceToReflectionType) {
    // Note: we do not attempt to coerce the value to the requested type;
    // we just return whatever makes sense
    BigDecimal amount = (BigDecimal) super.convertReflectionValueFromString(requestValue, false);
    IMoney editorValue = (IMoney) getModelValue();
    IMoney reflectedSecondary;
    if (editorValue instanceof IPairedMoney) {
      // we'll hopefully return an IPairedMoney

      IPairedMoney pairedMoneyComponent = (IPairedMoney) editorValue;
      // The secondary amount is recomputed from the newly parsed primary amount, so the reflected
      // pair stays consistent with the input.
      IMoney secondary = pairedMoneyComponent.getSecondaryMoneyComponent();
      // Convert secondary component (if present) to a read-only value
      reflectedSecondary = secondary == null ? null : new ReflectedMoneyValue(
          calculateSecondaryAmount(pairedMoneyComponent, amount),
          secondary.getCurrency(), null); // no tertiary component
    } else {
      // we'll at least return an IMoney

      reflectedSecondary = null;
    }
    return new ReflectedMoneyValue(amount, getCurrency(), reflectedSecondary);
  }

  @Override
  protected void setModelValueToValueExpression(Object newValue) {
    if (newValue instanceof IMoney) {
      // if we were bound to an IMoney, then we will get an IMoney pushed back whose amount has been set to
      // what was requested (but not a real IMoney, there is no exchange rate or anything else present)
      newValue = ((IMoney) newValue).getAmount();
    }
    
    // By this point the value is either a BigDecimal or null.
    BigDecimal newAmount = (BigDecimal) newValue;
    IMoney moneyComponent = (IMoney) getModelValue();
    // Mutable model money is updated in place, which keeps its currency and pairing. Otherwise a
    // new CurrencyAmount is written, or null when the amount is null.
    if (moneyComponent instanceof IMutableMoney) {
      setAmount((IMutableMoney) moneyComponent, newAmount);
    } else {
      // must be null, we don't allow other types
      super.setModelValueToValueExpression(newAmount == null ? null : new CurrencyAmount(newAmount, getCurrency()));
    }
  }

  private void setAmount(IMutableMoney mutableMoney, BigDecimal newAmount) {
    // Only a MoneyComponentFacade takes the configured exchange rate. Other mutable money receives
    // the amount alone.
    if (mutableMoney instanceof MoneyComponentFacade) {
      ((MoneyComponentFacade) mutableMoney).setAmount(newAmount, getExchangeRateFromConfig());
    } else {
      mutableMoney.setAmount(newAmount);
    }
  }

  @Override
  protected boolean isModelValueNull() {
    // The cast and getAmount run only when the superclass reports a value. A money object with a
    // null amount also counts as empty.
    return super.isModelValueNull() || ((IMoney) getModelValue()).getAmount() == null;
  }

  private BigDecimal getExchangeRateFromConfig() {
    // Returns null when no exchange rate expression is configured or the expression yields null.
    final IMethodHandle handler = ((CurrencyValueWidgetConfig) getConfig()).getExchangeRate();
    if (handler != null) {
      final Double exchangeRate = (Double) handler.invoke(this);
      if (exchangeRate != null) {
        // Going through toString keeps the digits the Double prints, so 1.1 becomes 1.1 rather
        // than the long binary expansion that new BigDecimal(1.1) gives.
        return new BigDecimal(exchangeRate.toString());
      }
    }
    return null;
  }

  @Override
  public boolean allowAltROModelValue() {
    IMoney editorValue = (IMoney) getModelValue();
    // An alt value exists only for paired money whose secondary component is present and has a
    // different currency.
    if (editorValue instanceof IPairedMoney) {
      // maybe an alt, depends on value of secondary component and what current currency is

      IMoney secondaryMoney = ((IPairedMoney) editorValue).getSecondaryMoneyComponent();      
      return secondaryMoney != null && !ObjectUtils.equals(editorValue.getCurrency(), secondaryMoney.getCurrency());
    }
    return false;
  }

  @Override
  public Object getAltROModelValue() {
    IPairedMoney modelValue = (IPairedMoney) getModelValue(); // checked cast, caller knows this
    IMoney secondaryPairedMoney = modelValue == null ? null : modelValue.getSecondaryMoneyComponent();
    BigDecimal secondaryPairedAmount = secondaryPairedMoney == null ? null : secondaryPairedMoney.getAmount();
    // A missing or zero secondary amount gives no alt value, so nothing extra is displayed.
    return secondaryPairedAmount != null && BigDecimal.ZERO.compareTo(secondaryPairedAmount) != 0 ? secondaryPairedMoney : null;
  }

  /**
   * A MoneyComponentFacade applies the configured exchange rate; other paired money uses its own
   * rate.
   */
  BigDecimal calculateSecondaryAmount(IPairedMoney pairedMoney, BigDecimal newAmount) {
    final BigDecimal secondaryAmount;
    if (pairedMoney instanceof MoneyComponentFacade) {
      secondaryAmount = ((MoneyComponentFacade) pairedMoney).calcSecondaryAmount(newAmount, getExchangeRateFromConfig());
    } else {
      secondaryAmount = pairedMoney.calcSecondaryAmount(newAmount);
    }
    return secondaryAmount;
  }

  @Override
  public boolean isAlwaysCalculateReflectionAtServer(ReflectAspectType type) {
    // Reflection always goes through the server, so the currency checks and secondary amounts
    // below apply.
    return true;
  }

  @Override
  public Object convertReflectionValueToString(Object modelValue) {
    Currency expectedCurrency = getCurrency();
    // A money value in a currency other than the expected one is rejected rather than shown. No
    // check is made when the expected currency is unknown.
    if (modelValue instanceof IMoney && expectedCurrency != null
        && ! expectedCurrency.equals(((IMoney) modelValue).getCurrency())) {
      throw new UserDisplayableException(new DisplayKey("Java.Validation.Field.MismatchedCurrenciesException.Reason"),
          ((IMoney) modelValue).getCurrency(), expectedCurrency);
    }
    if (! isEditable(null)) {
      // We're in a read-only context; we can format with more feeling.
      
      Number newAmount = modelValue instanceof IMoney ? ((IMoney) modelValue).getAmount() : (Number) modelValue;
      // A null amount falls through to the text editor conversion.
      if (newAmount != null) {
        return CurrencyFormatUtil.render(newAmount, expectedCurrency, false);           
      }      
    }
    
    // fall through to the text-editor implementation
    return super.convertReflectionValueToString(modelValue);
  }

  @Override
  protected void doAdditionalFieldFormatValidation(IPropertyInfo property, String valueAsString) {
    BigDecimal amount = parseNumber(valueAsString);

    // First, perform normal check using format
    if (DataTypes.get(property) == null) {
      // assume that a null datatype implies that it's a plain currency field
      IDataType moneyDataType = PLDataTypes.money();
      moneyDataType.asConstrainedDataType().validateUserInput(getValueOwner(), property, stripThousandsSeparators(valueAsString));      
    } else {
      DataTypes.get(property).asConstrainedDataType().validateUserInput(getValueOwner(), property, stripThousandsSeparators(valueAsString));
    }

    // Next, additionally check scale of input value to be in line with values supported for currency
    Currency currency = getCurrency();
    if (currency != null) {
      // If currency is specified, check against supported minimal denomination
      int currencyScale = CurrencyUtil.getStorageScale(currency);
      if (amount.scale() > currencyScale) {
        throw new PLDataTypeException(property, valueAsString,
                gw.api.locale.DisplayKey.get("Java.Validation.Field.FieldScaleException.Reason", currencyScale), new DisplayKey("Java.Validation.Number.ExceedsCurrencyScale").getTag(), currency, currencyScale);
      }
    }
  }

  /**
   * Get a formatted string for the alt value, or null if there is no such value.
   * Note that this code works whether or not there is actually an alt model value: if there isn't,
   * the method returns null.
   * 
   * @return the formatted string, null in the non-alt value case
   */
  public String getFormattedAltValue() {

    // Work on the basis that an alt value only exists if we're dealing with a paired money component.
    IMoney altValue = allowAltROModelValue() ? (IMoney) getAltROModelValue() : null;

    return altValue == null ? null : getFormattedAltValue(altValue);
  }

  private String getFormattedAltValue(IMoney altValue) {
    // The alt text reads as an equivalence, prefixed with "= ".
    return "= " + getFormattedValue(altValue, CurrencyFormatUtil.render(altValue));
  }

  /**
   * Read-only amount, currency and optional secondary component. It cannot compute hypothetical
   * secondary amounts.
   */
  private static class ReflectedMoneyValue implements IPairedMoney {
    private final BigDecimal _amount;
    private final Currency _currency;
    private final IMoney _secondaryComponent;

    private ReflectedMoneyValue(BigDecimal amount, Currency currency, IMoney secondary) {
      _amount = amount;
      _currency = currency;
      _secondaryComponent = secondary;
    }

    @Override
    public BigDecimal getAmount() {
      return _amount;
    }

    @Override
    public Currency getCurrency() {
      return _currency;
    }

    @Override
    public IMoney getSecondaryMoneyComponent() {
      return _secondaryComponent;
    }

    @Override
    public BigDecimal calcSecondaryAmount(BigDecimal value) {
      throw new UnsupportedOperationException("This money object is immutable therefore does not support calculating hypothetical secondary amount.");
    }
  }
}
