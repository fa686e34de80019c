/*
 * Defines a monetary amount data type whose currency comes either from a named property on the
 * owning object or from the default currency. The optional _currencyProperty name is set through
 * the setter and passed to the constraints and persistence handlers when they are built. validate
 * checks that this property exists and holds a Currency, and the static getCurrency reads it at
 * run time.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedCurrencyAmountConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedCurrencyAmountPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.api.util.CurrencyUtil;
import gw.api.util.TypeUtil;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.CurrencyAmountValueHandler;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuEnhancement;

import typekey.Currency;

public class CurrencyAmountDataTypeDef extends FieldValidatorBasedDataTypeDef {

  /**
   * Resolves the currency in three cases. A null property name always yields the default currency,
   * even for a null object. A named property with a null object yields null. Otherwise the value
   * is read reflectively and cast to Currency. For example, getCurrency(null, null) returns the
   * default, while getCurrency(null, "Currency") returns null. No existence check happens here,
   * because validate is what reports a missing or wrongly typed property.
   */
  public static Currency getCurrency(Object o, String currencyProperty) {
    Currency currency;
    if (currencyProperty == null) {
      currency = CurrencyUtil.getDefaultCurrency();
    }
    else if (o == null) {
      currency = null;
    }
    else {
      currency = (Currency) TypeSystem.getFromObject(o).getTypeInfo().getProperty(currencyProperty).getAccessor().getValue(o);
    }
    return currency;
  }

  public IDataTypeValueHandler getValueHandler() {
    return new CurrencyAmountValueHandler();
  }

  public IDataTypeConstraintsHandler getConstraintsHandler() {
    // The property name is copied into the handler when it is built, so a later
    // setCurrencyProperty call does not affect handlers already handed out.
    return new FieldValidatorBasedCurrencyAmountConstraintsHandler(_currencyProperty, getValidator());
  }

  public IDataTypePersistenceHandler getPersistenceHandler() {
    return new FieldValidatorBasedCurrencyAmountPersistenceHandler(_currencyProperty);
  }

  public IDataTypePresentationHandler getPresentationHandler() {
    return new FieldValidatorBasedPresentationHandler(getValidator());
  }

  public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
    super.validate(property, errors);
    // When the property is declared on an enhancement, the currency property is looked up on the
    // type the enhancement extends, not on the enhancement itself.
    IType ownerType = property.getOwnersType();
    if (ownerType instanceof IGosuEnhancement) {
      ownerType = ((IGosuEnhancement) ownerType).getEnhancedType();
    }
    checkPropertyExists(ownerType, _currencyProperty, Currency.TYPE.get(), errors);
  }

  public String getCurrencyProperty() {
    return _currencyProperty;
  }

  public void setCurrencyProperty(String currencyProperty) {
    _currencyProperty = currencyProperty;
  }

  /**
   * A null property name skips the check, which matches getCurrency's fallback to the default
   * currency. Otherwise the check records at most one error, either for an absent property or for
   * a property whose type cannot be assigned to the expected type. It adds errors and does not
   * throw.
   */
  private void checkPropertyExists(IType ownerType, String propertyName, IType expectedPropertyType, IDataTypeDefValidationErrors errors) {
    if (propertyName != null) {
      IPropertyInfo property = ownerType.getTypeInfo().getProperty(propertyName);
      if (property == null) {
        errors.addError("Property \"" + propertyName + "\" does not exist on type " + ownerType);
      }
      else if (!TypeUtil.isNominallyOrStructurallyAssignable(expectedPropertyType, property.getFeatureType())) {
        errors.addError("Property " + property + " does not resolve to a " + expectedPropertyType);
      }
    }
  }

  /**
   * Null unless set, which means amounts use the default currency.
   */
  private String _currencyProperty;
}
