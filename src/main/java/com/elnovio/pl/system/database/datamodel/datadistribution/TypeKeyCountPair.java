/*
 * Serializable, immutable pairing of a code string with a number of rows, both fixed by the
 * constructor.
 */
package com.elnovio.pl.system.database.datamodel.datadistribution;

import java.io.Serializable;

public class TypeKeyCountPair implements Serializable {
  private static final long serialVersionUID = 0L;

  private int _numRows;
  private String _code;

  public TypeKeyCountPair(int numRows, String code) {
    _numRows = numRows;
    _code = code;
  }

  public int getNumRows() {
    return _numRows;
  }

  public String getCode() {
    return _code;
  }

}
