/*
 * An EXISTS predicate that holds a query expression as its unary operand, together with a set of
 * subselect options.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.ExistsPredicate;
import com.elnovio.pl.system.database.sql.QueryExpression;

import gw.api.database.SubselectOption;

import java.util.EnumSet;
import java.util.Set;

/*
 * Represents an EXISTS-clause with a query attached.
 */
public class ExistsPredicateImpl extends AbstractUnaryPredicate implements ExistsPredicate {
  private final Set<SubselectOption> _options;

  public ExistsPredicateImpl(QueryExpression left){
    // Defaults the options to an empty, mutable EnumSet.
    this(left, EnumSet.noneOf(SubselectOption.class));
  }

  public ExistsPredicateImpl(QueryExpression left, Set<SubselectOption> options){
    super(left);
    _options = options;
  }

  public Set<SubselectOption> getOptions() {
    return _options;
  }
  
  public QueryExpression getQuery() {
    // The cast holds because both constructors take a QueryExpression, which is what they pass to
    // super as the operand.
    return (QueryExpression)getValueExpression();
  }

  public String toString() {
    // Query Q prints as "EXISTS (Q)".
    return "EXISTS ("+getQuery()+")";
  }

  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }  
}
