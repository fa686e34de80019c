/*
 * Sets up and tears down the per-thread context for running Gosu code with a given symbol table.
 * setupThreadLocalContext pushes the table and points the thread-local bundle provider at the
 * table's "this" value; clearThreadLocalContext clears the provider and pops the table. Calls must
 * be paired on the same thread so the symbol-table stack stays balanced.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;

import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuObject;
import gw.pl.persistence.core.BundleProvider;

public class GosuRuntimeContext {
    public static void setupThreadLocalContext(ISymbolTable symbolTable) {
        // Push new symbol table
        TypeSystem.pushSymTableCtx( symbolTable );

        // Setup ThreadLocalBundleProvider
        ISymbol thisSymbol = symbolTable.getThisSymbolFromStackOrMap();
        if( thisSymbol == null )
        {
          // The cast picks the BundleProvider overload of set, since a bare null would match both
          // overloads.
          ThreadLocalBundleProvider.set( (BundleProvider) null );
        }
        else
        {
          // The value of "this" is cast to IGosuObject, so a symbol holding any other kind of
          // object throws ClassCastException here.
          ThreadLocalBundleProvider.set( (IGosuObject) thisSymbol.getValue() );
        }      
    }

    public static void clearThreadLocalContext() {
        // reset ThreadLocalBundleProvider
        ThreadLocalBundleProvider.clear();
        // Pop symbol table off the application specific stack
        TypeSystem.popSymTableCtx();
    }
}
