/*
 * Models a NOT EXISTS test over a subquery, as both a unary and a subselect predicate.
 */
package com.elnovio.pl.system.database.sql;

public interface NotExistsPredicate extends UnaryPredicate, SubselectPredicate
{

}
