/*
 * Source languages a class descriptor can report: Java or Gosu.
 */
package com.elnovio.pl.classanalyzer.api;

public enum Language {
  JAVA,
  GOSU
}
