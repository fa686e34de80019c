package com.elnovio.pl.metadata.datatype;

import gw.xml.parser2.BaseAbstractNode;

/**
 * A DataTypeCustomization element of the field validators file: the length, scale, precision and
 * validator a named data type uses. Any setting not given is null.
 */
public class DataTypeCustomization extends BaseAbstractNode {
  private String _name;
  private Integer _length;
  private Integer _scale;
  private Integer _appscale;
  private Integer _precision;
  private String _validator;

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public Integer getLength() {
    return _length;
  }

  public void setLength(Integer length) {
    _length = length;
  }

  /**
   * The scale of the database column.
   */
  public Integer getScale() {
    return _scale;
  }

  public void setScale(Integer scale) {
    _scale = scale;
  }

  /**
   * The scale values are shown and entered with; it may not exceed the database scale.
   */
  public Integer getAppscale() {
    return _appscale;
  }

  public void setAppscale(Integer appscale) {
    _appscale = appscale;
  }

  public Integer getPrecision() {
    return _precision;
  }

  public void setPrecision(Integer precision) {
    _precision = precision;
  }

  /**
   * The name of the ValidatorDef the data type uses.
   */
  public String getValidator() {
    return _validator;
  }

  public void setValidator(String validator) {
    _validator = validator;
  }
}
