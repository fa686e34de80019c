/*
 * Holds an SQL expression supplied by a subclass together with its parameters, which are stored as
 * datatype/value pairs in the order they were added; getSQLHolder packs the text and parameters
 * together.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;

import gw.datatype.IDataType;

import java.util.ArrayList;
import java.util.List;

public abstract class SQLColumnExpression {
  private List _parameters = new ArrayList();

  public abstract String getSQLExpression();

  /**
   * Returns the field's own list, so callers share it with later addParameter calls.
   */
  public List getParameters() {
    return _parameters;
  }

  public void addParameter(IDataType dataType, Object value) {
    _parameters.add(new ADTValuePair(dataType, value));
  }

  public SQLDataHolder getSQLHolder() {
    return new SQLDataHolder(new StringBuilder(getSQLExpression()), getParameters());
  }
}
