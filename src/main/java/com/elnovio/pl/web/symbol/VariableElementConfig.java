package com.elnovio.pl.web.symbol;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.TopLevelPCFClassInfoProvider;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.config.CommonServices;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * Holds a page variable's name, type name, initial value expression and recalculate flag. getType
 * resolves the trimmed type name on each call and falls back to the error type.
 * evaluateInitialValueAndSetInVariable writes the starting value into the provider's variable with
 * the same name.
 */
public class VariableElementConfig extends PCFElementConfig implements VariableTypeConfig {
  private String _name;
  private boolean _recalculateOnRefresh;
  private IMethodHandle _initialValueExpression;
  private String _typeName;

  public void setName( String name ) {
    _name = name;
  }

  public void setType( String typeName ) {
    _typeName = typeName;
  }

  public String getName() {
    return _name;
  }

  public IMethodHandle getInitialValue() {
    return _initialValueExpression;
  }

  public boolean isRecalculateOnRefresh() {
    return _recalculateOnRefresh;
  }

  public String getTypeName() {
    return _typeName;
  }

  public IType getType() {
    IType type = PebblesIntrinsicTypeReference.getType(_typeName != null ? _typeName.trim() : null);
    return type == null ? TypeSystem.getErrorType() : type;
  }

  public void evaluateInitialValueAndSetInVariable(TopLevelPCFClassInfoProvider varProvider) {
    if( _initialValueExpression != null ) {
      // The provider is cast to PCFThisSymbolProvider, so it must implement that interface as
      // well.
      Object value = _initialValueExpression.invoke( (PCFThisSymbolProvider) varProvider );
      varProvider.getVariable( getName().toString() ).setValue( value );
    }
    else {
      // With no expression, only primitive types receive a value: the one the coercion manager
      // gives for null. Variables of other types are left unset.
      IType type = getType();
      if( type.isPrimitive() ) {
        Object value = CommonServices.getCoercionManager().convertNullAsPrimitive( type, false );
        varProvider.getVariable( getName().toString() ).setValue( value );
      }
    }
  }
}
