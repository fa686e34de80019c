/*
 * Models value IN (subquery): a binary predicate whose operand is a subselect query.
 */
package com.elnovio.pl.system.database.sql;

public interface InSubqueryPredicate extends BinaryPredicate, SubselectPredicate
{
}
