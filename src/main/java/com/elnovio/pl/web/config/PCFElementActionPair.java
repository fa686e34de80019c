package com.elnovio.pl.web.config;

/**
 * One entry of the PCF element call stack: the element and the action it was performing.
 */
public class PCFElementActionPair {
  private final PCFElement _pcfElement;
  private final String _action;

  public PCFElementActionPair(PCFElement pcfElement, String action) {
    _pcfElement = pcfElement;
    _action = action;
  }

  public PCFElement getPcfElement() {
    return _pcfElement;
  }

  public String getAction() {
    return _action;
  }
}
