/*
 * Contract for a SQL builder whose execute runs it and returns an int result.
 */
package com.elnovio.pl.system.database.query;

public interface SqlBuilder
{
    int execute();
}
