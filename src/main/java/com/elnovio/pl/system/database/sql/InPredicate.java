/*
 * Models value IN (list), taking the left operand and the list items from MultiaryPredicate.
 */
package com.elnovio.pl.system.database.sql;

public interface InPredicate extends MultiaryPredicate
{

}
