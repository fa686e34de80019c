/*
 * Stands in for a captured PCF method symbol. Name, index, scope and writability go to a plain
 * captured symbol built through GosuShop. Type, value and invocation go to the referred function
 * symbol. The boxed-value methods tie capture to PCFType's widget stack: getCurrentBoxedValue
 * boxes the widget for this config, setBoxedValue pushes a widget, and clearBoxedValue pops one,
 * so each set must be followed by a clear.
 */
package com.elnovio.pl.web.config;

import gw.lang.GosuShop;
import gw.lang.parser.BoxedValue;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.ICapturedSymbol;
import gw.lang.parser.IFunctionSymbol;
import gw.lang.parser.IScope;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;

public class PCFCapturedSymbol implements ICapturedSymbol
{
  /**
   * Built once in the constructor and never replaced, it handles the naming and stack bookkeeping
   * calls.
   */
  private final ICapturedSymbol _delegate;
  private IFunctionSymbol _referredSymbol;
  private PCFElementConfig _config;

  public PCFCapturedSymbol( String strName, CaseInsensitiveCharSequence strInsensitiveName, IFunctionSymbol referredSymbol, PCFElementConfig config, ISymbolTable stackProvider, IScope scope )
  {
    _referredSymbol = referredSymbol;
    _config = config;
    // Creates an ordinary symbol with the referred symbol's type and asks it for its captured
    // form, using the given names, stack provider and scope.
    _delegate = GosuShop.createSymbol(strName, referredSymbol.getType(), stackProvider ).makeCapturedSymbol( strInsensitiveName, strName, stackProvider, scope );
  }

  public IFunctionSymbol getReferredSymbol()
  {
    return _referredSymbol;
  }

  public ICapturedSymbol getCapturedSymbol()
  {
    return _delegate;
  }

  /**
   * Boxes the current widget for this symbol's config
   */
  public BoxedValue getCurrentBoxedValue()
  {
    // The widget is looked up when this is called, relative to the top of the widget stack, not
    // when the symbol was captured.
    PCFElement widget  = PCFType.getWidget( _config, PCFType.peekWidget() );
    return new BoxedValue( widget );
  }

  /**
   * Pushes the widget held by the given value
   */
  public void setBoxedValue( BoxedValue valueReference )
  {
    // The boxed value must hold a PCFElement, or the cast throws ClassCastException.
    PCFType.pushWidget( (PCFElement) valueReference.getValue() );
  }

  /**
   * Pops the widget
   */
  public void clearBoxedValue()
  {
    // Pops unconditionally, so it must match an earlier setBoxedValue.
    PCFType.popWidget();
  }

  public Object invoke( Object[] args )
  {
    return getReferredSymbol().invoke( args );
  }

  @Override
  public String getSignatureDescription() {
    return getCapturedSymbol().getSignatureDescription();
  }

  public boolean isStackSymbol()
  {
    return getCapturedSymbol().isStackSymbol();
  }

  public String getName()
  {
    return getCapturedSymbol().getName();
  }

  public String getDisplayName()
  {
    return getCapturedSymbol().getDisplayName();
  }

  public CaseInsensitiveCharSequence getCaseInsensitiveName()
  {
    return getCapturedSymbol().getCaseInsensitiveName();
  }

  /**
   * Type comes from the referred symbol, which is the same type the delegate was created with.
   */
  public IType getType()
  {
    return getReferredSymbol().getType();
  }

  public void setType( IType type )
  {
    getCapturedSymbol().setType( type );
  }

  public Object getValue()
  {
    return getReferredSymbol().getValue();
  }

  public void setValue( Object value )
  {
    getReferredSymbol().setValue( value );
  }

  public void setDynamicSymbolTable( ISymbolTable symTable )
  {
    getCapturedSymbol().setDynamicSymbolTable( symTable );
  }

  public boolean hasDynamicSymbolTable()
  {
    return getCapturedSymbol().hasDynamicSymbolTable();
  }

  /**
   * Returns this wrapper rather than the delegate, so lightweight references keep the widget-stack
   * handling.
   */
  public ISymbol getLightWeightReference()
  {
    return this;
  }

  public boolean isWritable()
  {
    return getCapturedSymbol().isWritable();
  }

  public void setValueIsBoxed( boolean b )
  {
    getCapturedSymbol().setValueIsBoxed( b );
  }

  public BoxedValue getBoxedValue()
  {
    return getReferredSymbol().getBoxedValue();
  }

  public int getIndex()
  {
    return getCapturedSymbol().getIndex();
  }

  public void initValue( Object initValue )
  {
    getReferredSymbol().initValue( initValue );
  }

  public boolean canBeCaptured()
  {
    return getCapturedSymbol().canBeCaptured();
  }

  /**
   * Recapture goes to the delegate, so the result is the delegate's captured symbol, not another
   * PCFCapturedSymbol.
   */
  public ICapturedSymbol makeCapturedSymbol( CaseInsensitiveCharSequence strInsensitiveName, String strName, ISymbolTable symbolTable, IScope scope )
  {
    return getCapturedSymbol().makeCapturedSymbol( strInsensitiveName, strName, symbolTable, scope );
  }
}
