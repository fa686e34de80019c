/*
 * Dynamic symbol whose type is fixed at construction: getType returns it, setType always throws
 * IllegalArgumentException, and subclasses supply the value.
 */
package com.elnovio.pl.web.symbol;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;

public abstract class DynamicValueSymbol extends DynamicTypeAndValueSymbol {

	public DynamicValueSymbol(CharSequence name, IType type, ISymbolTable symTable) {
		super(name, symTable);
		_type = type;
	}

	public IType getType() {
		return _type;
	}

	public void setType(IType type) {
		throw new IllegalArgumentException("Operation not supported");
	}

	private IType _type;
}
