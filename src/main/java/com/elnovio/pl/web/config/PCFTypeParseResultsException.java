package com.elnovio.pl.web.config;

import com.elnovio.pl.web.config.metadata.PCFParseException;
import com.elnovio.pl.web.config.metadata.PCFParseWarning;

import java.util.ArrayList;
import java.util.List;

/**
 * The warnings and errors of one definition compile of a PCF type, kept by the type and read by
 * verification. The message names the type and counts both.
 */
public class PCFTypeParseResultsException extends Exception {
  private final List<PCFParseWarning> _parseWarnings;
  private final List<PCFParseException> _parseExceptions;

  public PCFTypeParseResultsException(String typeName, List<PCFParseWarning> parseWarnings, List<PCFParseException> parseExceptions) {
    super(typeName + ": " + parseExceptions.size() + " error(s), " + parseWarnings.size() + " warning(s)");
    _parseWarnings = new ArrayList<PCFParseWarning>(parseWarnings);
    _parseExceptions = new ArrayList<PCFParseException>(parseExceptions);
  }

  public List<PCFParseWarning> getParseWarnings() {
    return _parseWarnings;
  }

  public List<PCFParseException> getParseExceptions() {
    return _parseExceptions;
  }
}
