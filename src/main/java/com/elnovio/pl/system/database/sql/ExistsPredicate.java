/*
 * Models an EXISTS test over a subquery, combining unary and subselect predicate behavior.
 */
package com.elnovio.pl.system.database.sql;

public interface ExistsPredicate extends UnaryPredicate, SubselectPredicate
{

}
