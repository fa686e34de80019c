/*
 * Models an IS NULL test on the single value expression of UnaryPredicate.
 */
package com.elnovio.pl.system.database.sql;

public interface IsNullPredicate extends UnaryPredicate
{
}
