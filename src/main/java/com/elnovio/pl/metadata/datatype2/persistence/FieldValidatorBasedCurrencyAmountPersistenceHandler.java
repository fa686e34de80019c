package com.elnovio.pl.metadata.datatype2.persistence;

import com.elnovio.pl.metadata.datatype2.fieldvalidator.CustomizableDataTypeNames;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorInfo;

import gw.datatype.impl.CurrencyAmountPersistenceHandler;

/**
 * Stores a currency amount in a decimal column whose precision and scale come from the field
 * validator configured for MoneyDataType.
 */
public class FieldValidatorBasedCurrencyAmountPersistenceHandler extends CurrencyAmountPersistenceHandler
{
  public FieldValidatorBasedCurrencyAmountPersistenceHandler(String currencyProperty) {
    this(new FieldValidatorInfo(CustomizableDataTypeNames.MoneyDataType, null), currencyProperty);
  }

  private FieldValidatorBasedCurrencyAmountPersistenceHandler(FieldValidatorInfo validatorInfo, String currencyProperty) {
    super(validatorInfo.getDbPrecision(), validatorInfo.getDbScale(), currencyProperty);
  }
}
