/*
 * Declares a builder that collects SQL text together with ADTValuePair data values, which are read
 * back through getSQLText and getDataValues.
 */
package com.elnovio.pl.system.database.query2;

import com.elnovio.pl.system.database.query.ADTValuePair;

import java.util.List;

public interface SQLStringBuilder extends Appendable {
  /**
   * These overrides narrow Appendable's return type so calls can be chained, and they drop its
   * IOException, so callers need no try block.
   */
  SQLStringBuilder append(CharSequence csq);

  SQLStringBuilder append(CharSequence csq, int start, int end);

  SQLStringBuilder append(char c);

  SQLStringBuilder append( final SQLStringBuilder builder );

  void appendData( final ADTValuePair value);

  void appendAllData(final List<? extends ADTValuePair> data);

  boolean isEmpty();

  StringBuilder getSQLText();

  List<ADTValuePair> getDataValues();
}
