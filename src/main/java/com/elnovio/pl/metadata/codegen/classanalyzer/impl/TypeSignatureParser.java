/*
 * ASM SignatureVisitor that turns one JVM generic type signature into a TypeDescriptor and passes
 * it to a continuation function instead of returning it. Each nested part, either an array
 * component or a type argument, is read by a new child parser. The child's continuation wraps the
 * result and passes it to this parser's continuation or adds it to the current class type's
 * argument list. For class types, visitClassType, visitInnerClassType and the type argument
 * callbacks collect names and arguments in fields, and visitEnd builds the descriptor from them.
 * Only type signatures are accepted: the callbacks for class and method signatures throw
 * UnsupportedOperationException.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer.impl;

import com.google.common.base.Function;
import com.elnovio.pl.metadata.codegen.classanalyzer.ArrayTypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassTypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.ParametrizedTypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeVarDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.WildcardTypeDescriptor;

import java.util.ArrayList;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.signature.SignatureVisitor;

class TypeSignatureParser extends SignatureVisitor {
    /**
     * Receives each finished descriptor from visitBaseType, visitTypeVariable or visitEnd.
     */
    private final Function<? super TypeDescriptor, ?> _continuation;

    /**
     * Outer class set by visitClassType; each parser instance holds a single class type.
     */
    private ParametrizedClassType _classType;
    /**
     * Stays null until the first inner class segment; after that, its last element is the one that
     * receives type arguments.
     */
    private ArrayList<ParametrizedClassType> _innerClassTypes;

    public TypeSignatureParser(Function<? super TypeDescriptor, ?> continuation) {
        super(Opcodes.ASM9);
        _continuation = continuation;
    }

    @Override
    public SignatureVisitor visitArrayType() {
        // The child parser reads the component type and this wrapper adds one array level, so "[I"
        // gives Array(Class int) and "[[I" gives Array(Array(Class int)).
        return new TypeSignatureParser(new Function<TypeDescriptor, Object>() {
            @Override
            public Object apply(TypeDescriptor input) {
                _continuation.apply(new ArrayTypeDescriptor(input));
                return null;
            }
        });
    }

    @Override
    public void visitFormalTypeParameter(String s) {
        // Formal type parameters, bounds, superclasses and method parts occur only in class and
        // method signatures, which this visitor does not accept.
        throw new UnsupportedOperationException();
    }

    @Override
    public SignatureVisitor visitClassBound() {
        throw new UnsupportedOperationException();
    }

    @Override
    public SignatureVisitor visitInterfaceBound() {
        throw new UnsupportedOperationException();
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
        TypeDescriptor baseType;
        // Primitive descriptor letters map to their Java names and are represented as
        // ClassTypeDescriptors, with 'V' as void; any other letter raises AssertionError.
        switch (descriptor) {
            case 'B': baseType = new ClassTypeDescriptor("byte"); break;
            case 'C': baseType = new ClassTypeDescriptor("char"); break;
            case 'D': baseType = new ClassTypeDescriptor("double"); break;
            case 'F': baseType = new ClassTypeDescriptor("float"); break;
            case 'I': baseType = new ClassTypeDescriptor("int"); break;
            case 'J': baseType = new ClassTypeDescriptor("long"); break;
            case 'S': baseType = new ClassTypeDescriptor("short"); break;
            case 'V': baseType = new ClassTypeDescriptor("void"); break;
            case 'Z': baseType = new ClassTypeDescriptor("boolean"); break;
            default: throw new AssertionError(descriptor);
        }
        _continuation.apply(baseType);
    }

    @Override
    public void visitTypeVariable(String name) {
        _continuation.apply(new TypeVarDescriptor(name));
    }

    @Override
    public void visitClassType(String name) {
        // The name is in internal form with slashes, which toTypeDescriptor converts to dots.
        _classType = new ParametrizedClassType(name);
    }

    @Override
    public void visitInnerClassType(String name) {
        if (_innerClassTypes == null) {
            _innerClassTypes = new ArrayList<>();
        }
        // Each nested segment, as in Outer<String>.Inner, gets its own holder so that later
        // arguments attach to it.
        _innerClassTypes.add(new ParametrizedClassType(name));
    }

    @Override
    public void visitTypeArgument() {
        // The call without a wildcard char stands for an unbounded '*' argument.
        currentClassType().addTypeArgument(WildcardTypeDescriptor.wildcard());
    }

    @Override
    public SignatureVisitor visitTypeArgument(final char wildcard) {
        // The child reads the argument type, and this wrapper applies '+' as extends, '-' as super
        // and '=' as exact; the argument is added to whichever segment is current when the child
        // finishes.
        return new TypeSignatureParser(new Function<TypeDescriptor, Object>() {
            @Override
            public Object apply(TypeDescriptor input) {
                final TypeDescriptor typeArg;
                switch (wildcard) {
                    case '+': typeArg = WildcardTypeDescriptor.wildcardExtends(input); break;
                    case '-': typeArg = WildcardTypeDescriptor.wildcardSuper(input); break;
                    case '=': typeArg = input; break;
                    default: throw new AssertionError(wildcard);
                }
                currentClassType().addTypeArgument(typeArg);
                return null;
            }
        });
    }

    @Override
    public void visitEnd() {
        ParametrizedClassType classType = _classType;
        // Inner segments are joined into one binary name, and only the last segment's arguments
        // are carried over: Lcom/a/Outer<Ljava/lang/String;>.Inner<TT;>; gives Parametrized(Class
        // com.a.Outer$Inner, [Var T]).
        if (_innerClassTypes != null) {
            StringBuilder name = new StringBuilder(_classType._className);
            for (ParametrizedClassType inner : _innerClassTypes) {
                name.append('$').append(inner._className);
            }
            classType = new ParametrizedClassType(name.toString());
            classType._typeArguments = _innerClassTypes.get(_innerClassTypes.size() - 1)._typeArguments;
        }
        _continuation.apply(classType.toTypeDescriptor());
    }

    private ParametrizedClassType currentClassType() {
        ParametrizedClassType current;
        // Type arguments always go to the most recently visited segment.
        if (_innerClassTypes == null) {
            assert _classType != null;
            current = _classType;
        } else {
            assert !_innerClassTypes.isEmpty();
            current = _innerClassTypes.get(_innerClassTypes.size() - 1);
        }
        return current;
    }

    /**
     * Mutable holder for one class segment's internal name, with an argument list that is created
     * on the first addTypeArgument call.
     */
    private static class ParametrizedClassType {
        private final String _className;
        private ArrayList<TypeDescriptor> _typeArguments;

        private ParametrizedClassType(String className) {
            _className = className;
        }

        private void addTypeArgument(TypeDescriptor td) {
            if (_typeArguments == null) {
                _typeArguments = new ArrayList<>();
            }
            _typeArguments.add(td);
        }

        private TypeDescriptor toTypeDescriptor() {
            // Slashes become dots, e.g. java/lang/String becomes java.lang.String; a segment with
            // no arguments stays a plain ClassTypeDescriptor.
            TypeDescriptor result = new ClassTypeDescriptor(_className.replace('/', '.'));
            if (_typeArguments != null) {
                result = new ParametrizedTypeDescriptor(result, _typeArguments);
            }
            return result;
        }
    }
}
