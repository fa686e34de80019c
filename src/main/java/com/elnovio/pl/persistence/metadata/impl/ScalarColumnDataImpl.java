/*
 * Describes a scalar column field: its data type name, default value, auto-increment text,
 * delegate, localization, a list of column parameters and several boolean flags. The copy
 * constructor and makeCopy let the base class clone a column with all of these carried over. Only
 * the parameter list is copied into a new list. Accessors store and return values without checks.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.ScalarColumnData;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 
 * ColumnData implementation
 */
public class ScalarColumnDataImpl extends EntityColumnDataImpl implements ScalarColumnData, DelegateContainedField, WritableEventGenerating, WritableOverwritableInStagingTable, WritableExportable, WritableSoapNullable
{
  /**
   * copy ctor
   * @param basis original ColumnData
   */
  public ScalarColumnDataImpl( ScalarColumnDataImpl basis )
  {
    // The base constructor copies the inherited column state before the scalar fields are copied
    // below.
    super( basis );
    _dataTypeName = basis._dataTypeName;
    _ignoreForEvents = basis._ignoreForEvents;
    _supportsLinguisticSearch = basis._supportsLinguisticSearch;
    // The delegate and localization are shared by reference with the basis.
    _delegateData = basis._delegateData;
    _loadable = basis._loadable;
    _allowInitialValueForUpgrade = basis._allowInitialValueForUpgrade;
    _autoIncrement = basis._autoIncrement;
    _defaultValue = basis._defaultValue;
    _exportable = basis._exportable;
    _overwrittenInStagingTable = basis._overwrittenInStagingTable;
    _scalable = basis._scalable;
    _soapNullOk = basis._soapNullOk;
    _localization = basis._localization;
    // A new list is made, so adding parameters to the copy does not change the basis; the
    // parameter objects themselves are still shared.
    _columnParameters = new ArrayList<>(basis._columnParameters);
  }

  /**
   * ctor
   */
  public ScalarColumnDataImpl()
  {
    // Starts with an empty list so the @NotNull contract on getColumnParameters holds before any
    // parameter is added.
    _columnParameters = new ArrayList<>();
  }

  @Override
  protected ScalarColumnDataImpl makeCopy()
  {
    // Used by the base class to clone this column with every scalar attribute carried over by the
    // copy constructor.
    return new ScalarColumnDataImpl( this );
  }

  @NotNull
  @Override
  public String getFieldElementName()
  {
    return "column";
  }

  /**
   * attribute accessor
   * @param dataTypeName name of the data type
   */
  public void setDataTypeName( String dataTypeName )
  {
    _dataTypeName = dataTypeName;
  }

  @Override
  public String getDataTypeName()
  {
    return _dataTypeName;
  }

  public void setDefaultValue( String value )
  {
    _defaultValue = value;
  }

  public String getDefaultValue()
  {
    return _defaultValue;
  }

  @Override
  public boolean isIgnoreForEvents()
  {
    return _ignoreForEvents;
  }

  @Override
  public void setIgnoreForEvents( boolean ignoreForEvents )
  {
    _ignoreForEvents = ignoreForEvents;
  }

  public boolean supportsLinguisticSearch()
  {
    return _supportsLinguisticSearch;
  }

  public void setSupportsLinguisticSearch( boolean supportsLinguisticSearch )
  {
    _supportsLinguisticSearch = supportsLinguisticSearch;
  }

  @Override
  public DelegateData getDelegate()
  {
    // Returns the stored implementation under its interface type; it is null until setDelegate
    // runs.
    return _delegateData;
  }

  @Override
  public void setDelegate( DelegateDataImpl delegateData )
  {
    _delegateData = delegateData;
  }

  @Override
  public boolean isLoadable() {
    return _loadable;
  }

  public void setLoadable( boolean loadable ) {
    _loadable = loadable;
  }

  public boolean isAllowInitialValueForUpgrade() {
    return _allowInitialValueForUpgrade;
  }

  public void setAllowInitialValueForUpgrade( boolean allowInitialValueForUpgrade ) {
    _allowInitialValueForUpgrade = allowInitialValueForUpgrade;
  }

  public String getAutoIncrement() {
    return _autoIncrement;
  }

  public void setAutoIncrement(String autoIncrement) {
    _autoIncrement = autoIncrement;
  }

  @Override
  public boolean isExportable() {
    return _exportable;
  }

  @Override
  public void setExportable(boolean exportable) {
    _exportable = exportable;
  }

  @Override
  public boolean overwrittenInStagingTable() {
    return _overwrittenInStagingTable;
  }

  @Override
  public void setOverwrittenInStagingTable(boolean overwrittenInStagingTable) {
    _overwrittenInStagingTable = overwrittenInStagingTable;
  }

  public boolean isScalable() {
    return _scalable;
  }

  public void setScalable(boolean scalable) {
    _scalable = scalable;
  }

  @Override
  public boolean soapNullOk() {
    return _soapNullOk;
  }

  @Override
  public void setSoapNullOk(boolean soapNullOk) {
    _soapNullOk = soapNullOk;
  }

  public void setLocalization(LocalizationDataImpl localization) {
    _localization = localization;
  }

  public LocalizationDataImpl getLocalization() {
    return _localization;
  }

  @NotNull
  public List<ColumnParameterData> getColumnParameters() {
    // Returns the live list, so changes a caller makes show up in this column.
    return _columnParameters;
  }

  public void addColumnParameter(@NotNull ColumnParameterData columnParameter) {
    _columnParameters.add(columnParameter);
  }

  private String _dataTypeName;
  private DelegateDataImpl _delegateData;
  private boolean _allowInitialValueForUpgrade;
  private String _autoIncrement;
  private String _defaultValue;
  private boolean _exportable;
  private boolean _ignoreForEvents;
  private boolean _loadable;
  private boolean _overwrittenInStagingTable;
  private boolean _scalable;
  private boolean _soapNullOk;
  private boolean _supportsLinguisticSearch;
  private LocalizationDataImpl _localization;
  @NotNull
  private List<ColumnParameterData> _columnParameters;
}
