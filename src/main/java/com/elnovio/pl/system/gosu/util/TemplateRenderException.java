package com.elnovio.pl.system.gosu.util;

/**
 * Thrown when a template cannot be rendered.
 */
public class TemplateRenderException extends RuntimeException {

  public TemplateRenderException(Throwable cause, String message) {
    super(message, cause);
  }
}
