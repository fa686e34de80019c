package com.elnovio.pl.system.database.sql;

/**
 * Represents a predicate which is one of the basic SQL conditions, such as comparisons--A = B.
 * Logical operators AND, OR, NOT are not included and instead can
 * be formed using {@link CompoundPredicate}.
 */
public interface Predicate extends BooleanExpression
{
}
