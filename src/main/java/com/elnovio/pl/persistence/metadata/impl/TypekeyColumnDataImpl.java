package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.MetadataService;
import com.elnovio.pl.persistence.metadata.TypekeyColumnData;
import com.elnovio.pl.persistence.metadata.TypelistData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * MetadataObject for Typekey foreign key columns.
 */
public final class TypekeyColumnDataImpl extends EntityColumnDataImpl implements TypekeyColumnData, DelegateContainedField, WritableExportable, WritableSoapNullable, WritableOverwritableInStagingTable {
  private MetadataService _metadataService;
  private boolean _allowInitialValueForUpgrade;
  @Nullable private String _defaultValue;
  @Nullable private DelegateDataImpl _delegateData;
  private boolean _exportable;
  private boolean _loadable;
  private boolean _overwrittenInStagingTable;
  private boolean _soapNullOk;
  @Nullable private String _typefilterName;
  private String _typelistName;
  @NotNull private KeyfiltersDataImpl _keyFilters;

  /**
   * Key filters start as an empty holder, so getKeyfilters never returns null.
   */
  public TypekeyColumnDataImpl(@NotNull MetadataService metadataService) {
    _metadataService = metadataService;
    _keyFilters = new KeyfiltersDataImpl();
  }

  /**
   * Copies field values, but the delegate data and key filters are the same objects as the basis.
   * A change to either one is seen through both columns.
   */
  public TypekeyColumnDataImpl(@NotNull TypekeyColumnDataImpl basis) {
    super(basis);
    _metadataService = basis._metadataService;
    _allowInitialValueForUpgrade = basis._allowInitialValueForUpgrade;
    _defaultValue = basis._defaultValue;
    _delegateData = basis._delegateData;
    _exportable = basis._exportable;
    _loadable = basis._loadable;
    _overwrittenInStagingTable = basis._overwrittenInStagingTable;
    _soapNullOk = basis._soapNullOk;
    _typefilterName = basis._typefilterName;
    _typelistName = basis._typelistName;
    _keyFilters = basis._keyFilters;
  }
  @Override
  protected TypekeyColumnDataImpl makeCopy() {
    return new TypekeyColumnDataImpl(this);
  }

  public void setDefaultValue(@Nullable String value) {
    _defaultValue = value;
  }

  /**
   * This returns the 'code' attribute for the typecode default
   *
   * @return the 'code' attribute for the default typecode
   */
  @Nullable
  public String getDefaultValue() {
    return _defaultValue;
  }

  /**
   * This returns the DelegateData for the column.
   *
   * @return the DelegateData for this column. Null if none was declared.
   *
   */
  @Override
  @Nullable
  public DelegateData getDelegate() {
    return _delegateData;
  }

  /**
   * This is used to set the DelegateData.
   *
   * @param delegateData the DelegateData to set
   */
  @Override
  public void setDelegate(@NotNull DelegateDataImpl delegateData) {
    _delegateData = delegateData;
  }

  @Override
  public void setExportable(boolean exportable) {
    _exportable = exportable;
  }

  @Override
  public boolean isExportable() {
    return _exportable;
  }

  public void setLoadable(boolean value) {
    _loadable = value;
  }

  @Override
  public boolean isLoadable() {
    return _loadable;
  }

  @Nullable
  public String getTypefilterName() {
    return _typefilterName;
  }

  public void setTypefilterName(@Nullable String value) {
    _typefilterName = value;
  }

  /**
   * This is used to set the name of the Typelist the foreign key points into.
   *
   * @param value the name of the Typelist
   */
  public void setTypelistName(@NotNull String value) {
    // Must be set before getTypelist is used, because the typelist is resolved from this name.
    _typelistName = value;
  }

  /**
   * This returns the name of the Typelist the foreign key points into.
   *
   * @return the name of the Typelist the foreign key points into
   */
  @NotNull
  public String getTypelistName() {
    return _typelistName;
  }

  /**
   * This returns the Typelist the foreign key points into.
   *
   * @return the Typelist the foreign key points into
   */
  @Override
  public TypelistData getTypelist() {
    // Resolves through the metadata service on every call, so the result follows the current
    // registry rather than a cached object.
    return _metadataService.getTypelist(_typelistName);
  }

  /**
   * This returns whether soap null values are allowed.
   * What this means is that for SOAP API, null values are allowed to be sent into setters.
   *
   * @return true if soap null values are allowed
   */
  @Override
  public boolean soapNullOk() {
    return _soapNullOk;
  }

  /**
   * This is used to set whether soap null values are allowed.
   *
   * @param soapNullOk the soap nullable value
   */
  @Override
  public void setSoapNullOk(boolean soapNullOk) {
    _soapNullOk = soapNullOk;
  }

  public boolean isAllowInitialValueForUpgrade() {
    return _allowInitialValueForUpgrade;
  }

  public void setAllowInitialValueForUpgrade(boolean allowInitialValueForUpgrade) {
    _allowInitialValueForUpgrade = allowInitialValueForUpgrade;
  }

  @Override
  public boolean overwrittenInStagingTable() {
    return _overwrittenInStagingTable;
  }

  @Override
  public void setOverwrittenInStagingTable(boolean overwrittenInStagingTable) {
    _overwrittenInStagingTable = overwrittenInStagingTable;
  }

  /**
   * Replaces the holder outright. Copies made earlier keep the old one.
   */
  public void setKeyfilters(@NotNull KeyfiltersDataImpl keyFilters) {
    _keyFilters = keyFilters;
  }

  @NotNull
  public KeyfiltersDataImpl getKeyfilters() {
    return _keyFilters;
  }

}
