/*
 * Builds a ClassDescriptor for a class by reading its Java source file, found under a base
 * directory, with QDox. getClass maps the dotted class name to a path and returns null when no
 * such file exists. Otherwise parseClass fills one ClassDescriptorBuilder in this order: class
 * type parameters, annotations, implemented interfaces, then every method that is not a
 * constructor. The class type variable names are collected in the first step and passed to every
 * later step, so that toDescriptor can tell type variables from class names; each method adds its
 * own type parameter names to that set. toDescriptor turns a QDox Type into nested descriptors for
 * type variables, classes, type arguments, wildcards and array dimensions.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer.impl;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elnovio.pl.metadata.codegen.classanalyzer.ArrayTypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassAnalyzer;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassDescriptorBuilder;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassTypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.MethodDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.ParametrizedTypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeParameterDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeParameterDescriptorBuilder;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeVarDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.WildcardTypeDescriptor;
import com.thoughtworks.qdox.JavaDocBuilder;
import com.thoughtworks.qdox.model.Annotation;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaSource;
import com.thoughtworks.qdox.model.Type;
import com.thoughtworks.qdox.model.TypeVariable;
import com.thoughtworks.qdox.model.WildcardType;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SourceClassAnalyzer implements ClassAnalyzer {
    /**
     * Root directory that class names are resolved against; it is assigned only in the
     * constructor.
     */
    private Path _base;

    public SourceClassAnalyzer(Path base) {
        _base = base;
    }

    @Override
    public ClassDescriptor getClass(String className) {
        Path source = getSource(className);
        final ClassDescriptor result;
        // A missing source file yields null rather than an exception; read errors on an existing
        // file are rethrown unchecked through Throwables.propagate.
        if (!Files.exists(source)) {
            result = null;
        } else {
            try {
                result = parseClass(source);
            } catch (IOException e) {
                throw Throwables.propagate(e);
            }
        }
        return result;
    }

    private ClassDescriptor parseClass(Path source) throws IOException {
        JavaDocBuilder builder = new JavaDocBuilder();
        JavaSource javaSource;
        // The file is read as UTF-8, and try-with-resources closes the reader once QDox has
        // consumed it.
        try (Reader reader = Files.newBufferedReader(source, Charsets.UTF_8)) {
            javaSource = builder.addSource(reader);
        }
        // Only the first class that QDox returns for the file is analyzed.
        JavaClass clazz = javaSource.getClasses()[0];

        ClassDescriptorBuilder classBuilder = new ClassDescriptorBuilder();
        // This set must be filled by parseClassTypeParameters before the other steps run, because
        // annotations, interfaces and methods all use it to recognize type variables.
        Set<String> _classTypeVars = new HashSet<>();
        parseClassTypeParameters(classBuilder, _classTypeVars, clazz);
        parseAnnotations(classBuilder, _classTypeVars, clazz);
        parseInterfaces(classBuilder, _classTypeVars, clazz);
        parseMethods(classBuilder, _classTypeVars, clazz);
        return classBuilder.build();
    }

    private void parseClassTypeParameters(ClassDescriptorBuilder classBuilder,
                                          Set<String> classTypeVars,
                                          JavaClass clazz) {
        for (TypeVariable typeVariable : clazz.getTypeParameters()) {
            // The name is added before its bound is parsed, so a bound such as Comparable<T> on T
            // treats T as a type variable, and later parameters can refer to earlier ones.
            classTypeVars.add(typeVariable.getName());
            SourceGenericValueParser parser = new SourceGenericValueParser();
            TypeParameterDescriptorBuilder tpdBuilder = new TypeParameterDescriptorBuilder();
            // The generic value text goes to SourceGenericValueParser, which reads it only when it
            // starts with '<'; the parser's state is reset on each parse call.
            parser.parse(typeVariable.getGenericValue(), tpdBuilder, classTypeVars);
            classBuilder.withTypeParameter(tpdBuilder.build());
        }
    }

    private void parseAnnotations(ClassDescriptorBuilder classBuilder,
                                  Set<String> classTypeVars,
                                  JavaClass clazz) {
        for (Annotation annotation : clazz.getAnnotations()) {
            classBuilder.withAnnotationType(toDescriptor(clazz, annotation.getType(), classTypeVars));
        }
    }

    private void parseInterfaces(ClassDescriptorBuilder classBuilder,
                                 Set<String> classTypeVars,
                                 JavaClass clazz) {
        for (Type _interface: clazz.getImplements()) {
            classBuilder.withInterface(toDescriptor(clazz, _interface, classTypeVars));
        }
    }

    private void parseMethods(ClassDescriptorBuilder classBuilder,
                              Set<String> classTypeVars,
                              JavaClass clazz) {
        for (JavaMethod method : clazz.getMethods()) {
            // Constructors get no MethodDescriptor.
            if (method.isConstructor()) {
                continue;
            }
            String name = method.getName();
            // The method's own type parameter names, merged with the class ones on the next line,
            // so both kinds of variable are recognized in this method's signature.
            Set<String> availableTypeVars = Sets.newHashSet(Iterables.transform(
                    Arrays.asList(method.getTypeParameters()),
                    new Function<TypeVariable, String>() {
                        @Override
                        public String apply(TypeVariable input) {
                            return input.getName();
                        }
                    }));
            availableTypeVars.addAll(classTypeVars);

            ArrayList<TypeDescriptor> annotationTypes = Lists.newArrayList();
            for (Annotation annotation : method.getAnnotations()) {
                annotationTypes.add(toDescriptor(clazz, annotation.getType(), availableTypeVars));
            }

            ArrayList<TypeParameterDescriptor> typeParams = Lists.newArrayList();
            for (TypeVariable typeVariable : method.getTypeParameters()) {
                SourceGenericValueParser parser = new SourceGenericValueParser();
                TypeParameterDescriptorBuilder tpdBuilder = new TypeParameterDescriptorBuilder();
                // Bounds are parsed against the full method scope, so a declaration like <A, B
                // extends A> resolves A as a type variable.
                parser.parse(typeVariable.getGenericValue(), tpdBuilder, availableTypeVars);
                typeParams.add(tpdBuilder.build());
            }

            TypeDescriptor returnType = toDescriptor(clazz, method.getGenericReturnType(), availableTypeVars);

            ArrayList<TypeDescriptor> parameterTypes = Lists.newArrayList();
            for (Type parameterType : method.getParameterTypes(true)) {
                parameterTypes.add(toDescriptor(clazz, parameterType, availableTypeVars));
            }

            ArrayList<TypeDescriptor> exceptionTypes = Lists.newArrayList();
            for (Type exceptionType : method.getExceptions()) {
                exceptionTypes.add(toDescriptor(clazz, exceptionType, availableTypeVars));
            }

            classBuilder.withMethod(new MethodDescriptor(name,
                    typeParams,
                    returnType,
                    parameterTypes,
                    annotationTypes,
                    exceptionTypes));
        }
    }

    private Path getSource(String className) {
        // Dots become directory separators, e.g. class a.b.Foo under base /src resolves to
        // /src/a/b/Foo.java.
        return _base.resolve(className.replace('.', '/') + ".java");
    }

    /**
     * The raw type is chosen first, then wrapped: type arguments make a
     * ParametrizedTypeDescriptor, a wildcard replaces it, and each array dimension adds an
     * ArrayTypeDescriptor. For example, List<T>[] with T in scope becomes Array(Parametrized(Class
     * List, [Var T])).
     */
    private TypeDescriptor toDescriptor(JavaClass javaClass, Type type, Set<String> availableTypeVars) {
        TypeDescriptor result;
        // Any name found in the scope set becomes a type variable, even if a class of the same
        // name exists.
        if (availableTypeVars.contains(type.getValue())) {
            result = new TypeVarDescriptor(type.getValue());
        } else {
            result = new ClassTypeDescriptor(getClassName(javaClass, type));
        }

        Type[] typeArguments = type.getActualTypeArguments();
        // A null array and an empty array both mean the type has no type arguments.
        if (typeArguments  != null && typeArguments.length > 0) {
            ArrayList<TypeDescriptor> typeArgumentDescriptors = Lists.newArrayList();
            for (Type typeArgument: typeArguments) {
                typeArgumentDescriptors.add(toDescriptor(javaClass, typeArgument, availableTypeVars));
            }
            result = new ParametrizedTypeDescriptor(result, typeArgumentDescriptors);
        } else if (type instanceof WildcardType) {
            String genericValue = type.getGenericValue();
            if (genericValue.contains(" extends ")) {
                result = WildcardTypeDescriptor.wildcardExtends(result);
            } else if (genericValue.contains(" super ")) {
                result = WildcardTypeDescriptor.wildcardSuper(result);
            } else {
                result = WildcardTypeDescriptor.wildcard();
            }
        }

        // Each dimension wraps once more, so String[][] becomes Array(Array(Class String)).
        for (int i = 0; i < type.getDimensions(); i++) {
            result = new ArrayTypeDescriptor(result);
        }
        return result;
    }

    private String getClassName(JavaClass javaClass, Type type) {
        String name;
        // Names that QDox resolved, or that contain a dot, are kept as they are; any other name
        // gets the declaring class's package as a prefix, e.g. unresolved Foo in package a.b
        // becomes a.b.Foo.
        if (type.isResolved() || typeNameLooksQualified(type)) {
            name = type.getValue();
        } else {
            name = javaClass.getPackageName() + "." + type.getValue();
        }
        return name;
    }

    private boolean typeNameLooksQualified(Type type) {
        // Any dot counts, so a nested-style name such as Outer.Inner is treated as qualified and
        // gets no package prefix.
        return type.getValue().indexOf('.') != -1;
    }
}
