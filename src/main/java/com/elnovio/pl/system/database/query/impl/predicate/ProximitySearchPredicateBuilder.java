/*
 * Turns a proximity search predicate into SQL by passing the search data's own column expression,
 * together with the whole search data, to Predicates. The left operand comes from the search data
 * rather than getLeft.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.impl.predicate.ProximitySearchPredicate;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.builder.Predicates;

public class ProximitySearchPredicateBuilder extends AbstractColumnPredicateBuilder {

  public BooleanExpression getBooleanExpression(Predicate inPredicate) {

    final ProximitySearchPredicate predicate = (ProximitySearchPredicate) inPredicate;

    return Predicates.createProximitySearchPredicate(
        predicate.getProximitySearchData().getColumn().getValueExpression(),
        predicate.getProximitySearchData());
  }
}
