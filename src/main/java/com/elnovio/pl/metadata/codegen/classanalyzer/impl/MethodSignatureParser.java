/*
 * ASM signature visitor for a method's generic signature that fills a MethodDescriptorBuilder with
 * type parameters and their bounds, parameter types, the return type and thrown types. Each type
 * is parsed by a fresh TypeSignatureParser, whose callback passes the resulting TypeDescriptor to
 * the builder. ASM emits formal type parameters first, then parameters, the return type and
 * exceptions, so the open type parameter is flushed when the first parameter or the return type
 * arrives. Class-only events and nested-type events throw UnsupportedOperationException.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer.impl;

import com.google.common.base.Function;
import com.elnovio.pl.metadata.codegen.classanalyzer.MethodDescriptorBuilder;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeParameterDescriptorBuilder;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.signature.SignatureVisitor;

@SuppressWarnings("unchecked")
class MethodSignatureParser extends SignatureVisitor {

	private final MethodDescriptorBuilder _builder;
	/**
	 * Holds the type parameter whose bounds are still arriving, and is null otherwise.
	 */
	private TypeParameterDescriptorBuilder _currentTypeParameterBuilder;

	MethodSignatureParser(final MethodDescriptorBuilder builder) {
		super(Opcodes.ASM9);
		_builder = builder;
		_currentTypeParameterBuilder = null;
	}

	@Override
	public SignatureVisitor visitArrayType() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Pushes the open type parameter, if any, to the method builder and clears the field, so it is
	 * added only once.
	 */
	private void addTypeParameterIfExists() {
		if (_currentTypeParameterBuilder != null) {
			_builder.withTypeParameter(_currentTypeParameterBuilder.build());
			_currentTypeParameterBuilder = null;
		}
	}

	@Override
	public void visitFormalTypeParameter(String name) {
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
		throw new UnsupportedOperationException();
	}

	@Override
	public SignatureVisitor visitInterface() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SignatureVisitor visitParameterType() {
		// Flushing here closes the last type parameter. For later parameters the field is already
		// null, so the call does nothing.
		addTypeParameterIfExists();
		return new TypeSignatureParser(new Function<TypeDescriptor, Object>() {
			@Override
			public Object apply(TypeDescriptor input) {
				_builder.withParameterType(input);
				return null;
			}
		});
	}

	@Override
	public SignatureVisitor visitReturnType() {
		// The flush is also needed for methods with no parameters. For example, <T> T get() goes
		// from T's bounds straight to the return type.
		addTypeParameterIfExists();
		return new TypeSignatureParser(new Function<TypeDescriptor, Object>() {
			@Override
			public Object apply(TypeDescriptor input) {
				_builder.withReturnType(input);
				return null;
			}
		});
	}

	@Override
	public SignatureVisitor visitExceptionType() {
		return new TypeSignatureParser(new Function<TypeDescriptor, Object>() {
			@Override
			public Object apply(TypeDescriptor input) {
				_builder.withExceptionType(input);
				return null;
			}
		});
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

}
