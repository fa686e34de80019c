package com.elnovio.codegen.api;

/**
 * A failure while generating code, with the element it concerns when there is one.
 */
public class CGException extends Exception {
  private final Object _element;

  public CGException(Object element, String message, Throwable cause) {
    super(message, cause);
    _element = element;
  }

  public CGException(Object element, String message) {
    this(element, message, null);
  }

  public Object getElement() {
    return _element;
  }
}
