package com.elnovio.pl.web.action;

/**
 * Implemented by custom Java action listeners to report which kind of custom listener they are.
 */
public interface CustomActionListener {
  CustomActionListenerType getActionListenerType();
}
