/*
 * Bnd analyzer that reports any error caused by an EOFException, flagged as a potentially empty
 * Gosu class file, as warnings instead; all other errors pass through unchanged.
 */
package com.elnovio.pl.m12n.osgi;

import aQute.bnd.osgi.Analyzer;
import aQute.service.reporter.Reporter;

import java.io.EOFException;

public class IgnoreEmptyAnalyzer extends Analyzer {
  @Override
  public Reporter.SetLocation error(String string, Throwable t, Object... args) {
    if (t instanceof EOFException) {
      super.warning("Potentially empty Gosu .class file found: ", args);
      return warning(string, t, args);
    } else {
      return super.error(string, t, args);
    }
  }
}
