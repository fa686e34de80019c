package com.elnovio.pl.system.database.i18n;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.schema.i18n.CollationStrength;
import com.elnovio.commons.util.CryptUtil;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.UpgradeException;

import gw.util.Base64Util;
import gw.util.StreamUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 
 * This class computes the name of the denorm stored procedure that is to be used when performing
 * a linguistic query.
 */
public class DBLinguisticSearchUpgrader
{
  /**
   * Prefix shared by every generated Oracle function name; the constructor tests it to decide
   * whether database objects are needed.
   */
  public static final String ORADENORMFUNCTIONBASENAME = "gwdenorm";
  private String _linguisticSearchFunctionName;
  private String _oraDenormJavaSourceChksum;
  public static final String ORAJAVACLASSNAME = "GWNormalize";

  /* These store fields computed in the ctor for later use by other getter methods. */
  private String _linguisticSearchCollation;
  private CollationStrength _linguisticSearchStrength;
  private DBStoredProcedure _gwNormalize;
  private DBStoredProcedure _oraLocaleSpecificJavaClass;
  private DBStoredProcedure _oraLocaleSpecificDenormFunction;
  private boolean _useGwCreatedDbObjectsForDenorm;

  public DBLinguisticSearchUpgrader()
  {
    // Stays "NA" unless the Oracle Java objects are built below.
    _oraDenormJavaSourceChksum = "NA";
    // Get the database type from the system configuration
    DBType dbType = DBType.getType(ServerDependencies.getSystemConfiguration().getDatabase().getDbtype());
    GWLocale gwLocale = MetadataDependencies.getLocaleFactory().getDefaultLocale();

    String language = gwLocale.getJavaLocale().getLanguage();
    String country = gwLocale.getJavaLocale().getCountry();

    // The mapping itself logs a warning when no collation is configured for the default locale.
    _linguisticSearchCollation = DatabaseDependencies.getCollationNameMapping()
        .getLinguisticSearchCollationName(dbType,gwLocale);


    _linguisticSearchStrength = gwLocale.getLinguisticSearchCollationStrength();

    _linguisticSearchFunctionName =
        constructLinguisticSearchFunctionName(dbType, language, country, _linguisticSearchStrength);
    // True only on Oracle when LOWER is not chosen, because other databases always get LOWER.
    _useGwCreatedDbObjectsForDenorm = _linguisticSearchFunctionName.startsWith(ORADENORMFUNCTIONBASENAME);

    if (dbType.isOracle() && _useGwCreatedDbObjectsForDenorm)
    {
      // The checksum is a Base64 hash of the exact GWNormalize source text, so any change to that
      // source changes the value.
      _gwNormalize = buildGWNormalizeJavaClass(dbType);
      // Compute the checksum for the java source that is installed into the database.
      _oraDenormJavaSourceChksum = Base64Util.encode(CryptUtil.getSharedInstance().hash(StreamUtil.toBytes(_gwNormalize.getText())));
      // Both objects use the same suffix as the function name, so the installed SQL function has
      // the name that queries call.
      _oraLocaleSpecificJavaClass = buildLocalSpecificJavaClass(language, country);
      _oraLocaleSpecificDenormFunction = buildLocaleSpecifDenormFunction(language, country);
    }
  }

  public boolean isUseGwCreatedDbObjectsForDenorm()
  {
    return _useGwCreatedDbObjectsForDenorm;
  }
  
  public String getLinguisticSearchCollation()
  {
    return _linguisticSearchCollation;
  }

  public CollationStrength getLinguisticSearchStrength()
  {
    return _linguisticSearchStrength;
  }

  public String getOraDenormJavaSourceChksum()
  {
    return _oraDenormJavaSourceChksum;
  }

  /**
   * @return the name of the database function to be used (LOWER for most, basename plus locale
   *          suffix for oracle)
   */
  public String getLinguisticFunctionName()
  {
    return _linguisticSearchFunctionName;
  }

  /**
   *
   * @return DBStoredProcedure constructed.
   */
  private DBStoredProcedure buildGWNormalizeJavaClass (DBType dbType)
  {
    DBJavaClass javaStoredProcedure = DatabaseDependencies.getCollationNameMapping().getDbJavaClass(dbType);
    return new DBStoredProcedure(ORAJAVACLASSNAME, 2, javaStoredProcedure.getDbJavaClassSource());
  }

  private DBStoredProcedure buildLocaleSpecifDenormFunction (String language, String country)
  {
    String localSpecificName = ORADENORMFUNCTIONBASENAME+constructLocaleSuffix(language,country,_linguisticSearchStrength);
    // For ja, JP and primary this gives " (str varchar2) return varchar2 deterministic as language
    // java name 'GWNormalize_ja_JP_AI.normalize(java.lang.String) return java.lang.String'".
    String funcText =
        " (str varchar2) return varchar2 deterministic as language java name '" + ORAJAVACLASSNAME +
            constructLocaleSuffix(language,country,_linguisticSearchStrength) + ".normalize(java.lang.String) return java.lang.String'";
    return new DBStoredProcedure(localSpecificName,
        1,
        funcText);

  }

  private DBStoredProcedure buildLocalSpecificJavaClass(String language, String country)
  {
    final String oraLocaleSpecificJavaSourceName = ORAJAVACLASSNAME + constructLocaleSuffix(language, country, _linguisticSearchStrength);
    // For de, DE and primary the class is GWNormalize_de_DE_AI, whose normalize passes "de", "DE"
    // and the strength's collator value on to GWNormalize.normalize.
    final String javaSource = "public class " + oraLocaleSpecificJavaSourceName + "{\n" +
        "  static public String normalize(String value) {\n" +
        "    return " + ORAJAVACLASSNAME+ ".normalize(value, " + '"' + language +
        '"' +", " + '"' + country +  '"' + ", " + Integer.toString(_linguisticSearchStrength.getCollatorValue()) + ");\n" +
        "  }\n" +
        "}";

    return new DBStoredProcedure(oraLocaleSpecificJavaSourceName, 2, javaSource);
  }


  private String constructLinguisticSearchFunctionName(DBType dbType, String language, String country,
                                               CollationStrength linguisticSearchStrength)
  {
    // Non-Oracle gets LOWER; Oracle at secondary strength gets LOWER unless the language is
    // Japanese or German. Otherwise the name is the prefix plus suffix, e.g. gwdenorm_ja_JP_AS for
    // Japanese, Japan, secondary.
    if (!dbType.isOracle())
    {
      // sqlserver does not require any normalization function
      return "LOWER"; // This function will be used for comparisons lowercase(?)
    }
    // Oracle needs one of these for comparison operations
    else if (languageUsesLowerForSecondarySearchStrength(language) &&
        linguisticSearchStrength.equals(CollationStrength.secondary))
    {
      // Languages other than Japanese and German use LOWER for secondary linguistic search
      return "LOWER";
    }
    else
    {
      // We have to construct the name for oracle to use.
      return ORADENORMFUNCTIONBASENAME + constructLocaleSuffix(language, country,linguisticSearchStrength);
    }
  }

  private String constructLocaleSuffix(String language, String country, CollationStrength linguisticSearchStrength)
  {
    String functionNameSuffix = "_" + language + "_" + country + "_";
    // Any strength other than primary or secondary throws, so on Oracle a tertiary linguistic
    // strength makes the constructor fail with an UpgradeException.
    switch (linguisticSearchStrength)
    {
      case primary:
        functionNameSuffix += "AI"; // accent insensitive
        break;
      case secondary:
        functionNameSuffix += "AS"; // accent sensitive
        break;
      default:
        // Linguistic search below secondary strength is not supported.
        throw new UpgradeException ("Invalid search collation strength of " + linguisticSearchStrength.toString() + ".  Only primary and secondary valid.");
    }
    return functionNameSuffix;
  }

  /**
   * Compares bare ISO language codes, so "ja" and "de" match whatever the country is.
   */
  private boolean languageUsesLowerForSecondarySearchStrength(String language) {
    // Japanese and German use gwnormalize for their linguistic search value.
    return (!language.equals(Locale.JAPANESE.getLanguage()) &&
        !language.equals(Locale.GERMAN.getLanguage()));
  }

  /**
   *
   * @return The stored procedures to be installed into the database for linguistic search; empty when
   * LOWER is used.
   */
  public List<DBStoredProcedure> getLinguisticSearchDBStoredProcedureObjects()
  {
    // The objects are listed in dependency order: base class, then the locale class calling it,
    // then the SQL function calling that. A name other than LOWER means the constructor built all
    // three.
    List<DBStoredProcedure> result = new ArrayList<DBStoredProcedure>();
    if (_linguisticSearchFunctionName != null &&
        !_linguisticSearchFunctionName.equals("LOWER") )
    {
      result.add(_gwNormalize);
      result.add(_oraLocaleSpecificJavaClass);
      result.add(_oraLocaleSpecificDenormFunction);
    }
    return result;
  }
}
