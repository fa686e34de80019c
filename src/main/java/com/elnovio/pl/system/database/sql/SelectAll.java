package com.elnovio.pl.system.database.sql;

/**
 * SelectAll represents "SELECT *"
 */
public interface SelectAll extends SelectClause
{
}
