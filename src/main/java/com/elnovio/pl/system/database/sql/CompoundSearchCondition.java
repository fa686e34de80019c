package com.elnovio.pl.system.database.sql;

/**
 * This class represents a collection of boolean expressions joined by logical operators (e.g. AND and OR)
 */
public interface CompoundSearchCondition extends GroupedBooleanExpressions
{

}
