/*
 * Holds a typelist's name, its codes, a subtype flag, its filter names, the metadata it was built
 * from and its extensions. The nested Builder collects codes and filters into sorted set builders
 * as they arrive and build() freezes them, so getCodes returns codes ordered by their code string
 * and getFilters returns filters in natural string order. The name, flag, basis metadata and
 * extensions are passed through as set.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Ordering;
import com.elnovio.pl.metadata.codegen.metadata.TypeCode;
import com.elnovio.pl.metadata.codegen.metadata.Typelist;
import com.elnovio.pl.persistence.metadata.MetadataObject;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;

import java.util.Collection;
import java.util.SortedSet;

import org.jetbrains.annotations.NotNull;

class TypelistImpl implements Typelist {
    private final String _name;
    private final SortedSet<TypeCode> _codes;
    private final boolean _subtype;
    private final SortedSet<String> _filters;
    private final MetadataObject _basisMetadata;
    private final Collection<TypelistExtensionDataImpl> _extensions;

    private TypelistImpl(String name, SortedSet<TypeCode> codes, boolean subtype, SortedSet<String> filters, MetadataObject basisMetadata, Collection<TypelistExtensionDataImpl> extensions) {
        _name = name;
        _codes = codes;
        _subtype = subtype;
        _filters = filters;
        _basisMetadata = basisMetadata;
        _extensions = extensions;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public SortedSet<TypeCode> getCodes() {
        return _codes;
    }

    @Override
    public boolean isSubtype() {
        return _subtype;
    }

    @Override
    public SortedSet<String> getFilters() {
        return _filters;
    }

    @Override
    public MetadataObject getBasisMetadata() {
        return _basisMetadata;
    }

    @Override
    public Collection<TypelistExtensionDataImpl> getExtensions() {
        return _extensions;
    }

    static final class Builder {
        /**
         * Codes are compared only by getCode, so a later code whose code string is already present
         * counts as a duplicate and is dropped even if its name or description differs;
         * ImmutableSortedSet keeps the first one added. For example adding codes b, a, then a
         * second a yields [a, b] holding the first a.
         */
        private final ImmutableSortedSet.Builder<TypeCode> _codes = ImmutableSortedSet.orderedBy(Ordering.natural().onResultOf(TypeCode::getCode));
        /**
         * Repeated filter names collapse to one, and filters come out in natural string order.
         */
        private final ImmutableSortedSet.Builder<String> _filters = ImmutableSortedSet.naturalOrder();
        private String _name;
        private boolean _subtype;
        private MetadataObject _basisMetadata;
        private Collection<TypelistExtensionDataImpl> _extensions;

        @NotNull
        Builder withName(@NotNull String name) {
            _name = name;
            return this;
        }

        @NotNull
        Builder withCode(@NotNull TypeCode code) {
            _codes.add(code);
            return this;
        }

        @NotNull
        Builder asSubtype() {
            _subtype = true;
            return this;
        }

        @NotNull
        Builder withTypefilter(@NotNull String filter) {
            _filters.add(filter);
            return this;
        }

        @NotNull
        Builder withBasisMetadata(@NotNull MetadataObject basisMetadata) {
            _basisMetadata = basisMetadata;
            return this;
        }

        @NotNull
        Builder withExtensions(@NotNull Collection<TypelistExtensionDataImpl> extensions) {
            _extensions = extensions;
            return this;
        }

        @NotNull
        TypelistImpl build() {
            // Sorting and duplicate removal happen here when the sets are frozen; a code whose
            // getCode returns null makes the natural ordering throw NullPointerException at this
            // point. The extensions collection is passed on as given.
            return new TypelistImpl(_name, _codes.build(), _subtype, _filters.build(), _basisMetadata, _extensions);
        }
    }
}
