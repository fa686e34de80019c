package com.elnovio.pl.metadata.codegen.model.impl;

import com.google.common.collect.ImmutableSet;
import com.elnovio.codegen.CGUtil;
import com.elnovio.codegen.declarations.CGAnnotation;
import com.elnovio.codegen.declarations.CGGosuProperty;
import com.elnovio.codegen.declarations.CGMethod;
import com.elnovio.codegen.declarations.CGMethodBase;
import com.elnovio.codegen.declarations.CGModifier;
import com.elnovio.pl.classanalyzer.api.AnnotationDescriptor;
import com.elnovio.pl.classanalyzer.api.ClassDescriptor;
import com.elnovio.pl.classanalyzer.api.ClassTypeDescriptor;
import com.elnovio.pl.classanalyzer.api.Language;
import com.elnovio.pl.classanalyzer.api.TypeDescriptor;
import com.elnovio.pl.metadata.codegen.metadata.Entity;
import com.elnovio.pl.metadata.codegen.metadata.Field;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A special map for accessors.
 * <p/>
 * Associates method signatures with {@link MethodModel method model}s,
 * and resolves the case where two different sources for methods try to
 * add methods with the same signature, throwing an exception when the
 * methods conflict.
 * <p/>
 * This is particularly tricky in two circumstances:
 * <ul>
 * <li>When handling accessors with the same name and arguments, but different
 * visibility - the resolved method is made public if either one was public.
 * <li>When a subtype overrides a supertype's field - accessors with the
 * signatures of super entity fields are ignored.
 * </ul>
 */
class MethodMap {
    /**
     * Holds at most one model per signature. A second method with the same name and parameter
     * types is merged with the first through resolveMethods, not stored beside it.
     */
    private final HashMap<MethodSignature, MethodModel> _methodsBySignature = new HashMap<>();
    private final ImmutableSet<MethodSignature> _superEntityFieldAccessorSignatures;

    /**
     * Private constructor. Use {@link #newInstance} to create an instance.
     */
    private MethodMap(Set<? extends MethodSignature> superEntityFieldAccessorSignatures) {
        // Copied once, so later changes to the caller's set do not change which accessors get
        // skipped.
        _superEntityFieldAccessorSignatures = ImmutableSet.copyOf(superEntityFieldAccessorSignatures);
    }

    /**
     * Creates a new method map.
     *
     * @return The new method map.
     */
    public static MethodMap newInstance() {
        // With no super entity signatures, addMethod never skips a method.
        return new MethodMap(Collections.<MethodSignature>emptySet());
    }

    /**
     * Creates a new method map for entities
     *
     * @param superEntityFieldAccessorSignatures the accessor signatures of super entity fields
     * @return The new method map.
     */
    public static MethodMap newInstance(Set<? extends MethodSignature> superEntityFieldAccessorSignatures) {
        return new MethodMap(superEntityFieldAccessorSignatures);
    }

    /**
     * Adds a new method to the map.
     *
     * @param method The method to add.
     */
    public void addMethod(CGMethodBase<?> method, MethodSource source) {
        final MethodSignature signature = MethodSignature.newInstance(method);

        // This check runs before any merge. A method matching a super entity field accessor is
        // dropped outright, whatever its source or visibility, and the entry already stored is
        // left untouched.
        if (isOverridingSuperField(signature)) {
            return;
        }

        MethodModel newMethod = MethodModel.newInstance(method, source);

        // Determine if an entry for the method already exists
        final MethodModel existingMethod = _methodsBySignature.get(signature);
        if (existingMethod != null) {
            // resolveMethods either returns one of the two models or throws IllegalStateException.
            // The returned model may have its modifiers or annotations changed. If it throws, the
            // existing entry stays in place.
            newMethod = resolveMethods(existingMethod, newMethod);
        }

        // Replaces any existing entry under the same key with the resolved model.
        _methodsBySignature.put(signature, newMethod);
    }

    /**
     * Determines if the method's signature matches a field in a super
     * entity. If it does, then it is overriding a super entity field, so
     * it should be ignored.
     *
     * @param newMethodSignature The new method's signature.
     * @return {@code true} if the new method can be ignored,
     * {@code false} if its signature should appear in the final output.
     */
    private boolean isOverridingSuperField(MethodSignature newMethodSignature) {
        return _superEntityFieldAccessorSignatures.contains(newMethodSignature);
    }

    /**
     * @return The set of method signatures in the map.
     */
    public Set<MethodSignature> getMethodSignatures() {
        // Returns a snapshot that cannot be modified. Methods added later do not show up in it.
        return ImmutableSet.copyOf(_methodsBySignature.keySet());
    }

    /**
     * @return The Java methods in the map.
     */
    public Collection<MethodModel> getJavaMethods() {
        final ArrayList<MethodModel> result = new ArrayList<>();
        // Iterates in HashMap order, so the result does not follow the order in which methods were
        // added.
        for (final MethodModel methodModel : _methodsBySignature.values()) {
            if (isJavaSource(methodModel.getSource())) {
                result.add(methodModel);
            }
        }
        return result;
    }

    /**
     * @return The Gosu methods (i.e. non-properties) in the map.
     */
    public Collection<MethodModel> getGosuMethods() {
        final ArrayList<MethodModel> result = new ArrayList<>();
        for (final MethodModel methodModel : _methodsBySignature.values()) {
            // Gosu methods and properties are told apart by declaration type. A Gosu interface
            // source with any other kind of declaration is returned by neither getter.
            if (isGosuSource(methodModel.getSource()) && methodModel.getMethod() instanceof CGMethod) {
                result.add(methodModel);
            }
        }
        return result;
    }

    /**
     * @return The Gosu properties in the map.
     */
    public Collection<MethodModel> getGosuProperties() {
        final ArrayList<MethodModel> result = new ArrayList<>();
        for (final MethodModel methodModel : _methodsBySignature.values()) {
            if (isGosuSource(methodModel.getSource()) && methodModel.getMethod() instanceof CGGosuProperty) {
                result.add(methodModel);
            }
        }
        return result;
    }

    private boolean isJavaSource(MethodSource source) {
        // The default of true makes field and eff-dated sources count as Java. An interface source
        // counts only if its language is JAVA, so an interface in any other language is never
        // Java.
        return source.accept(new MethodSource.SimpleVisitor<Boolean>(true) {
            @Override
            public Boolean visitInterfaceSource(ClassDescriptor interface_, Collection<AnnotationDescriptor> annotations, String impl) {
                return interface_.getLanguage() == Language.JAVA;
            }
        });
    }

    private boolean isGosuSource(MethodSource source) {
        // The default of false means only interface sources whose language is GOSU count. Field
        // and eff-dated sources are never Gosu.
        return source.accept(new MethodSource.SimpleVisitor<Boolean>(false) {
            @Override
            public Boolean visitInterfaceSource(ClassDescriptor interface_, Collection<AnnotationDescriptor> annotations, String impl) {
                return interface_.getLanguage() == Language.GOSU;
            }
        });
    }

    /**
     * Handles potential conflicting methods in the method map.
     *
     * @param m1 The first method.
     * @param m2 The second method.
     * @return A new method map entry with the merged method.
     */
    @NotNull
    private MethodModel resolveMethods(final MethodModel m1, final MethodModel m2) {
        // Dispatches on both sources. m1 is the entry already in the map and m2 is the newcomer.
        // Field vs field keeps m1. Field vs interface picks the interface only if it carries
        // OverridesAccessor, and the field otherwise. Two interfaces keep m1 if their impls match
        // and throw if not. Eff-dated beats interface in either order. Eff-dated vs field or
        // eff-dated throws.
        MethodModel resolved = m1.getSource().accept(new MethodSource.Visitor<MethodModel>() {
            @Override
            public MethodModel visitFieldSource(final Field field1) {
                return m2.getSource().accept(new MethodSource.Visitor<MethodModel>() {
                    @Override
                    public MethodModel visitFieldSource(final Field field2) {
                        // If both are fields, the first one is kept
                        return m1;
                    }

                    @Override
                    public MethodModel visitInterfaceSource(ClassDescriptor interface2, Collection<AnnotationDescriptor> annotationTypes2, String impl2) {
                        final MethodModel result;
                        // Either of two fully qualified annotation names counts as
                        // OverridesAccessor. When the interface wins, an ExtendedProperty
                        // annotation on the field accessor is copied onto it.
                        if (hasAnnotationDescriptor(annotationTypes2, "com.elnovio.pl.persistence.code.OverridesAccessor")
                                || hasAnnotationDescriptor(annotationTypes2, OverridesAccessor.class.getName())) {
                            // The interface is overriding the field, so it always wins
                            addExtendedPropertyAnnotationIfNecessary(m2, m1);
                            result = m2;
                        } else {
                            result = m1;
                        }
                        return result;
                    }

                    @Override
                    public MethodModel visitEffDatedSource(Entity entity2) {
                        throw conflictError(m1, m2);
                    }
                });
            }

            @Override
            public MethodModel visitInterfaceSource(final ClassDescriptor interface1, final Collection<AnnotationDescriptor> annotationTypes1, final String impl1) {
                return m2.getSource().accept(new MethodSource.Visitor<MethodModel>() {
                    @Override
                    public MethodModel visitFieldSource(final Field field2) {
                        final MethodModel result;
                        if (hasAnnotationDescriptor(annotationTypes1, "com.elnovio.pl.persistence.code.OverridesAccessor")
                                || hasAnnotationDescriptor(annotationTypes1, OverridesAccessor.class.getName())) {
                            // The interface is overriding the field, so it always wins
                            addExtendedPropertyAnnotationIfNecessary(m1, m2);
                            result = m1;
                        } else {
                            result = m2;
                        }
                        return result;
                    }

                    @Override
                    public MethodModel visitInterfaceSource(ClassDescriptor interface2, Collection<AnnotationDescriptor> annotationTypes2, String impl2) {
                        // Objects.equals makes two null impls count as equal, so the existing
                        // entry is kept.
                        if (!Objects.equals(impl1, impl2)) {
                            throw conflictError(m1, m2, impl1, impl2);
                        }
                        return m1;
                    }

                    @Override
                    public MethodModel visitEffDatedSource(Entity entity2) {
                        return m2;
                    }
                });
            }

            @Override
            public MethodModel visitEffDatedSource(final Entity entity1) {
                return m2.getSource().accept(new MethodSource.Visitor<MethodModel>() {
                    @Override
                    public MethodModel visitFieldSource(Field field) {
                        throw conflictError(m1, m2);
                    }

                    @Override
                    public MethodModel visitInterfaceSource(ClassDescriptor interface_, Collection<AnnotationDescriptor> annotations, String impl) {
                        return m1;
                    }

                    @Override
                    public MethodModel visitEffDatedSource(Entity entity) {
                        throw conflictError(m1, m2);
                    }
                });
            }
        });
        // Runs after every merge that does not throw. If the losing model was public, the winner
        // is made public too, so the result is public if either one was.
        promoteMethodAccessibility(resolved, resolved == m1 ? m2 : m1);
        return resolved;
    }

    private IllegalStateException conflictError(MethodModel m1, MethodModel m2) {
        // Null impls leave out the "(impl: ...)" suffixes in the message.
        return conflictError(m1, m2, null, null);
    }

    private IllegalStateException conflictError(MethodModel m1, MethodModel m2, String impl1, String impl2) {
        StringBuilder buf = new StringBuilder();
        // The message reads like "... getFoo(java.lang.String), from two different sources:
        // interface A (impl: X) and field b".
        buf.append("Attempted to add two methods with the same signature, ")
                .append(MethodSignature.newInstance(m1.getMethod())).append(", ")
                .append("from two different sources: ");
        describe(buf, m1.getSource());
        if (impl1 != null) {
            buf.append(" (impl: ").append(impl1).append(")");
        }
        buf.append(" and ");
        describe(buf, m2.getSource());
        if (impl2 != null) {
            buf.append(" (impl: ").append(impl2).append(")");
        }
        return new IllegalStateException(buf.toString());
    }

    private void describe(final StringBuilder buf, MethodSource methodSource) {
        methodSource.accept(new MethodSource.Visitor<Object>() {
            @Override
            public Object visitFieldSource(Field field) {
                buf.append("field ").append(field.getName());
                return null;
            }

            @Override
            public Object visitInterfaceSource(ClassDescriptor interface_, Collection<AnnotationDescriptor> annotations, String impl) {
                buf.append("interface ").append(interface_.getName());
                return null;
            }

            @Override
            public Object visitEffDatedSource(Entity entity) {
                buf.append("effdated entity ").append(entity.getName());
                return null;
            }
        });
    }

    private boolean hasAnnotationDescriptor(Collection<AnnotationDescriptor> annotations, String annotationTypeName) {
        for (AnnotationDescriptor annotationDescriptor : annotations) {
            TypeDescriptor annotationType = annotationDescriptor.getAnnotationType();
            // Only class type descriptors are compared by class name. Any other kind of annotation
            // type never matches.
            if (annotationType instanceof ClassTypeDescriptor
                    && annotationTypeName.equals(((ClassTypeDescriptor) annotationType).getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void promoteMethodAccessibility(final MethodModel target, final MethodModel source) {
        if (!isPublic(target) && isPublic(source)) {
            makePublic(target);
        }
    }

    private void makePublic(MethodModel m) {
        // Edits the list returned by getModifiers directly; no new method is created. PROTECTED
        // and PRIVATE are removed first so they never sit beside PUBLIC.
        List<CGModifier> modifiers = m.getMethod().getModifiers();
        modifiers.remove(CGModifier.PROTECTED);
        modifiers.remove(CGModifier.PRIVATE);
        modifiers.add(CGModifier.PUBLIC);
    }

    private boolean isPublic(MethodModel m) {
        return m.getMethod().getModifiers().contains(CGModifier.PUBLIC);
    }

    // Copies the ExtendedProperty annotation from the source method to the target method
    // when the source method carries it.
    private void addExtendedPropertyAnnotationIfNecessary(MethodModel target, MethodModel source) {
        // The annotation is matched by its fully qualified name. It is only added, so calling this
        // twice for the same pair could annotate the target twice.
        if (hasAnnotation(source.getMethod().getAnnotations(), "gw.internal.gosu.parser.ExtendedProperty")) {
            target.getMethod().annotate(CGUtil.type("gw.internal.gosu.parser.ExtendedProperty"));
        }
    }

    private boolean hasAnnotation(Collection<CGAnnotation> annotations, String annotationTypeName) {
        for (CGAnnotation annotation : annotations) {
            if (annotationTypeName.equals(annotation.getType().getName())) {
                return true;
            }
        }
        return false;
    }
}
