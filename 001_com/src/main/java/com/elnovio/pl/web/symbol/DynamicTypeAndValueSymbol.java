/*
 * Base symbol whose name is stored case-insensitively and which keeps a separate symbol table for
 * looking up the same name dynamically. getDynamicSymbol returns whatever that table binds to the
 * name, unless the binding is this symbol itself. Equality compares the current type and value,
 * which subclasses supply through getType and getValue, while hashCode uses only the name. Block
 * capture, boxing and indexed slots are not supported.
 */
package com.elnovio.pl.web.symbol;

import gw.lang.parser.BoxedValue;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.ICapturedSymbol;
import gw.lang.parser.IScope;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;

public abstract class DynamicTypeAndValueSymbol implements ISymbol {

	public DynamicTypeAndValueSymbol(CharSequence name, ISymbolTable symTable) {
		// Names pass through CaseInsensitiveCharSequence, so table lookups by this name ignore
		// case.
		_name = CaseInsensitiveCharSequence.get(name);
		_dynSymTable = symTable;
	}

	public String getName() {
		return _name.toString();
	}

	public String getDisplayName() {
		return _name.toString();
	}

	public CaseInsensitiveCharSequence getCaseInsensitiveName()
    {
    	return _name;
    }

	public void setDynamicSymbolTable(ISymbolTable symTable) {
		_dynSymTable = symTable;
	}

	public boolean hasDynamicSymbolTable() {
		// Reports true even when the table reference is null.
		return true;
	}

	protected ISymbolTable getDynamicSymbolTable() {
		return _dynSymTable;
	}

	public int hashCode() {
		// Hashes the name only, whereas equals compares type and value.
		return _name.hashCode();
	}

    /**
     * Returns this symbol itself as its lightweight reference.
     */
    public ISymbol getLightWeightReference()
    {
      return this;
    }

	protected ISymbol getDynamicSymbol() {
		if (_dynSymTable != null) {
			ISymbol symbol = _dynSymTable.getSymbol(getCaseInsensitiveName());
			// Returns null when no table is set, when the name is unbound, or when the table holds
			// this very symbol.
			if (symbol != this) {
				return symbol;
			}
		}
		return null;
	}

	public boolean equals(Object obj) {
        IType type = getType();
        Object value = getValue();
        ISymbol symbol = (ISymbol) obj;

        // Types compare null-safely: both null count as equal, and one null alone counts as
        // different.
        if (type != null? !type.equals(symbol.getType()): symbol.getType() != null) {
            return false;
        }

        // Values compare with the same null-safe rule as the types.
        return value != null? value.equals(symbol.getValue()): symbol.getValue() == null;
	}
    public int getIndex()
    {
        return -1;
    }

    /**
     * Ignores the initial value; values come only from subclasses.
     */
    public void initValue(Object initValue)
    {
    }

    public boolean canBeCaptured()
    {
        return false;
    }

    public ICapturedSymbol makeCapturedSymbol(CaseInsensitiveCharSequence strInsensitiveName, String strName, ISymbolTable symbolTable, IScope scope)
    {
      throw new UnsupportedOperationException();
    }

    public void setValueIsBoxed(boolean valueIsBoxed)
    {
        throw new IllegalStateException("Cannot capture symbols of this type in blocks");
    }

    public BoxedValue getBoxedValue()
    {
        throw new IllegalStateException("This type of symbol does not support block capture");
    }

	private CaseInsensitiveCharSequence _name;
	private ISymbolTable _dynSymTable;
}
