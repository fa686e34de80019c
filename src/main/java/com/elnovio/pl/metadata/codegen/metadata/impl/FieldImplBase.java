/*
 * Shared state and builder for field metadata: the name, getter and setter visibility,
 * description, column name and deprecated and required flags that each concrete field kind
 * carries. Concrete builders extend the generic Builder with their own type as B, so the inherited
 * setters return the concrete builder and calls like withName(...).withTypelist(...) chain without
 * casts.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.Field;
import com.elnovio.pl.metadata.codegen.metadata.Visibility;

abstract class FieldImplBase implements Field {
    private final String _name;
    private final Visibility _getterVisibility;
    private final Visibility _setterVisibility;
    private final String _description;
    private final String _columnName;
    private final boolean _deprecated;
    private final boolean _required;

    FieldImplBase(String name, Visibility getterVisibility, Visibility setterVisibility, String description, String columnName, boolean deprecated, boolean required) {
        _name = name;
        _getterVisibility = getterVisibility;
        _setterVisibility = setterVisibility;
        _description = description;
        _columnName = columnName;
        _deprecated = deprecated;
        _required = required;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public Visibility getGetterVisibility() {
        return _getterVisibility;
    }

    @Override
    public Visibility getSetterVisibility() {
        return _setterVisibility;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public String getColumnName() {
        return _columnName;
    }

    @Override
    public boolean isDeprecated() {
        return _deprecated;
    }

    @Override
    public boolean isRequired() {
        return _required;
    }

    /**
     * The string form is only the name, so two fields with the same name print the same.
     */
    @Override
    public String toString() {
        return _name;
    }


    /**
     * B is the concrete builder's own class; the fields are visible to subclasses so their build
     * methods can pass them straight to constructors. Both flags start false and only asDeprecated
     * and asRequired turn them on; nothing here turns them off again.
     */
    protected static abstract class Builder<B extends Builder<B>> {
        protected String _name;
        Visibility _getterVisibility;
        Visibility _setterVisibility;
        String _description;
        String _columnName;
        boolean _deprecated;
        boolean _required;

        protected Builder(Class<B> builderClass) {
            // The cast checks at construction that this builder is really an instance of the class
            // passed in, so a subclass that passes the wrong class fails here with
            // ClassCastException instead of self() later handing back an object of an unexpected
            // type.
            builderClass.cast(this);
        }

        @SuppressWarnings("unchecked")
        B self() {
            return (B) this;
        }

        B withName(String name) {
            _name = name;
            return self();
        }

        B withGetterScriptability(Visibility visibility) {
            _getterVisibility = visibility;
            return self();
        }

        B withSetterScriptability(Visibility visibility) {
            _setterVisibility = visibility;
            return self();
        }

        B withDescription(String description) {
            _description = description;
            return self();
        }

        B withColumnName(String columnName) {
            _columnName = columnName;
            return self();
        }

        B asDeprecated() {
            _deprecated = true;
            return self();
        }

        B asRequired() {
            _required = true;
            return self();
        }
    }
}
