/*
 * Base for dynamic symbols that cannot be changed: setting the type or value throws
 * UnsupportedOperationException and isWritable reports false, while subclasses supply getType and
 * getValue.
 */
package com.elnovio.pl.web.symbol;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;

public abstract class DynamicReadOnlyTypeAndValueSymbol extends DynamicTypeAndValueSymbol {

	public DynamicReadOnlyTypeAndValueSymbol(CharSequence name, ISymbolTable symTable) {
		super(name, symTable);
	}

	public void setType(IType type) {
		throw new UnsupportedOperationException();
	}

	public void setValue(Object value) {
		throw new UnsupportedOperationException();
	}

	public boolean isWritable() {
		return false;
	}
}
