/*
 * ArrayAssociation implementation whose instances come only from the nested Builder, because the
 * constructor is private. A caller chains the with/as methods and then calls build(). build()
 * freezes the collected keys into an ImmutableSet and passes every other value through unchanged.
 * Nothing is checked at build time. Any value left unset comes out as null, localization as false,
 * and keys as an empty set.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.metadata.codegen.metadata.ArrayAssociation;
import com.elnovio.pl.metadata.codegen.metadata.ArrayAssociationKeyType;
import com.elnovio.pl.metadata.codegen.metadata.ArrayAssociationType;
import com.elnovio.pl.metadata.codegen.metadata.Visibility;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ArrayAssociationImpl implements ArrayAssociation {
    private final ArrayAssociationType _type;
    private final ArrayAssociationKeyType _keyType;
    private final String _keyFieldName;
    /**
     * Always the ImmutableSet made by Builder.build(), so callers of getKeys cannot modify it.
     */
    private final Set<String> _keys;
    private final boolean _localization;
    private final String _propertyPrefix;
    private final Visibility _getterVisibility;
    private final Visibility _setterVisibility;

    private ArrayAssociationImpl(
            ArrayAssociationType type,
            ArrayAssociationKeyType keyType,
            String keyFieldName,
            Set<String> keys,
            boolean localization,
            String propertyPrefix,
            Visibility getterVisibility,
            Visibility setterVisibility) {
        _type = type;
        _keyType = keyType;
        _keyFieldName = keyFieldName;
        _keys = keys;
        _localization = localization;
        _propertyPrefix = propertyPrefix;
        _getterVisibility = getterVisibility;
        _setterVisibility = setterVisibility;
    }

    @Override
    public ArrayAssociationType getType() {
        return _type;
    }

    @Override
    public ArrayAssociationKeyType getKeyType() {
        return _keyType;
    }

    @Override
    public String getKeyFieldName() {
        return _keyFieldName;
    }

    @Override
    public Set<String> getKeys() {
        return _keys;
    }

    @Override
    public boolean isLocalization() {
        return _localization;
    }

    @Override
    public String getPropertyPrefix() {
        return _propertyPrefix;
    }

    @Override
    public Visibility getGetterVisibility() {
        return _getterVisibility;
    }

    @Override
    public Visibility getSetterVisibility() {
        return _setterVisibility;
    }

    static final class Builder {
        private ArrayAssociationType _type;
        private ArrayAssociationKeyType _keyType;
        private String _keyFieldName;
        /**
         * Keys accumulate across withKey calls, and ImmutableSet.Builder drops duplicates while
         * keeping first-insertion order. For example, withKey("a"), withKey("b"), withKey("a")
         * yields the set [a, b].
         */
        private final ImmutableSet.Builder<String> _keys = new ImmutableSet.Builder<String>();
        private boolean _localization;
        private String _propertyPrefix;
        private Visibility _getterVisibility;
        private Visibility _setterVisibility;

        @NotNull
        Builder withType(@NotNull ArrayAssociationType type) {
            _type = type;
            return this;
        }

        @NotNull
        Builder withKeyType(@NotNull ArrayAssociationKeyType keyType) {
            _keyType = keyType;
            return this;
        }

        @NotNull
        Builder withKeyFieldName(@NotNull String keyFieldName) {
            _keyFieldName = keyFieldName;
            return this;
        }

        /**
         * Unlike the other setters, this adds rather than replaces, so each key needs its own
         * call.
         */
        @NotNull
        Builder withKey(@NotNull String key) {
            _keys.add(key);
            return this;
        }

        /**
         * Localization can only be switched on. A Builder that never calls this builds with false.
         */
        @NotNull
        Builder asLocalization() {
            _localization = true;
            return this;
        }

        /**
         * The only setter that accepts null. Passing null, or never calling it, leaves the prefix
         * null.
         */
        @NotNull
        Builder withPropertyPrefix(@Nullable String propertyPrefix) {
            _propertyPrefix = propertyPrefix;
            return this;
        }

        @NotNull
        Builder withGetterVisibility(@NotNull Visibility visibility) {
            _getterVisibility = visibility;
            return this;
        }

        @NotNull
        Builder withSetterVisibility(@NotNull Visibility visibility) {
            _setterVisibility = visibility;
            return this;
        }

        /**
         * The key set is frozen here, so keys added to this builder afterwards do not appear in
         * the returned instance.
         */
        @NotNull
        ArrayAssociationImpl build() {
            return new ArrayAssociationImpl(
                    _type,
                    _keyType,
                    _keyFieldName,
                    _keys.build(),
                    _localization,
                    _propertyPrefix,
                    _getterVisibility,
                    _setterVisibility);
        }
    }
}
