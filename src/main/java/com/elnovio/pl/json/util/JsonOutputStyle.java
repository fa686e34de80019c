/*
 * Declares an enum of two output style constants, with no fields or behavior.
 */
package com.elnovio.pl.json.util;

public enum JsonOutputStyle {

  default_style,

  studio_style,
}
