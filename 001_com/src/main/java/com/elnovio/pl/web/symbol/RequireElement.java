/*
 * Runtime element for a Require declaration; it reads its name and resolved type from the
 * RequireElementConfig it was compiled from.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.web.config.PCFElement;

import gw.lang.reflect.IType;

public class RequireElement extends PCFElement {

	public RequireElement(RequireElementConfig config) {
		super(config);
	}

	public String getName() {
		return getRequireConfig().getName().toString();
	}

	public IType getType() {
		// Forces the lazy reference, and the cast requires the reference to resolve to an IType.
		return (IType) getRequireConfig().getTypeReference().get();
	}

	private RequireElementConfig getRequireConfig() {
		return (RequireElementConfig) getCompiledElement();
	}
}
