/*
 * Holds the string keys under which data type customizations are looked up in the field validator
 * configuration. Each constant's value matches its name, and handlers pass them to
 * FieldValidatorInfo to find their length, scale, precision and validator.
 */
package com.elnovio.pl.metadata.datatype2.fieldvalidator;

/**
 * Names of the data types that can be customized.
 */
public class CustomizableDataTypeNames
{
  /**
   * The private constructor keeps the class from being instantiated, since it only holds
   * constants.
   */
  private CustomizableDataTypeNames()
  {

  }

  /**
   * A key must match a customization name in the configuration; a name with no match gives a
   * FieldValidatorInfo with every setting left null.
   */
  public static final String ABContactMatchSetKeyDataType = "ABContactMatchSetKeyDataType";
  public static final String AccountDataType = "AccountDataType";
  public static final String AddressLineDataType = "AddressLineDataType";
  public static final String ClaimNumberDataType = "ClaimNumberDataType";
  public static final String CompanyNameDataType = "CompanyNameDataType";
  public static final String ContactIdentifierDataType = "ContactIdentifierDataType";
  public static final String CreditCardNumberDataType = "CreditCardNumberDataType";
  public static final String DaysWorkedWeekDataType = "DaysWorkedWeekDataType";
  public static final String DriverLicenseDataType = "DriverLicenseDataType";
  public static final String DunAndBradstreetNumberDataType = "DunAndBradstreetNumberDataType";
  public static final String EmploymentClassificationDataType = "EmploymentClassificationDataType";
  /**
   * Used by ExchangeRateConstraintsHandler to read the application precision, scale and bounds for
   * exchange rates.
   */
  public static final String ExchangeRateDataType = "ExchangeRateDataType";
  public static final String ExmodDataType = "ExmodDataType";
  public static final String FirstNameDataType = "FirstNameDataType";
  public static final String HoursWorkedDayDataType = "HoursWorkedDayDataType";
  public static final String LastNameDataType = "LastNameDataType";
  public static final String MediumTextDataType = "MediumTextDataType";
  /**
   * Used by FieldValidatorBasedMoneyConstraintsHandler for every money handler it builds.
   */
  public static final String MoneyDataType = "MoneyDataType";
  public static final String PercentageDecDataType = "PercentageDecDataType";
  public static final String PhoneDataType = "PhoneDataType";
  public static final String PolicyNumberDataType = "PolicyNumberDataType";
  public static final String PostalCodeDataType = "PostalCodeDataType";
  public static final String ProrationFactorDataType = "ProrationFactorDataType";
  public static final String RateDataType = "RateDataType";
  public static final String RatingLineBasisAmountDataType = "RatingLineBasisAmountDataType";
  public static final String RiskDataType = "RiskDataType";
  public static final String SpeedDataType = "SpeedDataType";
  public static final String SSNDataType = "SSNDataType";
  public static final String VINDataType = "VINDataType";
  /**
   * Like the other constants, this key is resolved per country, so a country file may hold a
   * different customization under the same name.
   */
  public static final String YearDataType = "YearDataType";
}
