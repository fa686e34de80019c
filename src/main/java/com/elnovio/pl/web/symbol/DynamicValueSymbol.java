/*
 * Symbol whose type is fixed by the constructor. setType throws, so the type can never change
 * after construction.
 */
package com.elnovio.pl.web.symbol;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;

public abstract class DynamicValueSymbol extends DynamicTypeAndValueSymbol {
  private IType _type;
  
  public DynamicValueSymbol( String name, IType type, ISymbolTable symTable ) {
    super( name, symTable );
    _type = type;
  }

  public IType getType() {
    return _type;
  }
  
  public void setType( IType type ) {
    throw new IllegalArgumentException("Operation not supported");
  }
}
