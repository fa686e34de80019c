package com.elnovio.pl.system.database.i18n;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.dependency.Startable;

/**
 * This interface contains methods for retrieving database-specific information given a locale such as
 * sort and case-insensitive comparison collations for comparision operations.
 */
public interface CollationNameMapping extends Startable
{
  /**   A simple constant used to signal that a collation is not configured. */
  String COLLATION_NOT_CONFIGURED = "noCollationConfigured";

  /**
   * This method returns a database-specific sort collation that can be used in comparison or ORDER BY
   * clauses for SQL statements.
   *
   * @param dbType    The DBType to retrieve.
   * @param gwLocale  The target locale.
   * @return          The collation to be used to indicate sort order.
   */
  String getSortCollationName(DBType dbType, GWLocale gwLocale);

  /**
   * This method returns a database-specific collation that can be used in comparison or ORDER BY
   * clauses.  This collation indicates what is considered to be identical for the strength of
   * an indirect comparison using a search!
   *
   * @param dbType    The DBType to retrieve.
   * @param gwLocale  The target locale.
   * @return          The collation to be used for searching comparisons.
   */
  String getLinguisticSearchCollationName(DBType dbType, GWLocale gwLocale);

  /**
   * This method returns a database-specific java class.
   *
   * @param dbType    The DBType to retrieve.
   * @return          The java class for the database.
   */
  public DBJavaClass getDbJavaClass(DBType dbType);

}
