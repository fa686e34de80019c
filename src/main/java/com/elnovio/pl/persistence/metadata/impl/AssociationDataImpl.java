/*
 * Common state for association data: getter and setter flags, a value field name, and optional
 * constant, typelist and subtype maps. Every field starts as null or false and is a plain get/set
 * pair, with no checks or links between fields.
 */
package com.elnovio.pl.persistence.metadata.impl;

public abstract class AssociationDataImpl extends WritableMetadataObject {

  private boolean _hasGetter;
  private boolean _hasSetter;

  private String _valueField;

  /**
   * The three maps are independent; setting one does not clear or replace the others.
   */
  private ConstantMapDataImpl _constantMap;
  private TypelistMapDataImpl _typelistMap;
  private SubtypeMapDataImpl _subtypeMap;

  public boolean hasGetter() {
    return _hasGetter;
  }

  public void setHasGetter(boolean hasGetter) {
    this._hasGetter = hasGetter;
  }

  public boolean hasSetter() {
    return _hasSetter;
  }

  public void setHasSetter(boolean hasSetter) {
    this._hasSetter = hasSetter;
  }

  public String getValueField() {
    return _valueField;
  }

  public void setValueField(String valueField) {
    this._valueField = valueField;
  }

  public ConstantMapDataImpl getConstantMap() {
    return _constantMap;
  }

  public void setConstantMap(ConstantMapDataImpl constantMap) {
    this._constantMap = constantMap;
  }

  public void setTypelistMap(TypelistMapDataImpl typelistMap) {
    _typelistMap = typelistMap;
  }

  public TypelistMapDataImpl getTypelistMap() {
    return _typelistMap;
  }

  public void setSubtypeMap(SubtypeMapDataImpl subtypeMap) {
    _subtypeMap = subtypeMap;
  }

  public SubtypeMapDataImpl getSubtypeMap() {
    return _subtypeMap;
  }
}
