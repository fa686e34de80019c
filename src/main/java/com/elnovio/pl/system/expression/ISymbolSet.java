package com.elnovio.pl.system.expression;

import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;

/**
 * <p>A set of symbols together with their types and values, as expressions are typed and evaluated
 * against it.</p>
 */
public interface ISymbolSet {

  /**
   * Adds a symbol to this set.  Replaces any existing symbol with the same name.
   * @param name The name of the symbol
   * @param type The type of the symbol
   * @param value The value of the symbol
   */
  void add( CharSequence name, IType type, Object value );

  /**
   * Returns the symbol with the specified name.
   * @param name the symbol name
   * @return the symbol or null if not defined
   */
  ISymbol get( String name );

  /**
   * Determines whether a symbol with the specified name exists in this set.
   * @param name the symbol name to query
   * @return true if the symbol exists, false otherwise
   */
  boolean isSymbolDefined( String name );

  /**
   * Returns the parser symbol table for this symbol set.
   * @return the parser symbol table
   */
  ISymbolTable getSymbols();

  /**
   * Returns the parser symbol table for this symbol set.
   * @return the parser symbol table
   */
  ISymbolTable getSymbolTable();
}
