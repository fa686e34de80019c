package com.elnovio.pl.web.value;

import com.elnovio.commons.entity.type2.IMonetaryAmountPropertyInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.pl.system.util.NumberUtil;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.util.CurrencyUtil;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.currency.MonetaryAmount;

import java.math.BigDecimal;
import java.text.ParseException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

import typekey.Currency;

/**
 * Value widget for MonetaryAmount values, parsed and validated with the format of the widget's currency.
 */
public class MonetaryAmountValueWidget<T extends MonetaryAmountValueWidgetConfig> extends MoneyValueWidget<T> {
  /**
   * Currency of the last value nulled while no currency expression was configured. getCurrency
   * uses it as the last fallback, and it is never cleared.
   */
  private Currency _previousCurrencyFromValue = null;

  public MonetaryAmountValueWidget(T config) {
    super(config);
  }

  @Override
  public void setModelValue(Object newValue) {
    if(newValue == null && getConfig().getCurrency() == null) {
      // Someone trying to null the value and not providing a new currency...
      // Need to grab the currency before it's nulled to prevent it from
      // throwing a UserDisplayableException when getCurrency is invoked.
      MonetaryAmount oldValue = (MonetaryAmount)getModelValue();
      if(oldValue != null) {
        _previousCurrencyFromValue = oldValue.getCurrency();
      }
    }
    super.setModelValue(newValue);
  }

  /**
   * Uses the currency of the value if there is one. If the value is null, it uses the configured
   * Currency expression, if any, then the _previousCurrencyFromValue.
   *
   * @return The Currency to be used by this widget.
   * @throws UserDisplayableException if no currency can be found
   */
  @Override
  public Currency getCurrency() {
    Currency retVal;
    MonetaryAmount money = (MonetaryAmount)getModelValue();
    if(money != null) {
      // If the value is not null, then we prefer the Currency of the value
      // over the supplied Currency (if there is one).
      retVal = money.getCurrency();
    } else {
      IMethodHandle currencyExpressionHandler = getConfig().getCurrency();
      if(currencyExpressionHandler != null) {
        // the value is null, so evaluate the configured Currency expression
        retVal = (Currency) currencyExpressionHandler.invoke(this);
      } else if(_previousCurrencyFromValue != null) {
        retVal = _previousCurrencyFromValue;
      } else {
        retVal = null;
      }
    }

    // Throws instead of returning null, so callers always get a currency. The message ends with
    // the widget id.
    if(retVal == null) {
      throw new UserDisplayableException(new DisplayKey("Java.Web.PCFConfigRuntimeError.MonetaryAmountValueWidget.NullCurrency") +
          " for widget " + getConfig().getId());
    }
    return retVal;
  }

  @Override
  public MonetaryAmount convertValueFromString(String requestValue) {
    MonetaryAmount retVal = null;
    // Resolved before the input is looked at, so a widget with no resolvable currency throws even
    // for empty input.
    Currency currency = getCurrency();

    try {
      // Empty or null input leaves the result null.
      if (!StringUtils.isEmpty(requestValue)) {
        GWCurrencyFormat currencyFormat = CurrencyFormatUtil.getCurrencyFormat(currency);
        // Grouping placement is checked before any parsing, so a misplaced separator is rejected
        // rather than parsed.
        if (!currencyFormat.validateGroupingPlacement(requestValue)) {
          throw new UserDisplayableException(gw.api.locale.DisplayKey.get("Java.Currency.ParseException", requestValue));
        }
        // Input equal to the format's own zero text maps straight to zero without parsing.
        if (ObjectUtils.equals(requestValue, currencyFormat.getZeroValue())) {
          retVal = new MonetaryAmount(BigDecimal.ZERO, currency);
        } else {
          // Parse the input with the currency's number format.
          Number number = currencyFormat.parseUsingJavaNumberFormat(requestValue);
          retVal = new MonetaryAmount(NumberUtil.toBigDecimal(number), currency);
        }
      }
    } catch (ParseException e) {
      // Fall back to our own parsing if the Java parser fails
      BigDecimal value =  NumberFormatUtil.parse(requestValue);
      // The fallback value carries the same currency as the normal path.
      retVal =  new MonetaryAmount(value, currency);
    }

    return retVal;
  }

  @Override
  protected void doAdditionalFieldFormatValidation(IPropertyInfo property, String valueAsString) {
    // Parsed up front, because its scale is compared with the currency's storage scale below.
    BigDecimal amount = parseNumber(valueAsString);

    // For a monetary amount property, validate against its amount property instead,
    // since that one has the min/max metadata
    IPropertyInfo validatingProp = property;
    if (property instanceof IMonetaryAmountPropertyInfo) {
      IMonetaryAmountPropertyInfoInternal maProp = InternalMethods.asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo) property);
      validatingProp = ((IQueryablePropertyInfoDataInternal) maProp).getOwnersType_Entity().getTypeInfo_Entity().getProperty(maProp.getAmountPropertyName());
      if (validatingProp == null) {
        validatingProp = ((IQueryablePropertyInfoDataInternal) maProp).getOwnersType_Entity().getTypeInfo_Entity().getProperty(maProp.getAmountPropertyName());
      }
    }
    IDataType validatingType = DataTypes.get(validatingProp);
    // A property with no data type is validated against the money datatype.
    if (validatingType == null) {
      validatingType = PLDataTypes.money();
    }
    Currency currency = getCurrency();

    if (currency != null) {
      int currencyScale = CurrencyUtil.getStorageScale(currency);
      // With a storage scale of 2, "1.005" has scale 3 and is rejected.
      if (amount.scale() > currencyScale) {
        throw new PLDataTypeException(
                property,
                valueAsString,
                gw.api.locale.DisplayKey.get("Java.Validation.Field.FieldScaleException.Reason", currencyScale),
                new DisplayKey("Java.Validation.Number.ExceedsCurrencyScale").getTag(),
                currency,
                currencyScale
        );
      }
    }
    if (currency == null) {
      throw new UserDisplayableException(new DisplayKey("Java.Web.PCFConfigRuntimeError.MonetaryAmountValueWidget.NullCurrency") +
          " for widget " + getConfig().getId());
    }

    // Separators are removed before constrained validation. With "," as separator, "1,234."
    // becomes "1234" after both steps.
    valueAsString = stripThousandsSeparators(valueAsString);
    if (valueAsString.endsWith(".")) {   // accept a trailing "." after the whole number by dropping it
      valueAsString = valueAsString.substring(0, valueAsString.length() - 1);
    }

    // Constraints come from validatingType, but the original property is what gets reported.
    validatingType.asConstrainedDataType().validateUserInput(getValueOwner(), property, valueAsString);
  }
}
