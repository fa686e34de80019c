/*
 * Binds a money-valued model property to a currency field. Submitted text becomes an amount in the
 * widget's currency. Saving either mutates a mutable money object in place or replaces the model
 * value with a new CurrencyAmount. Read-only values are formatted directly. The currency comes
 * from the model value, falling back to the property's data type. For paired money whose secondary
 * currency differs, an alternate read-only text ("= ...") is shown. Reflection returns immutable
 * ReflectedMoneyValue snapshots whose secondary amount is computed with the same configured
 * exchange rate used when saving.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.controller.UserDisplayableException;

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
 * Implementation for currency fields
 */
public class CurrencyValueWidget<T extends CurrencyValueWidgetConfig> extends MoneyValueWidget<T> {
  public CurrencyValueWidget(T config) {
    super(config);
  }

  @Override
  public Currency getCurrency() {
    // A null model value falls back to the data type's currency, so an empty field still has a
    // currency for parsing and for the scale check.
    IMoney money = (IMoney) getModelValue();
    return (money == null ? getDataTypeCurrency() : money.getCurrency());    
  }

  private Currency getDataTypeCurrency() {
    Currency currency = null;
    IDataType dataType = getDataType();
    if (dataType != null) {
      // The currency is resolved against the value owner and property, so it can differ per owning
      // object; with no data type it stays null.
      currency = dataType.asConstrainedDataType().getCurrency(getValueOwner(), getPropertyInfo());
    }
    return currency;
  }

  @Override
  public BigDecimal convertValueFromString(String requestValue) {
    // Parsing follows getCurrency, so the model value's own currency decides how the text is read.
    return CurrencyFormatUtil.getAmountFromFormattedCurrency(requestValue, getCurrency());
  }

  @Override
  public IPairedMoney convertReflectionValueFromString(String requestValue, boolean coerceToReflectionType) {
    // Passing false skips coercion in the superclass, which the BigDecimal cast here relies on.
    final BigDecimal amount = (BigDecimal) super.convertReflectionValueFromString(requestValue, false);
    IMoney editorValue = (IMoney) getModelValue();
    final IMoney reflectedSecondary;

    // Only a paired model value gets a secondary snapshot; a plain IMoney or a null model value
    // gives a snapshot without one.
    if (editorValue instanceof IPairedMoney) {
      IPairedMoney pairedMoneyComponent = (IPairedMoney) editorValue;

      IMoney secondary = pairedMoneyComponent.getSecondaryMoneyComponent();
      if (secondary == null) {
        reflectedSecondary = null;
      } else {
        // The secondary holds the amount it would take if the new primary amount were applied, in
        // the existing secondary's currency, and has no secondary of its own.
        reflectedSecondary = new ReflectedMoneyValue(calculateSecondaryAmount(pairedMoneyComponent, amount), secondary.getCurrency(), null);
      }
    } else {
      reflectedSecondary = null;
    }

    return new ReflectedMoneyValue(amount, getCurrency(), reflectedSecondary);
  }

  /**
   * If we are handed an IMoney object, just reduce it to a BigDecimal
   */
  @Override
  protected void setModelValueToValueExpression(Object newValue) {
    // Incoming money is reduced to its amount, so its own currency is dropped and getCurrency is
    // used instead.
    if (newValue instanceof IMoney) {
      newValue = ((IMoney)newValue).getAmount();
    }

    final BigDecimal newAmount = (BigDecimal) newValue;
    IMoney moneyComponent = (IMoney) getModelValue();    
    // Mutable money is updated in place; otherwise a new CurrencyAmount replaces the model value,
    // and a null amount clears it.
    if (moneyComponent instanceof IMutableMoney) {
      setAmount((IMutableMoney) moneyComponent, newAmount);
    } else {
      super.setModelValueToValueExpression(newAmount==null ? null : new CurrencyAmount(newAmount, getCurrency()));
    }
  }

  private void setAmount(IMutableMoney mutableMoney, BigDecimal newAmount) {
    // Facades also receive the configured exchange rate, which is null when no handle is
    // configured or it returns null.
    if(mutableMoney instanceof MoneyComponentFacade) {
      ((MoneyComponentFacade)mutableMoney).setAmount(newAmount, getExchangeRateFromConfig());
    } else {
      mutableMoney.setAmount(newAmount);
    }
  }

	@Override
  protected boolean isModelValueNull() {
	  // The cast and getAmount only run when the superclass reports a non-null value, so money
	  // with a null amount also counts as empty.
	  return super.isModelValueNull() || ((IMoney) getModelValue()).getAmount() == null; 
  }

	private BigDecimal getExchangeRateFromConfig() {
    IMethodHandle handler = getConfig().getExchangeRate();
    if (handler != null) {
      // The handle is invoked with this widget; going through toString gives BigDecimal the
      // decimal text, so 1.1 stays 1.1 instead of its binary expansion.
      Double exchangeRate = (Double) handler.invoke(this);
      if (exchangeRate != null) {
        return new BigDecimal(exchangeRate.toString());
      }
    }
    return null;
  }

	@Override
	public boolean allowAltROModelValue() {
    IMoney editorValue = (IMoney) getModelValue();
    if (editorValue instanceof IPairedMoney) {
      IMoney secondaryMoney = ((IPairedMoney) editorValue).getSecondaryMoneyComponent();
      // A secondary in the same currency shows no alternate value; ObjectUtils.equals treats two
      // null currencies as equal.
      if (secondaryMoney != null && !ObjectUtils.equals(editorValue.getCurrency(), secondaryMoney.getCurrency())) {
        return true;
      }
    }

    return false;
  }
  
	@Override
  public Object getAltROModelValue() {
    IPairedMoney modelValue = (IPairedMoney) getModelValue();
    IMoney secondaryPairedMoney = modelValue == null ? null : modelValue.getSecondaryMoneyComponent();

    BigDecimal secondaryPairedAmount = secondaryPairedMoney == null ? null : secondaryPairedMoney.getAmount();

    // compareTo treats any scale of zero (0, 0.00) as zero, so a zero or missing secondary amount
    // hides the alternate value.
    if(secondaryPairedAmount == null || BigDecimal.ZERO.compareTo(secondaryPairedAmount) == 0) {
      return null;
    } else {
      return secondaryPairedMoney;
    }
  }

  /**
   * Given a (potentially mutable, hence paired) money value, what would the paired alt value change to if
   * we were instead to apply newAmount to it?
   * @param pairedMoney whose secondary component guides the hypothetical assignment (MoneyComponentFacade is treated as IPairedMoney)
   * @param newAmount the amount of the hypothetical assignment
   * @return a hypothetical secondary amount if we were instead to apply newAmount to an updatable pairedMoney
   */
  BigDecimal calculateSecondaryAmount(IPairedMoney pairedMoney, BigDecimal newAmount) {
    final BigDecimal secondaryAmount;
    // Facades get the same configured exchange rate as setAmount, so the hypothetical secondary
    // matches what saving would produce.
    if(pairedMoney instanceof MoneyComponentFacade) {
      secondaryAmount = ((MoneyComponentFacade) pairedMoney).calcSecondaryAmount(newAmount, getExchangeRateFromConfig());
    } else {
      secondaryAmount = pairedMoney.calcSecondaryAmount(newAmount);
    }
    return secondaryAmount;
  }

  /**
   * Immutable snapshot of a reflected value; its calcSecondaryAmount throws, so it must never be
   * passed to calculateSecondaryAmount.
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
  
  @Override
  public Object convertReflectionValueToString(Object modelValue) {
    Currency expectedCurrency = getCurrency();

    // Money in a currency other than the widget's is rejected with a displayable error naming both
    // currencies; with no expected currency nothing is checked.
    if (modelValue instanceof IMoney && expectedCurrency != null && !expectedCurrency.equals( ((IMoney)modelValue).getCurrency() )) {
      throw new UserDisplayableException(new DisplayKey("Java.Validation.Field.MismatchedCurrenciesException.Reason"), 
          ((IMoney)modelValue).getCurrency(), 
          expectedCurrency);
    }

    // Read-only values are rendered with the expected currency; a null amount falls through to the
    // superclass.
    if (!isEditable(null)) {
      Number newAmount = (modelValue instanceof IMoney) ? ((IMoney) modelValue).getAmount() : (Number) modelValue;
      if (newAmount != null) {
        return CurrencyFormatUtil.render(newAmount, expectedCurrency, false);
      }
    } 

    return super.convertReflectionValueToString(modelValue);
  }
  
  @Override
  protected void doAdditionalFieldFormatValidation (IPropertyInfo property, String valueAsString) {
    // The amount is parsed before validation because the scale check below needs it.
    BigDecimal amount = parseNumber(valueAsString);
    // A property without its own data type is validated against the generic money data type;
    // thousands separators are stripped first in both branches.
    if (DataTypes.get(property) == null) {
      IDataType moneyDataType = PLDataTypes.money();
      moneyDataType.asConstrainedDataType().validateUserInput(getValueOwner(), property, stripThousandsSeparators(valueAsString)); 
    } else {
      DataTypes.get(property).asConstrainedDataType().validateUserInput(getValueOwner(), property, stripThousandsSeparators(valueAsString));
    }
    Currency currency = getCurrency();
    if (currency != null) {
      // With a storage scale of 2, "10.005" has scale 3 and is rejected, while "10.5" (scale 1)
      // passes.
      int currencyScale = CurrencyUtil.getStorageScale(currency);
      
      if (amount.scale() > currencyScale) {        
        throw new PLDataTypeException(property, valueAsString, 
            gw.api.locale.DisplayKey.get(
                "Java.Validation.Field.FieldScaleException.Reason", 
                currencyScale),
            new DisplayKey("Java.Validation.Number.ExceedsCurrencyScale").getTag(), 
            currency, 
            currencyScale);
      }      
    }
  }

  /**
   * @return the alternate value text (ex. "= $55.93").
   */
	public String getFormattedAltValue() {
    // Null unless the pair has a different secondary currency and a non-zero secondary amount.
    IMoney altValue = allowAltROModelValue() ? (IMoney) getAltROModelValue() : null;
    return altValue == null ? null : getFormattedAltValue(altValue);
  }
	
	private String getFormattedAltValue(IMoney altValue) {
    // The currency-rendered text is handed to getFormattedValue and the result is prefixed with "=
    // ".
    return "= " + getFormattedValue(altValue, CurrencyFormatUtil.render(altValue));
  }
}
