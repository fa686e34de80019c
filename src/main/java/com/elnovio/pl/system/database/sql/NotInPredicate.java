/*
 * Models value NOT IN (list), taking its operands from MultiaryPredicate.
 */
package com.elnovio.pl.system.database.sql;

public interface NotInPredicate extends MultiaryPredicate
{

}
