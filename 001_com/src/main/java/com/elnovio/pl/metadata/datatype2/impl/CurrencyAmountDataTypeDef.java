/*
 * Defines a currency amount data type whose constraints and persistence handlers are given the
 * name of the owner property that holds the currency, and whose validation checks that this
 * property exists and is a Currency. The static getCurrency resolves a currency for an object,
 * falling back to the default currency when no property is configured. The property name is read
 * when each handler is built, so setCurrencyProperty must run first.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedCurrencyAmountConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedCurrencyAmountPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.api.util.CurrencyUtil;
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

public class CurrencyAmountDataTypeDef extends FieldValidatorBasedDataTypeDef
{
  /**
   * Name of the owner's property holding the currency; null means no property, which getCurrency
   * treats as the default currency and checkPropertyExists skips.
   */
  private String _currencyProperty;

  public static Currency getCurrency( Object ctx, String currencyProperty )
  {
    Currency currency;
    // Example: currencyProperty null returns the default currency even when ctx is null; a name
    // with a null ctx returns null; otherwise the property of that name is read from ctx and cast
    // to Currency.
    if ( currencyProperty == null )
    {
      currency = CurrencyUtil.getDefaultCurrency();
    }
    else
    {
      if ( ctx == null )
      {
        currency = null;
      }
      else
      {
        currency = (Currency) TypeSystem.getFromObject( ctx ).getTypeInfo().getProperty( currencyProperty ).getAccessor().getValue( ctx );
      }
    }
    return currency;
  }

  @Override
  public IDataTypeValueHandler getValueHandler()
  {
    return new CurrencyAmountValueHandler();
  }

  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    return new FieldValidatorBasedCurrencyAmountConstraintsHandler( _currencyProperty, getValidator() );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    return new FieldValidatorBasedCurrencyAmountPersistenceHandler( _currencyProperty );
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( getValidator() );
  }

  @Override
  public void validate( IPropertyInfo property, IDataTypeDefValidationErrors errors )
  {
    super.validate( property, errors );
    IType ownerType = property.getOwnersType();
    // Enhancement types are unwrapped to the type they enhance so the currency property is looked
    // up on the real owner type.
    if ( ownerType instanceof IGosuEnhancement )
    {
      ownerType = ( (IGosuEnhancement) ownerType ).getEnhancedType();
    }
    checkPropertyExists( ownerType, _currencyProperty, Currency.TYPE.get(), errors );
  }

  public String getCurrencyProperty()
  {
    return _currencyProperty;
  }

  public void setCurrencyProperty( String currencyProperty )
  {
    _currencyProperty = currencyProperty;
  }

  private void checkPropertyExists( IType ownerType, String propertyName, IType expectedPropertyType, IDataTypeDefValidationErrors errors )
  {
    if ( propertyName != null )
    {
      IPropertyInfo property = ownerType.getTypeInfo().getProperty( propertyName );
      if ( property == null )
      {
        errors.addError( "Property \"" + propertyName + "\" does not exist on type " + ownerType );
      }
      else if ( !expectedPropertyType.isAssignableFrom( property.getFeatureType() ) )
      {
        errors.addError( "Property " + property + " does not resolve to a " + expectedPropertyType );
      }
    }
  }
}
