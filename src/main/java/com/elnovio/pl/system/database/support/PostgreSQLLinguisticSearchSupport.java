package com.elnovio.pl.system.database.support;

import com.elnovio.commons.metadata.schema.i18n.CollationStrength;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;

import java.util.Locale;

/**
 * Linguistic search support for PostgreSQL.
 * <p/>
 * Secondary search strength uses LOWER for all languages except German; otherwise an UNACCENT
 * function is used, with a separate function for German.
 */
public class PostgreSQLLinguisticSearchSupport extends DBLinguisticSearchSupport {
  /**
   * The UNACCENT function used for all languages except German.
   */
  public static final String UNACCENT = "UNACCENT";

  /**
   * The UNACCENT function used for German.
   */
  public static final String UNACCENT_GERMAN_RULES = "UNACCENT_GERMAN";

  @Override
  public void addLinguisticSearchUpgradeSteps( UpgraderContext upgraderContext) {
    // The versions come from the active context, while the result is set on the passed context.
    SchemaVersion targetSchema = UpgraderContext.getActiveContext().getTargetSchemaVersion();
    SchemaVersion currentSchema = UpgraderContext.getActiveContext().getCurrentSchemaVersion();

    boolean bUpdateAllDenormColumns = false;

    // If the database search function is not the same, then we need to update all denorm columns to ensure they are correct
    if( !UpgraderContext.getActiveContext().isNewDatabase() && !targetSchema.getDatabaseSearchFunction().equals( currentSchema.getDatabaseSearchFunction() ) ) {
      bUpdateAllDenormColumns = true;
    }
    upgraderContext.setUpdateAllDenormColumns( bUpdateAllDenormColumns );
  }

  @Override
  protected boolean languageUsesLowerForSecondarySearchStrength() {
    // Only German avoids LOWER at secondary strength.
    return !_language.equals( Locale.GERMAN.getLanguage() );
  }

  @Override
  protected String constructLinguisticSearchFunctionName() {
    // Non-German secondary strength gives LOWER. German at any strength gives UNACCENT_GERMAN, and
    // all other cases give UNACCENT.
    if (languageUsesLowerForSecondarySearchStrength() && _linguisticSearchStrength.equals(CollationStrength.secondary)) {
      return "LOWER";
    }
    if( _language.equals( Locale.GERMAN.getLanguage() ) ) {
      return UNACCENT_GERMAN_RULES;
    }
    return UNACCENT;
  }
}
