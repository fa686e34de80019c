/*
 * Accumulates SQL text and its bind values side by side. The append methods grow the text and
 * return this for chaining, while appendData and appendAllData add values in the order their
 * placeholders are written. Appending another builder copies both its text and its values, keeping
 * that pairing intact.
 */
package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query2.SQLStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class SQLStringBuilderImpl implements SQLStringBuilder {
  private StringBuilder _sqlText = new StringBuilder();
  private List<ADTValuePair> _dataValues = new ArrayList<ADTValuePair>();

  @Override
  public void appendData(ADTValuePair dataValue) {
    _dataValues.add(dataValue);
  }

  @Override
  public void appendAllData(List<? extends ADTValuePair> dataValues) {
    _dataValues.addAll(dataValues);
  }

  @Override
  public SQLStringBuilder append(final CharSequence csq) {
    _sqlText.append(csq);
    return this;
  }

  @Override
  public SQLStringBuilder append(final CharSequence csq,
                                 final int start,
                                 final int end) {
    _sqlText.append(csq, start, end);
    return this;
  }

  @Override
  public SQLStringBuilder append(final char c) {
    _sqlText.append(c);
    return this;
  }

  @Override
  public SQLStringBuilder append(final SQLStringBuilder sqlStringBuilder) {
    append(sqlStringBuilder.getSQLText());
    appendAllData(sqlStringBuilder.getDataValues());
    return this;
  }

  /**
   * @return Returns true if this object has no sql text
   */
  @Override
  public boolean isEmpty() {
    // Only the text is checked, so a builder holding values but no text still counts as empty.
    return _sqlText.length() == 0;
  }

  @Override
  public StringBuilder getSQLText() {
    // The live buffer is returned rather than a copy, so caller edits change this builder's text.
    return _sqlText;
  }

  @Override
  public List<ADTValuePair> getDataValues() {
    // Likewise the live list is returned, and changes to it alter the bound values.
    return _dataValues;
  }
}
