/*
 * Holds one code of a typelist: its code, name, description, optional identifier code and the
 * retired and customer-extension flags, all fixed at construction. Instances come only from the
 * nested Builder, whose setters overwrite earlier values and whose as... methods can only set a
 * flag to true. TypelistImpl.Builder orders codes by getCode, so the code string is what
 * distinguishes one code from another inside a typelist.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.TypeCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TypeCodeImpl implements TypeCode {
    private final String _code;
    private final String _name;
    private final String _desc;
    private final String _identifierCode;
    private final boolean _retired;
    private final boolean _customerExtension;

    private TypeCodeImpl(String code, String name, String desc, String identifierCode, boolean retired, boolean customerExtension) {
        _code = code;
        _name = name;
        _desc = desc;
        _identifierCode = identifierCode;
        _retired = retired;
        _customerExtension = customerExtension;
    }

    @Override
    public String getCode() {
        return _code;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getDesc() {
        return _desc;
    }

    @Override
    public String getIdentifierCode() {
        return _identifierCode;
    }

    @Override
    public boolean isRetired() {
        return _retired;
    }

    @Override
    public boolean isCustomerExtension() {
        return _customerExtension;
    }

    /**
     * build() reads the current values on each call, so one builder can produce several codes that
     * share settings made before each call.
     */
    static final class Builder {
        private String _code;
        private String _name;
        private String _desc;
        private String _identifierCode;
        private boolean _retired;
        private boolean _customerExtension;

        @NotNull
        Builder withCode(@NotNull String code) {
            _code = code;
            return this;
        }

        @NotNull
        Builder withName(@NotNull String name) {
            _name = name;
            return this;
        }

        @NotNull
        Builder withDesc(@NotNull String desc) {
            _desc = desc;
            return this;
        }

        @NotNull
        Builder withIdentifierCode(@Nullable String identifierCode) {
            _identifierCode = identifierCode;
            return this;
        }

        @NotNull
        Builder asRetired() {
            _retired = true;
            return this;
        }

        @NotNull
        Builder asCustomerExtension() {
            _customerExtension = true;
            return this;
        }

        @NotNull
        TypeCodeImpl build() {
            // The @NotNull marks are annotations only; an unset code, name or description reaches
            // the constructor as null.
            return new TypeCodeImpl(_code, _name, _desc, _identifierCode, _retired, _customerExtension);
        }
    }
}
