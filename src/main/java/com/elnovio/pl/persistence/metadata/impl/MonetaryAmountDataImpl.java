/*
 * Holds the settings of one monetary amount field. The amount and currency sub-field names are
 * filled in lazily from the field name, while every other property is a plain stored value that
 * defaults to false, null or 0. The owning delegate is attached afterwards through setDelegate and
 * exposed only through the DelegateData interface. makeCopy and the private copy constructor let
 * callers duplicate the whole definition, including any sub-field names already derived.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.MonetaryAmountData;

import org.jetbrains.annotations.NotNull;

public class MonetaryAmountDataImpl extends FieldDataImpl implements MonetaryAmountData, DelegateContainedField, WritableEventGenerating, WritableSoapNullable {

  /*======================================================================
   * FIELDS
   *====================================================================*/
  private String _amountFieldName;
  /**
   * If the amount and currency field names are left null, they are derived from the field name
   * when first read.
   */
  private String _currencyFieldName;
  private boolean _nullable;
  /**
   * Stored as the implementation type but handed out as DelegateData. It stays null until
   * setDelegate is called.
   */
  private DelegateDataImpl _delegateData;

  private boolean _loadable;
  private String _amountColumnName;
  private MonetaryAmountRange _amountRange;
  private String _currencyColumnName;
  private boolean _exportable;
  private boolean _ignoreForEvents;
  private boolean _overwrittenInStagingTable;
  /**
   * Boxed so that an unset value is null. The getters below still report that case as 0.
   */
  private Integer _precision;
  private boolean _scaleable;
  private Integer _scale;
  private boolean _scaleToCurrency;
  private boolean _soapNullOk;


  /*======================================================================
   * CONSTRUCTORS
   *====================================================================*/
  public MonetaryAmountDataImpl() {
  }

  /*======================================================================
   * METHODS
   *====================================================================*/
  @Override
  protected FieldDataImpl makeCopy() {
    // Uses the private copy constructor, so every field declared here is carried over.
    return new MonetaryAmountDataImpl(this);
  }

  @NotNull
  @Override
  public String getFieldElementName() {
    // The same element name for every instance, whatever the field itself is called.
    return "monetaryamount";
  }

  @Override
  public boolean isNullable() {
    // False unless setNullable(true) has been called.
    return _nullable;
  }

  @Override
  public void setNullable(boolean nullable) {
    _nullable = nullable;
  }

  @Override
  public DelegateData getDelegate() {
    return _delegateData;
  }

  @Override
  public void setDelegate(DelegateDataImpl delegateData) {
    _delegateData = delegateData;
  }

  @Override
  public String getAmountFieldName() {
    // Because the check is on null, passing null to the setter re-enables derivation, and the next
    // read uses whatever the field is named at that moment.
    if (_amountFieldName == null) {
      // The default is computed once and cached. For a field named "Cost" it gives "Cost_amt".
      // Renaming the field afterwards does not change it.
      _amountFieldName = getName() + "_amt";
    }
    return _amountFieldName;
  }

  /**
   * An explicit name overrides derivation entirely. For example, setting "Total" makes the getter
   * return "Total" even for a field named "Cost".
   */
  public void setAmountFieldName(String amountFieldName) {
    _amountFieldName = amountFieldName;
  }

  @Override
  public String getCurrencyFieldName() {
    if (_currencyFieldName == null) {
      // Cached like the amount name, so "Cost" gives "Cost_cur".
      _currencyFieldName = getName() + "_cur";
    }
    return _currencyFieldName;
  }

  /**
   * The same rules as setAmountFieldName apply: a non-null value wins, and null falls back to
   * "<name>_cur" on the next read.
   */
  public void setCurrencyFieldName(String currencyFieldName) {
    _currencyFieldName = currencyFieldName;
  }

  @Override
  public boolean isLoadable() {
    return _loadable;
  }

  public void setLoadable(boolean loadable) {
    _loadable = loadable;
  }

  @Override
  public void setIgnoreForEvents(boolean ignoreForEvents) {
    _ignoreForEvents = ignoreForEvents;
  }

  @Override
  public boolean isIgnoreForEvents() {
    return _ignoreForEvents;
  }

  public String getAmountColumnName() {
    return _amountColumnName;
  }

  public void setAmountColumnName(String amountColumnName) {
    _amountColumnName = amountColumnName;
  }

  public MonetaryAmountRange getAmountRange() {
    return _amountRange;
  }

  public void setAmountRange(MonetaryAmountRange amountRange) {
    _amountRange = amountRange;
  }

  public String getCurrencyColumnName() {
    return _currencyColumnName;
  }

  public void setCurrencyColumnName(String currencyColumnName) {
    _currencyColumnName = currencyColumnName;
  }

  public boolean exportable() {
    return _exportable;
  }

  public void setExportable(boolean exportable) {
    _exportable = exportable;
  }

  public boolean overwrittenInStagingTable() {
    return _overwrittenInStagingTable;
  }

  public void setOverwrittenInStagingTable(boolean overwrittenInStagingTable) {
    _overwrittenInStagingTable = overwrittenInStagingTable;
  }

  public int getPrecision() {
    // An unset precision and an explicit 0 both read as 0, so callers cannot tell them apart.
    return _precision == null ? 0 : _precision;
  }

  /**
   * The int is autoboxed, so once it has been set, precision can never return to the unset null
   * state.
   */
  public void setPrecision(int precision) {
    _precision = precision;
  }

  public boolean scaleable() {
    return _scaleable;
  }

  public void setScaleable(boolean scaleable) {
    _scaleable = scaleable;
  }

  public int getScale() {
    // The same defaulting as getPrecision applies: null reads as 0.
    return _scale == null ? 0 : _scale;
  }

  public void setScale(int scale) {
    _scale = scale;
  }

  public boolean scaleToCurrency() {
    return _scaleToCurrency;
  }

  public void setScaleToCurrency(boolean scaleToCurrency) {
    _scaleToCurrency = scaleToCurrency;
  }

  @Override
  public boolean soapNullOk() {
    return _soapNullOk;
  }

  @Override
  public void setSoapNullOk(boolean soapNullOk) {
    _soapNullOk = soapNullOk;
  }

  private MonetaryAmountDataImpl(MonetaryAmountDataImpl basis) {
    // This is a shallow copy. The delegate is shared with the basis, not duplicated. Any cached
    // derived field names are copied as they are, not recomputed from the copy's name.
    super(basis);

    // Only names already read or set on the basis are carried over. If the basis never read them,
    // they stay null here and are derived from the copy's own name on first read.
    _amountFieldName = basis._amountFieldName;
    _currencyFieldName = basis._currencyFieldName;
    _nullable = basis._nullable;
    _delegateData = basis._delegateData;
    _loadable = basis._loadable;
    _amountColumnName = basis._amountColumnName;
    _amountRange = basis._amountRange;
    _currencyColumnName = basis._currencyColumnName;
    _exportable = basis._exportable;
    _ignoreForEvents = basis._ignoreForEvents;
    _overwrittenInStagingTable = basis._overwrittenInStagingTable;
    _precision = basis._precision;
    _scaleable = basis._scaleable;
    _scale = basis._scale;
    _scaleToCurrency = basis._scaleToCurrency;
    _soapNullOk = basis._soapNullOk;
  }


}
