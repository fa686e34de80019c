/*
 * Chooses how text is compared for linguistic search on the configured database and which stored
 * procedures must exist to support it. createInstance picks a subclass by the current DBType,
 * while H2 gets this base class, whose function name is LOWER and which therefore contributes no
 * procedures. The constructor settles the language (a search-language override counts only in dev
 * mode or during tests), its locale parts, collation and strength. It then asks the overridable
 * constructLinguisticSearchFunctionName for the function name and derives the gwdenorm flag from
 * it. The procedure fields are never assigned here, so they stay null unless set elsewhere.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.schema.i18n.CollationStrength;
import com.elnovio.pl.system.database.datamodel.DBProcType;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.i18n.DBJavaClass;
import com.elnovio.pl.system.database.i18n.LinguisticSearchCollation;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.support.MicrosoftLinguisticSearchSupport;
import com.elnovio.pl.system.database.support.OracleLinguisticSearchSupport;
import com.elnovio.pl.system.database.support.PostgreSQLLinguisticSearchSupport;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.ServerModeImpl;

import gw.api.system.PLConfigParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Linguistic search settings for the current database type. The base class keeps the LOWER
 * function, so it never yields stored procedures; Oracle, SQL Server and PostgreSQL get subclasses.
 */
public class DBLinguisticSearchSupport
{
  protected final LinguisticSearchCollation _linguisticSearchCollation;
  protected final CollationStrength _linguisticSearchStrength;
  protected final String _linguisticSearchFunctionName;

  /**
   * Null unless assigned outside this class; it is added to the procedure list only when non-null.
   */
  protected DBStoredProcedure _gwNormalize;
  protected final boolean _useGwCreatedDbObjectsForDenorm;

  protected final boolean _usesColumnCollationForDenorm;

  protected DBStoredProcedure _localeSpecificJavaClass;
  protected List<DBStoredProcedure> _localeSpecificDenormFunctions;

  /**
   * Stays "NA" unless reassigned, and getDenormJavaSourceChksum returns it unchanged.
   */
  protected String _denormJavaSourceChksum = "NA";

  protected final GWLanguage _defaultLanguage;
  protected final String _language;
  protected final String _country;

  public static final String DENORMFUNCTIONBASENAME = "gwdenorm";
  public static final String JAVACLASSNAME = "GWNormalize";

  public static DBLinguisticSearchSupport createInstance()
  {
    // H2 uses the base behaviour; any other type without a case throws.
    switch (DBType.getCurrentType()){
      case ORACLE:
        return new OracleLinguisticSearchSupport();
      case SQL_SERVER:
        return new MicrosoftLinguisticSearchSupport();
      case POSTGRESQL:
        return new PostgreSQLLinguisticSearchSupport();
      case H2:
        return new DBLinguisticSearchSupport();
      default:
        throw new RuntimeException( "Unexpected DBType: " + DBType.getCurrentType().toString() );
    }
  }

  protected DBLinguisticSearchSupport()
  {
    LocaleFactory localeFactory = MetadataDependencies.getLocaleFactory();
    String searchLanguageCode = null;

    // The locale factory's default language is used outside dev mode and test runs, or when the
    // override parameter yields null.
    if ( ServerModeImpl.getInstance().isDev() || InitTab.isRunningTests() )
      searchLanguageCode = PLConfigParameters.SearchLanguageOverride.getValue();

    _defaultLanguage = searchLanguageCode == null ? localeFactory.getDefaultLanguage() : localeFactory.getLanguageByCode( searchLanguageCode );

    _language = _defaultLanguage.getJavaLocale().getLanguage();
    _country = _defaultLanguage.getJavaLocale().getCountry();

    _linguisticSearchCollation = DatabaseDependencies.getCollationNameMapping().getLinguisticSearchCollation( DBType.getCurrentType(), _defaultLanguage );

    _linguisticSearchStrength = _defaultLanguage.getLinguisticSearchCollationStrength();

    // This runs during construction, so an override executes before any subclass field
    // initializers and may rely only on the fields assigned above.
    _linguisticSearchFunctionName = constructLinguisticSearchFunctionName();

    // The prefix test ignores case: a name like "GWDENORM_X" gives true, and the base "LOWER"
    // gives false.
    _useGwCreatedDbObjectsForDenorm = _linguisticSearchFunctionName.toLowerCase().startsWith(DENORMFUNCTIONBASENAME);

    _usesColumnCollationForDenorm = false;
  }

  public boolean isUseGwCreatedDbObjectsForDenorm()
  {
    return _useGwCreatedDbObjectsForDenorm;
  }

  public LinguisticSearchCollation getLinguisticSearchCollation()
  {
    return _linguisticSearchCollation;
  }

  public boolean usesColumnCollationForDenorm()
  {
    return _usesColumnCollationForDenorm;
  }

  public String getLinguisticFunctionName()
  {
    return _linguisticSearchFunctionName;
  }

  protected String constructLinguisticSearchFunctionName()
  {
    return "LOWER";
  }


  /**
   * Builds "_language_country_" plus AI for primary or AS for secondary strength. A fr/FR locale
   * at primary gives "_fr_FR_AI", and an empty country gives "_fr__AI". Any other strength aborts
   * with UpgradeException.
   */
  protected String constructLocaleSuffix()
  {
    String functionNameSuffix = "_" + _defaultLanguage.getJavaLocale().getLanguage() + "_" + _defaultLanguage.getJavaLocale().getCountry() + "_";

    switch ( _linguisticSearchStrength )
    {
      case primary:
        functionNameSuffix += "AI";
        break;
      case secondary:
        functionNameSuffix += "AS";
        break;
      default:
        throw new UpgradeException( "Invalid search collation strength of " + _linguisticSearchStrength.toString() + ".  Only primary and secondary valid." );
    }

    return functionNameSuffix;
  }

  protected boolean languageUsesLowerForSecondarySearchStrength(){
    return true;
  }




  /**
   * Does nothing in the base class, which creates no database objects.
   */
  public void addLinguisticSearchUpgradeSteps( UpgraderContext upgraderContext )
  {

  }


  /**
   * Returns a new list on each call. It is empty when the function name is LOWER; otherwise it
   * holds the non-null entries in this order: normalize procedure, locale Java class, then the
   * denorm functions.
   */
  public List<DBStoredProcedure> getLinguisticSearchDBStoredProcedureObjects()
  {
    List<DBStoredProcedure> procedures = new ArrayList<DBStoredProcedure>();

    if ( _linguisticSearchFunctionName != null )
      if ( !_linguisticSearchFunctionName.equals("LOWER") )
      {
        if ( _gwNormalize != null )
          procedures.add( _gwNormalize );

        if ( _localeSpecificJavaClass != null )
          procedures.add(_localeSpecificJavaClass);

        if ( _localeSpecificDenormFunctions != null )
          procedures.addAll(_localeSpecificDenormFunctions);
      }
    return procedures;
  }

  public String getDenormJavaSourceChksum()
  {
    return _denormJavaSourceChksum;
  }

  /**
   * Wraps the per-database Java source from the collation mapping as a JAVA_SOURCE procedure named
   * GWNormalize.
   */
  protected DBStoredProcedure buildGWNormalizeJavaClass( DBType dbType )
  {
    DBJavaClass javaClass = DatabaseDependencies.getCollationNameMapping().getDbJavaClass( dbType );
    return new DBStoredProcedure( JAVACLASSNAME, DBProcType.JAVA_SOURCE, javaClass.getDbJavaClassSource() );
  }
}
