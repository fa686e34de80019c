/*
 * Represents a where clause as a group of boolean expressions kept by the parent class. accept
 * routes it to the visitor overload for this class.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.WhereClause;

import java.util.List;

/**
 * Implementation of the WhereClause interface
 */
public class WhereClauseImpl extends AbstractGroupedBooleanExpressions implements WhereClause {

  public WhereClauseImpl(List<BooleanExpression> expressions) {
    super(expressions);
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}
