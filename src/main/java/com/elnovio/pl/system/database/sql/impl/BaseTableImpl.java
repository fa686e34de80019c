package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.BaseTable;

/*
 * A class representing a Table which can occur in the FROM-Clause of a SelectQuery. An optional alias for the table
 * can be provided.
 */
public class BaseTableImpl extends AbstractTableReference implements BaseTable {

  private String _name;
  private String _alias;

  /**
   * Starts with no alias; setAlias can add one later.
   */
  public BaseTableImpl(String name) {
    this(name, null);
  }

  public BaseTableImpl(String name, String alias) {
    _name = name;
    _alias = alias;
  }

  public String getName() {
    return _name;
  }

  public String getAlias() {
    return _alias;
  }

  public void setAlias(String alias) {
    _alias = alias;
  }

  @Override
  public String toString() {
    // String concatenation renders a missing alias as the word null, e.g. "users null".
    return getName() + " " + getAlias();
  }

  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}
