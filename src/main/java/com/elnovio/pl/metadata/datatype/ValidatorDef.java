/*
 * Holds the settings of one validator definition, set through string setters and read back through
 * getters. The four type and level setters turn their text into enum constants, ignoring case.
 * When the validation or presentation type is GOSU, the class named in value or format is built by
 * reflection, once per thread, through thread-local holders returned by getGosuValidator and
 * getGosuPresentator; otherwise those getters return null. Because building waits until first use,
 * setValue and setFormat must run before any thread first reads a holder.
 */
package com.elnovio.pl.metadata.datatype;

import gw.api.validation.IFieldValidator;
import gw.api.validation.IPresentationHandler;
import gw.api.validation.PresentationLevel;
import gw.api.validation.PresentationType;
import gw.api.validation.ValidationLevel;
import gw.api.validation.ValidationType;
import gw.lang.reflect.ReflectUtil;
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
  private ValidationType _validationType;
  private ValidationLevel _validationLevel;
  private PresentationType _presentationType;
  private PresentationLevel _presentationLevel;

  /**
   * Each thread builds its own validator on its first get(), by constructing the class named in
   * _value; transient keeps the holder out of Java serialization.
   */
  private final transient ThreadLocal<IFieldValidator> _gosuFieldValidator = new ThreadLocal<IFieldValidator>() {
    protected IFieldValidator initialValue() {
      return (IFieldValidator)ReflectUtil.construct(_value);
    }
  };

  /**
   * Works the same way for _format, giving each thread its own presentation handler.
   */
  private final transient ThreadLocal<IPresentationHandler> _gosuPresentationHandler = new ThreadLocal<IPresentationHandler>() {
    protected IPresentationHandler initialValue() {
      return (IPresentationHandler)ReflectUtil.construct(_format);
    }
  };


  /**
   * Validation defaults to strict REGEX; presentation type and level stay null, so
   * getGosuPresentator returns null until setFormatType("gosu") is called.
   */
  public ValidatorDef() {
    _validationType = ValidationType.REGEX;
    _validationLevel = ValidationLevel.STRICT;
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

  public void setPlaceholderChar(String wildcardChar) { _placeholderChar = wildcardChar; }

  public void setFloor(String floor) {
    _floor = floor;
  }

  public void setCeiling(String ceiling) {
    _ceiling = ceiling;
  }

  public void setValidationType(String type) {
    // Upper-casing lets "gosu" match GOSU; an unknown name throws IllegalArgumentException, and a
    // null argument throws NullPointerException.
    _validationType = ValidationType.valueOf(type.toUpperCase());
  }

  public void setValidationLevel(String level) {
    _validationLevel = ValidationLevel.valueOf(level.toUpperCase());
  }

  public void setFormatType(String type) {
    _presentationType = PresentationType.valueOf(type.toUpperCase());
  }

  public void setFormatLevel(String level) {
    _presentationLevel = PresentationLevel.valueOf(level.toUpperCase());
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

  public String getPlaceholderChar() { return _placeholderChar; }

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

  public ValidationType getValidationType() {
    return _validationType;
  }

  public ValidationLevel getValidationLevel() {
    return _validationLevel;
  }

  public PresentationLevel getFormatLevel() {
    return _presentationLevel;
  }

  public PresentationType getFormatType() {
    return _presentationType;
  }

  public ThreadLocal<IFieldValidator> getGosuValidator() {
    // With the default REGEX type this returns null, so callers must check for null before calling
    // get().
    return _validationType == ValidationType.GOSU ? _gosuFieldValidator : null;
  }

  public ThreadLocal<IPresentationHandler> getGosuPresentator() {
    return _presentationType == PresentationType.GOSU ? _gosuPresentationHandler : null;
  }
}
