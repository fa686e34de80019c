/*
 * Field metadata for a link to another entity: the common values from FieldImplBase plus the
 * target entity's name. Its Builder passes its own class to the base builder so inherited setters
 * return LinkImpl.Builder, and build() copies every collected value into a new LinkImpl.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.Link;
import com.elnovio.pl.metadata.codegen.metadata.Visibility;

import org.jetbrains.annotations.NotNull;

class LinkImpl extends FieldImplBase implements Link {
    private final String _targetEntity;

    private LinkImpl(String name, Visibility getterVisibility, Visibility setterVisibility, String description, String columnName, boolean deprecated, boolean required, String targetEntity) {
        super(name, getterVisibility, setterVisibility, description, columnName, deprecated, required);
        _targetEntity = targetEntity;
    }

    @Override
    public String getTargetEntity() {
        return _targetEntity;
    }

    static final class Builder extends FieldImplBase.Builder<Builder> {
        private String _targetEntity;

        Builder() {
            super(Builder.class);
        }

        @NotNull
        Builder withTargetEntity(@NotNull String targetEntity) {
            _targetEntity = targetEntity;
            return this;
        }

        @NotNull
        LinkImpl build() {
            // Nothing is validated here; a target entity that was never set becomes null, as do
            // other unset values, and unset flags stay false.
            return new LinkImpl(_name, _getterVisibility, _setterVisibility, _description, _columnName, _deprecated, _required, _targetEntity);
        }
    }
}
