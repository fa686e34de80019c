/*
 * Enum with a single constant naming a PostgreSQL subselect option.
 */
package gw.api.database;

public enum SubselectOption
{
  PostgreSQL_ANY_ARRAY
}
