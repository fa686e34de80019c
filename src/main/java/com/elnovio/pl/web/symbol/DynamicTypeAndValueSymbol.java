/*
 * Base for parser symbols whose name is fixed and which may be backed by a dynamic symbol table.
 * The constructor passes a null type to the superclass and keeps the name and table itself.
 * getDynamicSymbol looks the same name up in that table to find a different symbol. Capturing,
 * boxing and default value expressions are unsupported here, and their setters throw. Equality
 * compares getType and getValue results, while the hash uses only the name.
 */
package com.elnovio.pl.web.symbol;

import gw.lang.parser.DefaultReducedSymbol;
import gw.lang.parser.ICapturedSymbol;
import gw.lang.parser.IExpression;
import gw.lang.parser.IScope;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IModifierInfo;
import gw.lang.reflect.IType;

public abstract class DynamicTypeAndValueSymbol extends DefaultReducedSymbol implements ISymbol {
  private String _name;
  private ISymbolTable _dynSymTable;
  
  public DynamicTypeAndValueSymbol( String name, ISymbolTable symTable ) {
    super( name, null );
    _name = name;
    _dynSymTable = symTable;
  }

  public String getName() {
    return _name;
  }

  public String getDisplayName() {
    return _name;
  }

  public void setDynamicSymbolTable( ISymbolTable symTable ) {
    _dynSymTable = symTable;
  }

  public boolean hasDynamicSymbolTable() {
    // Reports true whether or not a table has been set.
    return true; 
  }

  public ISymbolTable getDynamicSymbolTable() {
    return _dynSymTable;
  }

  @Override
  public int hashCode() {
    // The hash depends only on the name.
    return _name.hashCode();
  }

  /**
   * The object passed in must be an ISymbol because of the cast. Types and values are compared
   * with null awareness, and names are not compared.
   */
  public boolean equals( Object obj ) {
    IType type = getType();
    Object value = getValue();
    ISymbol sym = (ISymbol)obj;
    if( type != null ? !type.equals( sym.getType() ) : sym.getType() != null ) {
      return false;
    }
    return value != null ? value.equals( sym.getValue() ) : sym.getValue() == null;
  }

  public boolean canBeCaptured() {
    return false;
  } 

  public ICapturedSymbol makeCapturedSymbol( String strName, ISymbolTable symbolTable, IScope scope ) {
    throw new UnsupportedOperationException();
  } 

  public void setValueIsBoxed( boolean bValueIsBoxed ) {
    throw new IllegalStateException( "Cannot capture symbols of this type in blocks" );
  }
  
  public IExpression getDefaultValueExpression() {
    return null;
  }

  public void setDefaultValueExpression( IExpression e ) {
    throw new UnsupportedOperationException();
  }

  public boolean isValueBoxed() {
    return false;
  }

  /**
   * The symbol serves as its own lightweight reference.
   */
  public ISymbol getLightWeightReference() {
    return this;
  }

  public int getIndex() {
    return -1;
  }
  
  /**
   * Returns null when there is no table, when the name is missing from the table, or when the
   * lookup finds this same instance, so the symbol never resolves to itself.
   */
  protected ISymbol getDynamicSymbol() {
    if (_dynSymTable != null) {
      ISymbol dynSym = _dynSymTable.getSymbol(getName());
      if( dynSym != this ) {
        return dynSym;
      }
    }
    return null;
  }

  public IModifierInfo getModifierInfo() {
    return null;
  }
}
