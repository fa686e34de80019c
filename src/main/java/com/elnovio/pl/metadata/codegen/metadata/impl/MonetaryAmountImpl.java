/*
 * Field metadata for a monetary amount, carrying only the common values defined by FieldImplBase
 * and adding none of its own; its Builder relies on the inherited setters.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.MonetaryAmount;
import com.elnovio.pl.metadata.codegen.metadata.Visibility;

class MonetaryAmountImpl extends FieldImplBase implements MonetaryAmount {

    private MonetaryAmountImpl(String name, Visibility getterVisibility, Visibility setterVisibility, String description, String columnName, boolean deprecated, boolean required) {
        super(name, getterVisibility, setterVisibility, description, columnName, deprecated, required);
    }

    static final class Builder extends FieldImplBase.Builder<Builder> {
        Builder() {
            super(Builder.class);
        }

        /**
         * Passes the collected values unchanged, so unset ones become null and unset flags stay
         * false.
         */
        MonetaryAmountImpl build() {
            return new MonetaryAmountImpl(_name, _getterVisibility, _setterVisibility, _description, _columnName, _deprecated, _required);
        }
    }
}
