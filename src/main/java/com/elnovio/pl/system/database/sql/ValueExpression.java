package com.elnovio.pl.system.database.sql;

/**
 * Means this expression evaluates into one concrete value. Subtypes should provide enough information to determine
 * the one value this expression holds. Examples would be a literal value or a query expression. In either case you
 * can get the string value of this expression if this were a literal or a query expression literal value.
 */
public interface ValueExpression extends SelectQueryItem
{
}
