package com.elnovio.pl.system.database.i18n;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.dependency.Startable;

/**
 * Handles mapping of Elnovio collation names to DB collation name
 * This is loaded from the collations XML configuration file.
 */
public interface CollationNameMapping extends Startable  {
  /**
   * Sentinel returned when neither the locale nor any parent locale has a collation. Callers test
   * for it with equals, so it must never match a real database collation name.
   */
  public static final String COLLATION_NOT_CONFIGURED = "noCollationConfigured";

  /**
   * Returns the collation name for the given database.  If there is no collation for the given locale,
   * it will continue to drill up parent locales until it finds a match.  If it is still unable to find a
   * collation, COLLATION_NOT_CONFIGURED is returned.
   *
   * @param dbType the database type
   * @return the DB collation name
   */
  public String getSortCollationName(DBType dbType, GWLanguage locale);

  /**
   * Returns the linguistic search collation for the given database.  If there is no collation for the given locale,
   * it will continue to drill up parent locales until it finds a match.  If it is still unable to find a
   * collation, its name is COLLATION_NOT_CONFIGURED.
   *
   * @param dbType the database type
   * @return the DB collation name and strength
    */
  public LinguisticSearchCollation getLinguisticSearchCollation(DBType dbType, GWLanguage locale);

  /**
   * Gets the functions for certain db platforms that have implemented linguistic search
   * @return the DBLinguisticSearchSupport class
   */
  public DBLinguisticSearchSupport getDBLinguisticSearchSupport();

  /**
   * Returns the DBJavaClass for the given database type. Returns nosource if none is configured for the db type.
   * @param dbType the database type
   * @return The java class
   */
  public DBJavaClass getDbJavaClass(DBType dbType);

}
