/*
 * Turns a table-object IN predicate into an SQL subquery condition. The subquery selects the
 * predicate's inner column from the inner table object. The result is NOT EXISTS when
 * convert-to-not-in is set, and otherwise an IN or NOT IN that compares the outer column with the
 * subquery.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.impl.predicate.TableObjectINSubqueryPredicate;
import com.elnovio.pl.system.database.query.impl.QueryExpressions;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.SubselectPredicate;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.builder.Predicates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableObjectINSubqueryPredicateBuilder extends AbstractColumnPredicateBuilder {

  public BooleanExpression getBooleanExpression(Predicate inPredicate) {

    final TableObjectINSubqueryPredicate predicate = (TableObjectINSubqueryPredicate) inPredicate;

    List<QueryColumnBeanPath> path = new ArrayList<QueryColumnBeanPath>();
    // The subquery selects exactly one column, the inner column's query path, which is what an IN
    // comparison against a single left operand needs.
    path.add(predicate.getInnerColumn().makeQueryPath());

    SelectQuery selectQuery = QueryExpressions.createSubqueryExpression(predicate.getInnerTO(), false, path, Collections.emptyList());

    boolean notExists = predicate.isConvertToNotIn();
    SubselectPredicate outPredicate;
    // The NOT EXISTS form takes precedence. It ignores isIn and never uses the outer column, so
    // getLeft is called only on the IN / NOT IN branch.
    if (notExists) {
      outPredicate = Predicates.createNotExistsPredicate(selectQuery);
    } else {
      final ValueExpression left = getLeft(predicate);
      if ( !predicate.isIn() ) { // "not in"
        outPredicate = Predicates.createNotInSubqueryPredicate(left, selectQuery);
      } else {
        outPredicate = Predicates.createInSubqueryPredicate(left, selectQuery);
      }
    }
    return outPredicate;
  }
}
