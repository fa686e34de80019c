/*
 * Wraps a SymbolSet so that each query method forwards to the wrapped set, while each method that
 * would add or filter symbols throws UnsupportedOperationException. The wrapped set is held by
 * reference, so changes made to it elsewhere show through this wrapper.
 */
package com.elnovio.pl.system.expression;

import gw.lang.parser.IScope;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.util.CaseInsensitiveSet;

import java.util.Iterator;

/**
 * A special wrapper for SymbolSet that ensures its contents cannot be modified.
 */
public class ReadOnlySymbolSet extends SymbolSet {

    /**
     * Wrap the passed symbol set in a ReadOnlySymbolSet.
     */
    public ReadOnlySymbolSet(SymbolSet wrappedSet) {
        super(false);
        _wrappedSet = wrappedSet;
    }

    // modification methods throw UnsupportedOperationException

    public void add(ISymbol symbol) {
        // Each add form throws whatever its arguments, including null.
        throw new UnsupportedOperationException("Cannot add symbols to a read-only symbol set");
    }

    public void add(IType symbolType, Object symbolValue) {
        throw new UnsupportedOperationException("Cannot add symbols to a read-only symbol set");
    }

    public void add(String symbolName, IType symbolType, Object symbolValue) {
        throw new UnsupportedOperationException("Cannot add symbols to a read-only symbol set");
    }

    public void addAll(SymbolSet set) {
        throw new UnsupportedOperationException("Cannot add symbols to a read-only symbol set");
    }

    // query methods refer to the wrapped set

    public boolean isSymbolDefined(String symbolName) {
        return _wrappedSet.isSymbolDefined(symbolName);
    }

    public ISymbol get(String symbolName) {
        return _wrappedSet.get(symbolName);
    }

    public Object getValue(String symbolName) {
        return _wrappedSet.getValue(symbolName);
    }

    public Iterator iterator() {
        return _wrappedSet.iterator();
    }

    public ISymbol[] toArray() {
        return _wrappedSet.toArray();
    }

    /**
     * Filtering removes symbols, so like the add forms it throws.
     */
    public void filterSymbols(CaseInsensitiveSet nameFilter) {
        // nameFilter is not looked at; the call always throws.
        throw new UnsupportedOperationException("Cannot filter symbols of a read-only symbol set");
    }

    public int size() {
        return _wrappedSet.size();
    }

    /**
     * Returns the wrapped set's own objects, not copies made here.
     */
    public SymbolSetSymbolTable getSymbols() {
        return _wrappedSet.getSymbols();
    }

    public ISymbolTable getSymbolTable() {
        return _wrappedSet.getSymbolTable();
    }

    /**
     * Equality and hash are the wrapped set's, so this wrapper hashes like the set it wraps and
     * equals whatever that set equals.
     */
    public boolean equals(Object o) {
        return _wrappedSet.equals(o);
    }

    public int hashCode() {
        return _wrappedSet.hashCode();
    }

    public String toString() {
        return _wrappedSet.toString();
    }

    /**
     * Delegates so scope lookups go to the wrapped set's top scope.
     */
    protected IScope getTopScope() {
        return _wrappedSet.getTopScope();
    }

    // Data fields
    private SymbolSet _wrappedSet;

}
