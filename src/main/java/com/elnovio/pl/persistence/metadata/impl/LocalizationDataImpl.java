/*
 * Localization metadata that behaves as a value: six independent settings, each with a plain
 * setter and getter. equals and hashCode are built from all six, so two instances with the same
 * settings compare equal.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Metadata implementation of a localization.
 */
public final class LocalizationDataImpl extends WritableMetadataObject {

  /*======================================================================
   * FIELDS
   *====================================================================*/
  
  private boolean _extractable;
  /**
   * All fields start as false or null, so two freshly built instances are equal. Every field feeds
   * hashCode, so changing one after an instance is stored in a HashSet, or used as a HashMap key,
   * leaves it filed under the old hash.
   */
  private String _localizationEntityName;
  private boolean _nullable;
  private boolean _overlapTable;
  private String _tableName;
  private boolean _unique;

  /*======================================================================
   * BASE METHODS
   *====================================================================*/
  @Override
  public boolean equals(@Nullable final Object other) {
    if (this == other) return true;
    // Because the class is final, this instanceof check cannot admit a subclass, which keeps
    // equals symmetric. State held in WritableMetadataObject is not compared.
    if (!(other instanceof LocalizationDataImpl)) return false;
    var otherLocalizationData = (LocalizationDataImpl) other;
  
    // Objects.equals counts two null strings as equal, so two instances with no table name match
    // when the other fields agree.
    return _extractable == otherLocalizationData._extractable && Objects.equals(_localizationEntityName, otherLocalizationData._localizationEntityName) && _nullable == otherLocalizationData._nullable && _overlapTable == otherLocalizationData._overlapTable && Objects.equals(_tableName, otherLocalizationData._tableName) && _unique == otherLocalizationData._unique;
  }
  
  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal instances get equal hash codes.
    return Objects.hash(_extractable, _localizationEntityName, _nullable, _overlapTable, _tableName, _unique);
  }

  /*======================================================================
   * METHODS
   *====================================================================*/
  
  public void setExtractable(boolean value) {
    _extractable = value;
  }
  
  public boolean extractable() {
    return _extractable;
  }
  
  public void setLocalizationEntityName(String value) {
    _localizationEntityName = value;
  }
  
  public String getLocalizationEntityName() {
    return _localizationEntityName;
  }
  
  public void setNullable(boolean value) {
    _nullable = value;
  }
  
  public boolean isNullable() {
    return _nullable;
  }
  
  public void setOverlapTable(boolean value) {
    _overlapTable = value;
  }

  public boolean isOverlapTable() {
    return _overlapTable;
  }

  public void setTableName(String value) {
    _tableName = value;
  }

  public String getTableName() {
    return _tableName;
  }

  public void setUnique(boolean value) {
    _unique = value;
  }

  public boolean isUnique() {
    return _unique;
  }
}
