/*
 * Models value NOT IN (subquery), as a binary predicate with a subselect operand.
 */
package com.elnovio.pl.system.database.sql;

public interface NotInSubqueryPredicate extends BinaryPredicate, SubselectPredicate
{

}
