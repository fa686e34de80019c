/*
 * Supplies a context type as a LazyType, and a symbol table for a prefix and an internal flag.
 */
package gw.lang.parser;

import gw.lang.reflect.LazyType;

public interface IProvidesContextClass {
  LazyType getContextClass();

  ISymbolTable getContextSymbols(String prefix, boolean bInternal);
}
