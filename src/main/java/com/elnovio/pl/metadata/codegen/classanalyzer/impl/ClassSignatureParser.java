/*
 * ASM signature visitor for a class's generic signature that feeds formal type parameters, with
 * their bounds, and generic interfaces into a shared ClassDescriptorBuilder. It handles only the
 * top-level events of a class signature. Each bound, superclass or interface type goes to a fresh
 * TypeSignatureParser, whose callback receives the parsed TypeDescriptor. A type parameter stays
 * in _currentTypeParameterBuilder while its bounds arrive. It is flushed to the class builder when
 * the next parameter starts or the superclass is reached, which relies on the order in which ASM
 * emits events.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer.impl;

import com.google.common.base.Function;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassDescriptorBuilder;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeParameterDescriptorBuilder;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.signature.SignatureVisitor;

@SuppressWarnings("unchecked")
public class ClassSignatureParser extends SignatureVisitor {

	private final ClassDescriptorBuilder _classBuilder;
	/**
	 * Null when no type parameter is open. The bound callbacks assume visitFormalTypeParameter has
	 * already set it.
	 */
	private TypeParameterDescriptorBuilder _currentTypeParameterBuilder;

	ClassSignatureParser(final ClassDescriptorBuilder classBuilder) {
		super(Opcodes.ASM9);
		_classBuilder = classBuilder;
		_currentTypeParameterBuilder = null;
	}

	@Override
	public void visitFormalTypeParameter(String name) {
		// Flushes the previous parameter first, so parameters reach the builder in declaration
		// order.
		addTypeParameterIfExists();
		_currentTypeParameterBuilder = new TypeParameterDescriptorBuilder();
		_currentTypeParameterBuilder.withName(name);
	}

	@Override
	public SignatureVisitor visitClassBound() {
		return new TypeSignatureParser(new Function<TypeDescriptor, Object>() {
			@Override
			public Object apply(TypeDescriptor input) {
				_currentTypeParameterBuilder.withBound(input);
				return null;
			}
		});
	}

	@Override
	public SignatureVisitor visitInterfaceBound() {
		return new TypeSignatureParser(new Function<TypeDescriptor, Object>() {
			@Override
			public Object apply(TypeDescriptor input) {
				_currentTypeParameterBuilder.withBound(input);
				return null;
			}
		});
	}

	@Override
	public SignatureVisitor visitSuperclass() {
		// In a class signature the superclass always follows the last type parameter, so the final
		// one is flushed here. The parsed superclass itself is discarded.
		addTypeParameterIfExists();
		return new TypeSignatureParser(new Function<TypeDescriptor, Object>() {
			@Override
			public Object apply(TypeDescriptor input) {
				return null;
			}
		});
	}

	@Override
	public SignatureVisitor visitInterface() {
		return new TypeSignatureParser(new Function<TypeDescriptor, Object>() {
			@Override
			public Object apply(TypeDescriptor input) {
				_classBuilder.withInterface(input);
				return null;
			}
		});
	}

	/**
	 * These events belong to method signatures or to nested types. ASM delivers nested-type events
	 * to the visitors returned above, not to this one, so reaching any of them here throws.
	 */
	@Override
	public SignatureVisitor visitParameterType() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SignatureVisitor visitReturnType() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SignatureVisitor visitExceptionType() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void visitBaseType(char descriptor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void visitTypeVariable(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SignatureVisitor visitArrayType() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void visitClassType(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void visitInnerClassType(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void visitTypeArgument() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SignatureVisitor visitTypeArgument(char wildcard) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void visitEnd() {
		throw new UnsupportedOperationException();
	}

	private void addTypeParameterIfExists() {
		if (_currentTypeParameterBuilder != null) {
			_classBuilder.withTypeParameter(_currentTypeParameterBuilder.build());
			_currentTypeParameterBuilder = null;
		}
	}

}
