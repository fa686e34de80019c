/*
 * Distinguishes getter from setter property accessor methods.
 */
package com.elnovio.pl.classanalyzer.api;

public enum PropertyMethodType {
  GETTER,
  SETTER
}
