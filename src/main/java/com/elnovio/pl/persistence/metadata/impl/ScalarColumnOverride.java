/*
 * Overrides a scalar column definition. The type, default and supportsLinguisticSearch settings
 * are stored as raw string attributes under their own keys. The localization and column parameters
 * are held as plain fields. The boolean setting is parsed on demand through
 * OptionalBooleanAttributeValue.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScalarColumnOverride extends ColumnOverride {
    @NotNull
    @Override
    public Class< ? extends FieldDataImpl > getOverrideFieldClass()
    {
        return ScalarColumnDataImpl.class;
    }

    @NotNull
    @Override
    public String getOverrideElementName()
    {
        return "column-override";
    }

    public void setDataTypeName( @Nullable String value )
    {
        // The attribute key is "type", not "dataTypeName", so reads must use the same key.
        setAttribute( "type", value );
    }

    @Nullable
    public String getDataTypeName()
    {
        return getAttributeValue( "type" );
    }

    public void setDefaultValue( @Nullable String value )
    {
        // The default value is stored under the "default" key.
        setAttribute( "default", value );
    }

    public String getDefaultValue()
    {
        return getAttributeValue( "default" );
    }

    public void setSupportsLinguisticSearchAttributeValue( @Nullable String value )
    {
        setAttribute( "supportsLinguisticSearch", value );
    }

    public boolean supportsLinguisticSearch() {
        // Throws NoSuchElementException when the attribute is unset or blank, so check
        // getSupportsLinguisticSearch().isPresent() first.
        return getSupportsLinguisticSearch().get();
    }

    @NotNull
    public OptionalBooleanAttributeValue getSupportsLinguisticSearch()
    {
        // Parsed on every call, so a later setSupportsLinguisticSearchAttributeValue takes effect
        // immediately.
        return OptionalBooleanAttributeValue.valueOf( getAttributeValue( "supportsLinguisticSearch" ) );
    }

    public void setLocalization(@NotNull LocalizationDataImpl localization) {
        // Kept as a field rather than as an attribute, unlike the string settings above.
        _localization = localization;
    }

    @Nullable
    public LocalizationDataImpl getLocalization() {
        return _localization;
    }

    public void addColumnParameter(@NotNull ColumnParameterData columnParameter) {
        _columnParameters.add(columnParameter);
    }

    @NotNull
    public List<ColumnParameterData> getColumnParameters() {
        return _columnParameters;
    }

    @Nullable
    private LocalizationDataImpl _localization = null;
    /**
     * Starts empty and only grows through addColumnParameter; getColumnParameters returns this
     * same list.
     */
    private final List<ColumnParameterData> _columnParameters = new ArrayList<ColumnParameterData>();
}
