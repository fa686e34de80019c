/*
 * Contract for looking up a localized text by property key, filling in the given arguments.
 */
package com.elnovio.pl.pli18n.api;

public interface PropertiesBundle {
  String localize(String property, Object... arguments);
}
