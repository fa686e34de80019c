/*
 * Holds the name and type name of a required symbol and registers RequireElement as the element
 * class. The type is resolved from the trimmed type name on every getType call.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFElementConfig;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class RequireElementConfig extends PCFElementConfig implements VariableTypeConfig {
  private String _name;
  private String _typeName;

  public RequireElementConfig() {
    setElementClass( RequireElement.class );
  }

  public void setName( String name ) {
    _name = name;
  }

  public void setType( String typeName ) {
    _typeName = typeName;
  }

  public IType getType() {
    IType type = PebblesIntrinsicTypeReference.getType(_typeName != null ? _typeName.trim() : null);
    // A null or unresolvable type name gives TypeSystem.getErrorType() instead of null, so callers
    // always receive a type.
    return type == null ? TypeSystem.getErrorType() : type;
  }
  
  public String getName() {
    return _name;
  }

  public String getTypeName() {
    return _typeName;
  }
  
  
}
