package com.elnovio.pl.web.value;

import com.elnovio.pl.domain.currency.MoneyComponent;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsNumber;
import com.elnovio.pl.web.config.types.FormatType;

import gw.api.financials.CurrencyAmount;
import gw.api.financials.IMoney;
import gw.api.financials.IPairedMoney;
import gw.api.financials.MoneyComponentFacade;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * Config for currency widgets. The model value must be an IMoney.
 * <p/>
 * The deprecated exchangeRate attribute is only supported when the model value is of MoneyComponentFacade type.
 * Its expression takes no arguments, and its result is passed to the value type along with an updated amount value.
 */
public class CurrencyValueWidgetConfig extends TextValueWidgetConfig {

  protected FormatType getDefaultFormatType( IPropertyInfo basePropInfo ) {
    return FormatType.CURRENCY;
  }

  @Override
  public IType getValueTypeForAlignment() {
    // Alignment follows the MoneyComponent amount type rather than the money type.
    return getMoneyComponentAmountType();
  }

  public static IType getMoneyComponentAmountType() {
    return MoneyComponent.AMOUNT_PROP.get().getFeatureType();
  }

  public BaseMethodCall getExchangeRate() {
    return _exchangeRate.get();
  }

  public void setExchangeRate( String exchangeRate ) {
    _exchangeRate.set( exchangeRate );
  }

  public void setExchangeRate( BaseMethodCall exchangeMethod ) {
    _exchangeRate.set( exchangeMethod );
  }

  /**
   * Exchange rate and max chars are copied only from another currency config.
   */
  public void initFromOtherElement(PCFElementConfig otherConfig, IType deprecatedValueType) {
    super.initFromOtherElement(otherConfig, deprecatedValueType);
    if (otherConfig instanceof CurrencyValueWidgetConfig) {
      CurrencyValueWidgetConfig config = (CurrencyValueWidgetConfig) otherConfig;
      setExchangeRate(config.getExchangeRate());
      setMaxChars(config.getMaxChars());
    }
  }

  /**
   * Paired-money editors keep IPairedMoney as the reflection type, matching the IPairedMoney value
   * the widget builds from request strings.
   */
  public IType getValueTypeForReflection() {
    IType type = super.getValueTypeForReflection();
    IType pairMoneyType = TypeSystem.get(IPairedMoney.class);
    if (pairMoneyType.isAssignableFrom(type)) {
      // the editor is using as IPairedMoney value, then we want to keep using that type as the reflection value type
      return pairMoneyType;
    } else {
      return TypeSystem.get(IMoney.class);
    }
  }

  // the localized value in this widget is annotated
  @Override
  public boolean allowEditorValueAnnotation() {
    return true;
  }

  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context ) {
    super.onVerifyWithTypesPopulated( context );

    IType valueType = getValueType();
    if (!TypeSystem.get(IMoney.class).isAssignableFrom(valueType)) {
      context.addError(this, "has a \"value\" expression that is not MoneyComponentFacade type", null);
    }
    
    // Request validation expressions are rejected for currency widgets.
    if (getRequestValidationExpression() != null) {
      context.addError(this, "does not support \"requestValidationExpression\"", null);
    }

    // Any exchangeRate produces a deprecation warning, and also an error unless the value type is
    // MoneyComponentFacade.
    if (getExchangeRate() != null) {
      if (!TypeSystem.get(MoneyComponentFacade.class).isAssignableFrom(valueType)) {
        context.addError(this, "\"exchangeRate\" attribute is only supported when the value type is " + ClassUtil.getNameNoPackage(MoneyComponentFacade.class) + ", but got: " + valueType, "exchangeRate", null);
      }
      context.addWarning(this, "defines deprecated \"exchangeRate\" attribute. Instead you need to set exchange rate into the backing model and let the model handle currency conversion calculation.", "exchangeRate", null);
    }
  }

  @Override
  protected void setDefaultSetter(String defaultSetterCode) {
    // only CurrencyAmount values use the default setter
    if (TypeSystem.get(CurrencyAmount.class).isAssignableFrom(getValueType())) {
      super.setDefaultSetter(defaultSetterCode);
    }
  }

  /**
   * The widget casts this expression's result to Double before using it as a rate.
   */
  private NoArgExpression _exchangeRate = new NoArgExpressionAsNumber( this, "exchangeRate" );
}
