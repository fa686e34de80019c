package com.elnovio.pl.system.database.sql;

/**
 * SelectClause is the base interface of SELECT clause of SELECT statements
 * or combined query statements.
 */
public interface SelectClause extends SelectQueryItem
{
}
