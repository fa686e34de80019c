/*
 * Mutable, chainable builder that collects a name and bounds in call order, then produces a
 * TypeParameterDescriptor.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer;

import com.google.common.collect.Lists;

import java.util.ArrayList;

public class TypeParameterDescriptorBuilder {

	private String _name;
	private ArrayList<TypeDescriptor> _bounds = Lists.newArrayList();

	public TypeParameterDescriptorBuilder withName(String name) {
		_name = name;
		return this;
	}

	public TypeParameterDescriptorBuilder withBound(TypeDescriptor bound) {
		_bounds.add(bound);
		return this;
	}

	/**
	 * Can be called more than once, and each result holds its own copy of the bounds. If withName
	 * was never called, the name passed on is null.
	 */
	public TypeParameterDescriptor build() {
		return new TypeParameterDescriptor(_name, _bounds);
	}
	
}
