/*
 * Immutable value for one generic type parameter: a name plus an ordered list of bound types,
 * compared on both and printed in a source-like form.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

public class TypeParameterDescriptor {

	private final String _name;
	private final ImmutableList<TypeDescriptor> _bounds;

	public TypeParameterDescriptor(String name, Iterable<? extends TypeDescriptor> interfaceBounds) {
		_name = name;
		// The bounds are copied into an immutable list, so later changes to the caller's iterable,
		// such as a builder's list, don't reach this object. Guava rejects null elements here.
		_bounds = ImmutableList.copyOf(interfaceBounds);
	}

	public String getName() {
		return _name;
	}

	public ImmutableList<TypeDescriptor> getBounds() {
		return _bounds;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TypeParameterDescriptor that = (TypeParameterDescriptor) o;
		// Bound order matters for equality: T extends A&B is not equal to T extends B&A.
		return _name.equals(that._name) && _bounds.equals(that._bounds);
	}

	@Override
	public int hashCode() {
		int result = _name.hashCode();
		result = 31 * result + _bounds.hashCode();
		return result;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(_name);
		// A parameter with no bounds prints as its bare name. With bounds A and B it prints T
		// extends A&B, joined by '&' with no spaces.
		if (!_bounds.isEmpty()) {
			buf.append(" extends ");
			Joiner.on('&').appendTo(buf, _bounds);
		}
		return buf.toString();
	}

}
