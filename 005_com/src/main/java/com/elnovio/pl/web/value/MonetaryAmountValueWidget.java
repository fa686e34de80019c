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
import com.elnovio.pl.web.value.reflect.ReflectAspectType;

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
 * Value widget for MonetaryAmount values.
 */
public class MonetaryAmountValueWidget <T extends MonetaryAmountValueWidgetConfig> extends MoneyValueWidget<T> {

  public MonetaryAmountValueWidget(T config) {
    super(config);
  }

  // ----------------- Implementation of MoneyValueWidget methods -------------------- //

  public Currency getCurrency() {
    // The currency is resolved from the model value's currency first, then from the config
    // expression. If neither yields one, this throws instead of returning null.
    Currency retVal = null;
    // See if we have a money value in the model.
    MonetaryAmount money = (MonetaryAmount) getModelValue();
    if (money == null) {
      IMethodHandle currencyExpressionHandler = getConfig().getCurrency();
      if (currencyExpressionHandler != null) {
        // If there's no value in the model use the currency from the expression.
        retVal = (Currency) currencyExpressionHandler.invoke(this);
      }
    } else {
      // There is a value, so get the currency type that it refers to.
      retVal = money.getCurrency();
    }

    if (retVal == null) {
      throw new UserDisplayableException(new DisplayKey("Java.Web.PCFConfigRuntimeError.MonetaryAmountValueWidget.NullCurrency") + " for widget " + getConfig().getId());
    }

    return retVal;
  }

  // ----------------- Maintenance Methods -------------------- //
  public MonetaryAmount convertValueFromString(String requestValue) {
    MonetaryAmount retVal = null;
    // The currency is resolved even for empty input, so a widget with no resolvable currency fails
    // before any parsing.
    Currency currency = getCurrency();
    try {
      // Null or empty input returns null, not a zero amount.
      if (!StringUtils.isEmpty(requestValue)) {
        // Be stricter parsing user-entered currency values
        // (Reject numbers that have thousands separators in incorrect places)
        GWCurrencyFormat currencyFormat = CurrencyFormatUtil.getCurrencyFormat(currency);
        // A misplaced grouping separator is rejected here even if the parser would accept it. This
        // exception is not a ParseException, so the operator fallback below never sees it.
        if (!currencyFormat.validateGroupingPlacement(requestValue)){
          throw new UserDisplayableException(gw.api.locale.DisplayKey.get("Java.Currency.ParseException", requestValue));
        }
        // Input equal to the format's zero text maps straight to ZERO without parsing.
        if (ObjectUtils.equals(requestValue, currencyFormat.getZeroValue())) {
          retVal = new MonetaryAmount(java.math.BigDecimal.ZERO, currency);
        } else {
          // parse the request value
          // needs to use the user locale's monetary format so that we are
          // more flexible regarding valid inputs (currency symbol, thousands separators)
          final Number number = currencyFormat.parseJavaNumberFormat(requestValue);
          retVal = new MonetaryAmount(NumberUtil.toBigDecimal(number), currency);
        }
      }
    } catch (ParseException e) {
      // we allow parsing operators (*,/,+,-,%) to be entered
      // in the text fields; so handle all java.text exceptions
      // by attempting a simple number parse...
      java.math.BigDecimal value = NumberFormatUtil.parse(requestValue);
      retVal = new MonetaryAmount(value, currency);
    }
    return retVal;
  }

  /**
   * Always true for monetary amounts, whatever the aspect.
   */
  public boolean isAlwaysCalculateReflectionAtServer( ReflectAspectType refAspect ) {
    // Since some Monetary values are converted client-side, always get the more detailed info about them from the server.
    return true;
  }


  @Override
  protected void doAdditionalFieldFormatValidation(IPropertyInfo property, String valueAsString) {
    // The amount is parsed before any stripping, so its scale reflects the user's raw input.
    BigDecimal amount = parseNumber(valueAsString);
    // money data types often delegate to their amount property for validation info
    IPropertyInfo validatingProp = property;
    if(property instanceof IMonetaryAmountPropertyInfo) {
      IMonetaryAmountPropertyInfoInternal maProp = InternalMethods.asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo) property);
      validatingProp = ((IQueryablePropertyInfoDataInternal) maProp).getOwnersType_Entity().getTypeInfo_Entity().getProperty(maProp.getAmountPropertyName());
      if (validatingProp == null) {
        validatingProp = ((IQueryablePropertyInfoDataInternal) maProp).getOwnersType_Entity().getTypeInfo_Entity().getProperty(maProp.getAmountPropertyName());
      }
    }
    IDataType validatingType = DataTypes.get(validatingProp);

    // The generic money type is used when no data type is found for the property or its amount
    // delegate.
    if (validatingType == null) {
      // No valid delegate found; fall back to the money data type
      validatingType = PLDataTypes.money();
    }

    // Make sure the scale of the input isn't greater than the scale of the currency...
    Currency currency = getCurrency();
    if(currency != null) {
      int currencyScale = CurrencyUtil.getStorageScale(currency);
      // For example, with a storage scale of 2, "12.345" has scale 3 and is rejected.
      if(amount.scale() > currencyScale) {
        throw new PLDataTypeException(property, valueAsString, gw.api.locale.DisplayKey.get("Java.Validation.Field.FieldScaleException.Reason", currencyScale),
                                      new DisplayKey("Java.Validation.Number.ExceedsCurrencyScale").getTag() , currency, currencyScale);
      }
    }

    // Remove the thousands separator before entity data type instance validation
    valueAsString = stripThousandsSeparators(valueAsString);

    // For example, "12." becomes "12".
    if( valueAsString.endsWith( "." )) {
      // Strip a trailing decimal point
      valueAsString = valueAsString.substring( 0, valueAsString.length() - 1 );
    }

    // Use a data type instance to validate the user input and not just the value for correctness
    validatingType.asConstrainedDataType().validateUserInput(getValueOwner(), property, valueAsString);
  }
}
