/*
 * Sets up and tears down per-thread Gosu execution state. Setup pushes a debug manager and symbol
 * table onto the type system and sets the thread's bundle provider from the symbol table's this
 * value. The two calls must be paired, and clearThreadLocalContext clears the provider and then
 * pops in reverse order of the pushes.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;

import gw.lang.debugger.IDebugManager;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassInstance;

public class GosuRuntimeContext
{
  public static void setupThreadLocalContext(ISymbolTable symbolTable, IDebugManager ctx)
  {
    TypeSystem.pushOuterDebugManager(ctx);
    TypeSystem.pushSymTableCtx(symbolTable);

    ISymbol thisSymbol = symbolTable.getThisSymbolFromStackOrMap();
    if (thisSymbol == null)
    {
      ThreadLocalBundleProvider.set((BundleProvider) null);
    }
    else
    {
      // The this value must be a Gosu class instance, or the cast throws.
      ThreadLocalBundleProvider.set((IGosuClassInstance) thisSymbol.getValue());
    }
  }

  public static void clearThreadLocalContext()
  {
    ThreadLocalBundleProvider.clear();
    TypeSystem.popSymTableCtx();
    TypeSystem.popOuterDebugManager();
  }
}
