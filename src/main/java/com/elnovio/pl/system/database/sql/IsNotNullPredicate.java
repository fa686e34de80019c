/*
 * Models an IS NOT NULL test on the single value expression of UnaryPredicate.
 */
package com.elnovio.pl.system.database.sql;

public interface IsNotNullPredicate extends UnaryPredicate
{
}
