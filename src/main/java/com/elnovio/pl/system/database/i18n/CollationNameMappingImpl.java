package com.elnovio.pl.system.database.i18n;

import com.elnovio.commons.metadata.i18n.LocaleUtil;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.schema.i18n.CollationStrength;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;
import gw.util.CiHashMap;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Created by init and registered with DatabaseDependencies. The lookup maps are filled only by
 * start and nulled by stop, so collation lookups must run between those calls, or the map access
 * throws NullPointerException.
 */
public class CollationNameMappingImpl implements CollationNameMapping {
  private Map<DBType, Map<String, CollationNode>> _collationsByLocaleCodeByDBType;
  private Map<DBType, DBJavaClassNode> _dbJavaSourceByDBType;
  private DBLinguisticSearchSupport _dbLinguisticSearchSupport;

  public static void init() {
    DatabaseDependencies.setCollationNameMapping(new CollationNameMappingImpl());
  }

  private CollationNameMappingImpl() {
  }

  /**
   * Returns the collation name for the given database.  If there is no collation for the given locale,
   * it will continue to drill up parent locales until it finds a match.  If it is still unable to find a
   * collation, COLLATION_NOT_CONFIGURED is returned.
   *
   * @param dbType the database type
   * @return the DB collation name
   */
  @Override
  public String getSortCollationName(DBType dbType, GWLanguage locale) {
    String collationName = COLLATION_NOT_CONFIGURED;

    Map<String, CollationNode> collationsByLocaleCode = _collationsByLocaleCodeByDBType.get(dbType);
    if (collationsByLocaleCode != null) {
      // The locale's sort strength picks which of the primary, secondary or tertiary names is
      // returned.
      collationName = getCollationName(collationsByLocaleCode, locale.getSortCollationStrength(), locale.getCode());
    }

    return collationName;
  }


  /**
   * Returns the linguistic search collation for the given database.  If there is no collation for the given locale,
   * it will continue to drill up parent locales until it finds a match.  If it is still unable to find a
   * collation, its name is COLLATION_NOT_CONFIGURED and a warning is logged.
   *
   * @param dbType the database type
   * @return the DB collation name and strength
   */
  @Override
  public LinguisticSearchCollation getLinguisticSearchCollation(DBType dbType, GWLanguage locale) {
    LinguisticSearchCollation linguisticSearchCollation = new LinguisticSearchCollation();
    linguisticSearchCollation.setLinguisticSearchCollationName(COLLATION_NOT_CONFIGURED);
    linguisticSearchCollation.setLinguisticSearchCollationStrength(CollationStrength.secondary);

    Map<String, CollationNode> collationsByLocaleCode = _collationsByLocaleCodeByDBType.get(dbType);
    if (collationsByLocaleCode != null) {
      linguisticSearchCollation.setLinguisticSearchCollationName(getCollationName(collationsByLocaleCode,
              locale.getLinguisticSearchCollationStrength(), locale.getCode()));
    }
    // Always replaced by the locale's own strength, even when no collation was found, so the
    // secondary default never reaches callers.
    linguisticSearchCollation.setLinguisticSearchCollationStrength(locale.getLinguisticSearchCollationStrength());

    if (COLLATION_NOT_CONFIGURED.equals(linguisticSearchCollation.getLinguisticSearchCollationName())) {
        PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.NoCollationDefined", locale.getCode()));
    }

    return linguisticSearchCollation;
  }

  /**
   * Get the dblinguisticsearchsupport implementation for functions for certain db platforms that
   * have implemented linguistic search
   * @return the DBLinguisticSearchSupport instance, created on first use
   */
  @Override
  public DBLinguisticSearchSupport getDBLinguisticSearchSupport() {
    // Created on first request. start resets the field to null, so the first call after a restart
    // builds a new instance.
    if (_dbLinguisticSearchSupport == null) {
       _dbLinguisticSearchSupport = DBLinguisticSearchSupport.createInstance();
    }
    return _dbLinguisticSearchSupport;
  }

  @Override
  public DBJavaClass getDbJavaClass(DBType dbType) {
    // Returned both before start and after stop, when the map is null, and for database types
    // whose Database element has no DBJavaClass.
    final DBJavaClass nullDBJavaClass = new DBJavaClass("nosource");
    if (_dbJavaSourceByDBType == null) {
      return nullDBJavaClass;
    }
    final DBJavaClassNode dbJavaClassNode = _dbJavaSourceByDBType.get(dbType);
    if (dbJavaClassNode == null) {
      return nullDBJavaClass;
    }
    return new DBJavaClass(dbJavaClassNode.getText());
  }

  /**
   * Walks up the locale chain. Each miss retries with the parent code from LocaleUtil, and the
   * walk ends with the sentinel once that yields null.
   */
  private String getCollationName(Map<String, CollationNode> collationsByLocaleCode,
      CollationStrength strength, String localeCode) {
    if (localeCode == null) {
      return COLLATION_NOT_CONFIGURED;
    }

    String collationName;
    CollationNode collationNode = collationsByLocaleCode.get(localeCode);
    if (collationNode != null) {
      switch(strength) {
        case primary: collationName = collationNode.getPrimary();

          break;
        case secondary: collationName = collationNode.getSecondary();

          break;
        case tertiary: collationName = collationNode.getTertiary();

          break;
        // With assertions disabled, an unexpected strength falls back to the sentinel instead of
        // failing.
        default: assert false : "Unknown collation strength value: " + strength;
          collationName = COLLATION_NOT_CONFIGURED;
          break;
      }
    } else {
      collationName =  getCollationName(collationsByLocaleCode, strength, LocaleUtil.getParentLocaleCode(localeCode));
    }

    return collationName;
  }

  @Override
  public void start() throws Exception {
    CollationsNode collationsNode = parseCollations();

    _collationsByLocaleCodeByDBType = new HashMap<DBType, Map<String, CollationNode>>();
    for (DatabaseNode databaseNode : collationsNode.getDatabases()) {
      // A later Database element with the same type replaces the collations of an earlier one.
      _collationsByLocaleCodeByDBType.put(databaseNode.getType(), mapCollationsByLocaleCode(databaseNode));
    }
    _dbJavaSourceByDBType = new HashMap<DBType, DBJavaClassNode>();
    for (DatabaseNode databaseNode : collationsNode.getDatabases()) {
      final DBJavaClassNode javaClass = databaseNode.getDBJavaClass();
      // Types without a DBJavaClass element get no entry here, which is what makes getDbJavaClass
      // return nosource.
      if (javaClass != null) {
        _dbJavaSourceByDBType.put(databaseNode.getType(), javaClass);
      }
    }
    _dbLinguisticSearchSupport = null;
  }

  private Map<String, CollationNode> mapCollationsByLocaleCode(DatabaseNode databaseNode) {
    Map<String, CollationNode> result = new CiHashMap<String, CollationNode>();

    for (CollationNode collationNode : databaseNode.getCollations()) {
      // If two Collation elements name the same locale, the last one wins.
      result.put(collationNode.getLocale(), collationNode);
    }

    return result;
  }

  private CollationsNode parseCollations() {
    ReflectiveXMLNodeFactory nodeFactory =
        new ReflectiveXMLNodeFactory(CollationsNode.class.getPackage().getName());
    // The factory builds node classes from this package, adding the suffix to each element name,
    // so Database becomes DatabaseNode.
    nodeFactory.setClassSuffix("Node");
    return new PLXMLParser<CollationsNode>((XMLNodeFactory) nodeFactory)
        .parseFile(PLConfigResourceKeys.COLLATIONS_XML.getFile());
  }

  @Override
  public void stop() throws Exception {
    // After stop, getDbJavaClass falls back to nosource, but collation lookups throw until start
    // runs again.
    _collationsByLocaleCodeByDBType = null;
    _dbJavaSourceByDBType = null;
  }
}
