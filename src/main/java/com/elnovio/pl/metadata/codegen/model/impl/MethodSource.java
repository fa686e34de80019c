package com.elnovio.pl.metadata.codegen.model.impl;

import com.elnovio.pl.classanalyzer.api.AnnotationDescriptor;
import com.elnovio.pl.classanalyzer.api.ClassDescriptor;
import com.elnovio.pl.classanalyzer.api.MethodDescriptor;
import com.elnovio.pl.classanalyzer.api.PropertyMethodDescriptor;
import com.elnovio.pl.metadata.codegen.metadata.Entity;
import com.elnovio.pl.metadata.codegen.metadata.Field;

import java.util.Collection;

/**
 * Well-known sources that can generate accessors.
 */
abstract class MethodSource {
    /**
     * Private constructor. Use {@link #forField}, {@link #forInterface} or
     * {@link #forEffDated} methods to create an instance.
     */
    private MethodSource() {
    }

    /**
     * Creates a method source for configured fields.
     *
     * @param field The configured field.
     * @return The new method source.
     */
    public static MethodSource forField(final Field field) {
        // The private constructor limits subclasses to these three anonymous kinds. That is why a
        // three-case Visitor covers every source.
        return new MethodSource() {
            @Override
            public <T> T accept(Visitor<T> visitor) {
                return visitor.visitFieldSource(field);
            }
        };
    }

    /**
     * Creates a method source for accessors that come from an interface method.
     *
     * @param interface_ The interface the method came from.
     * @param method     The method the signature came from.
     * @return The new method source.
     */
    public static MethodSource forInterface(final ClassDescriptor interface_,
                                            final MethodDescriptor method,
                                            final String impl) {
        return new MethodSource() {
            @Override
            public <T> T accept(Visitor<T> visitor) {
                // Annotations are fetched from the descriptor each time accept runs, not captured
                // when the source is created.
                return visitor.visitInterfaceSource(interface_, method.getAnnotations(), impl);
            }
        };
    }

    /**
     * Creates a method source for accessors that come from an interface property method descriptor.
     *
     * @param interface_ The interface the method came from.
     * @param property   The property the signature came from.
     * @return The new method source.
     */
    public static MethodSource forInterface(final ClassDescriptor interface_,
                                            final PropertyMethodDescriptor property,
                                            final String impl) {
        return new MethodSource() {
            @Override
            public <T> T accept(Visitor<T> visitor) {
                // Same as the method overload, but the annotations come from the property
                // descriptor.
                return visitor.visitInterfaceSource(interface_, property.getAnnotations(), impl);
            }
        };
    }

    /**
     * Creates a method source for generated accessors for an effective-dated entity.
     *
     * @param entity The effective-dated entity.
     * @return The new method source.
     */
    public static MethodSource forEffDated(final Entity entity) {
        return new MethodSource() {
            @Override
            public <T> T accept(Visitor<T> visitor) {
                return visitor.visitEffDatedSource(entity);
            }
        };
    }

    /**
     * Visitor for method sources.
     *
     * @param <T> The return type of the visitor.
     */
    interface Visitor<T> {
        /**
         * Each full Visitor, such as those in MethodMap.resolveMethods, must handle every case.
         * Adding a case here breaks them until updated, while SimpleVisitor subclasses fall back
         * to the default.
         */
        T visitFieldSource(Field field);

        T visitInterfaceSource(ClassDescriptor interface_, Collection<AnnotationDescriptor> annotations, String impl);

        T visitEffDatedSource(Entity entity);
    }

    /**
     * Base implementation of a visitor for sources.
     *
     * @param <T> The return type of the visitor.
     */
    abstract static class SimpleVisitor<T> implements Visitor<T> {
        /**
         * Returned for every case a subclass does not override. It may be null.
         */
        private final T _defaultValue;

        /**
         * Constructor that takes a default value to return.
         *
         * @param defaultValue The default value.
         */
        protected SimpleVisitor(T defaultValue) {
            _defaultValue = defaultValue;
        }

        /**
         * Constructor that automatically returns {@code null} for anything
         * that is not explicitly overridden.
         */
        protected SimpleVisitor() {
            this(null);
        }

        @Override
        public T visitFieldSource(Field field) {
            return _defaultValue;
        }

        @Override
        public T visitInterfaceSource(ClassDescriptor interface_, Collection<AnnotationDescriptor> annotations, String impl) {
            return _defaultValue;
        }

        @Override
        public T visitEffDatedSource(Entity entity) {
            return _defaultValue;
        }
    }

    /**
     * Accepts a visitor for this method source.
     *
     * @param visitor The visitor to call.
     * @param <T>     The return type of the visitor.
     * @return The value provided by the visitor.
     */
    public abstract <T> T accept(Visitor<T> visitor);
}
