package com.elnovio.commons.util;

/**
 * Something with a name.
 */
public interface Nameable {
  String getName();
}
