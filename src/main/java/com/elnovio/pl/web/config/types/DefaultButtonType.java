package com.elnovio.pl.web.config.types;

/**
 * The wizard buttons a WizardButtons or WizardButton element can name as its type or default.
 */
public enum DefaultButtonType {
  PREV, NEXT, FINISH, CANCEL
}
