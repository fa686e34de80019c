package com.elnovio.pl.system.service.parser.elements.elements;

/**
 * Horizontal alignment of a table cell. toString gives the value of the HTML align attribute.
 */
public enum Alignment {
  LEFT("left"),
  CENTER("center"),
  RIGHT("right");

  private final String _value;

  Alignment(String value) {
    _value = value;
  }

  @Override
  public String toString() {
    return _value;
  }
}
