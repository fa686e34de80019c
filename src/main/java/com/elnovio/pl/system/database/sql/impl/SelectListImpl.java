/*
 * Holds the expressions of a select list and a distinct flag, rendering them comma-separated with
 * an optional DISTINCT prefix.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.SelectExpression;
import com.elnovio.pl.system.database.sql.SelectList;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the SelectList interface.
 */
public class SelectListImpl extends AbstractSelectQueryItem implements SelectList {

  boolean _isDistinct;
  private List<SelectExpression> _selectExpressions;

  /**
   * Starts with a new, empty, mutable list that callers fill through getSelectExpressions.
   */
  public SelectListImpl(boolean isDistinct) {
    this(isDistinct, new ArrayList<SelectExpression>());
  }

  public SelectListImpl(boolean isDistinct, List<SelectExpression> selectExpressions) {
    _isDistinct = isDistinct;
    _selectExpressions = selectExpressions;
  }

  @Override
  public boolean isDistinct() {
    return _isDistinct;
  }

  /**
   * Returns the live list, so additions made through it appear in toString.
   */
  public List<SelectExpression> getSelectExpressions() {
    return _selectExpressions;
  }

  /**
   * Example: distinct with expressions a and b gives "DISTINCT a, b". An empty non-distinct list
   * gives "", and Guava's Joiner throws NullPointerException on a null element.
   */
  public String toString() {
    return (_isDistinct ? "DISTINCT " : "") + Joiner.on(", ").join(_selectExpressions);
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}
