package com.elnovio.pl.system.email.config;

/**
 * The kinds of recipient of an email, written as the type attribute of a recipient element.
 */
public enum Recipienttype {
  TO,
  CC,
  BCC
}
