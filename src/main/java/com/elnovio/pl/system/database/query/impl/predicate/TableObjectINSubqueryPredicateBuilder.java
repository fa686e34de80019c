/*
 * Turns a table-object IN-subquery predicate into IN, NOT IN or NOT EXISTS. The subquery selects
 * the predicate's inner column from its inner table object, and getLeft from the base builder
 * supplies the outer value for the IN forms.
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
  @Override
  public BooleanExpression getBooleanExpression(Predicate inPredicate) {
    TableObjectINSubqueryPredicate predicate = ((TableObjectINSubqueryPredicate) inPredicate);
    final List<QueryColumnBeanPath> path = new ArrayList<QueryColumnBeanPath>();
    // The subquery's select list is just the inner column path.
    path.add(predicate.getInnerColumn().makeQueryPath());
    final SelectQuery selectQuery = QueryExpressions.createSubqueryExpression(predicate.getInnerTO(),
      false,
      path,
      Collections.emptyList());

    SubselectPredicate outPredicate;
    boolean notExists = predicate.isConvertToNotIn();
    // When the convert flag is set, the result is NOT EXISTS, and the left value is never read.
    if (notExists) {
      outPredicate = Predicates.createNotExistsPredicate(selectQuery, predicate.getOptions());
    } else {
      ValueExpression leftValue = getLeft(predicate);
      // Otherwise isIn chooses between IN and NOT IN, both comparing the left value to the
      // subquery's column.
      if (!predicate.isIn()) {
        outPredicate =
          Predicates.createNotInSubqueryPredicate(leftValue, selectQuery, predicate.getOptions());
      } else {
        outPredicate =
          Predicates.createInSubqueryPredicate(leftValue, selectQuery, predicate.getOptions());
      }
    }

    return outPredicate;
  }
}
