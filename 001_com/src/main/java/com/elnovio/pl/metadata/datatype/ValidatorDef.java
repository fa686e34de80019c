/*
 * Holds one field validator definition as an XML node: a name, a regular expression in value, a
 * description used as a language property key, an input mask with its placeholder character, floor
 * and ceiling bounds, and a format. All of these are strings set through setters.
 */
package com.elnovio.pl.metadata.datatype;

import gw.xml.parser2.BaseAbstractNode;

public class ValidatorDef extends BaseAbstractNode {
  private String _name;
  private String _value;
  private String _description;
  private String _inputmask;
  private String _placeholderChar;
  private String _floor;

  private String _ceiling;
  private String _format;

  /**
   * A shared instance whose fields are all null.
   */
  public static final ValidatorDef EMPTY_DEF = new ValidatorDef();

  public ValidatorDef() {
  }

  /**
   * Sets only name, floor and ceiling; value, description, input mask, placeholder and format stay
   * null.
   */
  public ValidatorDef(String name, String floor, String ceiling) {
    this._name = name;
    this._floor = floor;
    this._ceiling = ceiling;
  }

  public void setName(String name) {
    _name = name;
  }

  public void setValue(String value) {
    _value = value;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public void setInputmask(String inputmask) {
    _inputmask = inputmask;
  } 

  /**
   * The wildcardChar argument is stored as the placeholder character.
   */
  public void setPlaceholderChar(String wildcardChar) {
    _placeholderChar = wildcardChar;
  }

  public void setFloor(String floor) {
    this._floor = floor;
  }

  public void setCeiling(String ceiling) {
    this._ceiling = ceiling;
  }

  public String getName() {
    return _name;
  }

  public String getValue() {
    return _value;
  }

  public String getDescription() {
    return _description;
  }

  public String getInputmask() {
    return _inputmask;
  }

  public String getPlaceholderChar() {
    return _placeholderChar;
  }

  public String getFloor() {
    return _floor;
  }

  public String getCeiling() {
    return _ceiling;
  }

  public String getFormat() {
    return _format;
  }

  public void setFormat(String format) {
    _format = format;
  }
}
