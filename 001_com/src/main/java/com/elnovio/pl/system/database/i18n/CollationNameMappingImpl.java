package com.elnovio.pl.system.database.i18n;

import com.elnovio.commons.metadata.i18n.LocaleUtil;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.schema.i18n.CollationStrength;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.parser2.PLXMLParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps database types and locales to the collations configured in collations.xml.
 */
public class CollationNameMappingImpl implements CollationNameMapping
{
  /**
   * This method initializes the singleton.
   */
  public static void init()
  {
    // Registers a new instance only; both maps stay null until start() parses collations.xml.
    DatabaseDependencies.setCollationNameMapping(new CollationNameMappingImpl());
  }

  /**
   * The default constructor.  This should only ever be called once.
   */
  private CollationNameMappingImpl()
  {
  }

  /** This is a mapping from database type and locale to a collation. */
  private Map<DBType, Map<String /*Locale*/, CollationNode>> _collationsByLocaleCodeByDBType;

  /** This is a mapping from dbtype to Java source for Oracle to use for creating DB functions. */
  private Map<DBType, DBJavaClassNode> _dbJavaSourceByDBType;

  /**
   * Unlike the linguistic search lookup, this returns COLLATION_NOT_CONFIGURED without logging a
   * warning. It must run between start() and stop(), since the outer map is null otherwise.
   */
  public String getSortCollationName(DBType dbType, GWLocale language)
  {
    String collationName = COLLATION_NOT_CONFIGURED;

    Map<String /*Locale*/, CollationNode> collationsByLocaleCode = _collationsByLocaleCodeByDBType.get(dbType);
    // A database type absent from collations.xml yields COLLATION_NOT_CONFIGURED rather than a
    // failure.
    if (collationsByLocaleCode != null)
    {
      collationName = getCollationName(collationsByLocaleCode, language.getSortCollationStrength(), language.getCode());
    }
    return collationName;
  }

  public String getLinguisticSearchCollationName(DBType dbType, GWLocale language)
  {
    String collationName = COLLATION_NOT_CONFIGURED;

    Map<String /*Locale*/, CollationNode> collationsByLocaleCode = _collationsByLocaleCodeByDBType.get(dbType);
    if (collationsByLocaleCode != null)
    {
      collationName = getCollationName(collationsByLocaleCode, language.getLinguisticSearchCollationStrength(),
        language.getCode());
    }
    // Reached both when the database type has no entry and when no locale in the parent chain has
    // one.
    if (COLLATION_NOT_CONFIGURED.equals(collationName))
    {
      // OK, we really don't know what collation to use, so just warn about it.
      PLLoggerCategory.SERVER_DATABASE.warn(PLDisplayKeys.Java_Database_NoCollationDefined.localize(language.getCode()));
    }
    return collationName;
  }

  public DBJavaClass getDbJavaClass(DBType dbType)
  {
    final String nosource = "nosource";
    DBJavaClass nullDBJavaClass = new DBJavaClass(nosource);

    // The map is null before start() and after stop(). A placeholder named "nosource" is returned
    // instead of null, so callers always get an object.
    if (_dbJavaSourceByDBType == null)
    {
      // Return with a name that no database will ever have!
      return nullDBJavaClass;
    }

    DBJavaClassNode dbJavaClassNode = _dbJavaSourceByDBType.get(dbType);
    // Also reached for database types that declared zero or several Java classes, since start()
    // records only a single one.
    if (dbJavaClassNode == null)
    {
      // Return with a name that no database will ever have!
      return nullDBJavaClass;
    }
    return new DBJavaClass((String) dbJavaClassNode.getNodeValueObject());
  }

  /**
   * This is a low-level API to perform the actual call to get the collation name mapped to a database.
   */
  private String getCollationName(Map<String /*Locale*/, CollationNode> collationsByLocaleCode,
    CollationStrength strength, String localeCode)
  {
    // Ends the parent-locale recursion: once the chain runs out of codes, the collation counts as
    // not configured.
    if (localeCode == null)
    {
      return COLLATION_NOT_CONFIGURED;
    }

    // Obtain the collation directly from the mapped table if it is overriden.
    String collationName;
    // Lookup is by exact locale code, and a match at this level wins over any parent locale.
    CollationNode collationNode = collationsByLocaleCode.get(localeCode);
    if (collationNode != null)
    {
      switch (strength)
      {
        case primary:
          collationName = collationNode.getPrimary();
          break;
        case secondary:
          collationName = collationNode.getSecondary();
          break;
        case tertiary:
          collationName = collationNode.getTertiary();
          break;
        default:
          assert false : "Unknown collation strength value: " + strength;
          collationName = COLLATION_NOT_CONFIGURED;
      }
    }
    // OK, no mapping found, so let's go one level up to parent locale...
    else
    {
      // Walks up through LocaleUtil.getParentLocaleCode until a configured locale or a null code
      // is reached.
      collationName = getCollationName(collationsByLocaleCode, strength, LocaleUtil.getParentLocaleCode(localeCode));
    }
    return collationName;
  }

  public void start() throws Exception
  {
    // Parse the collations.xml file
    CollationsNode map = parseCollations();

    // create _collationsByLocaleCodeByDBType from the contents of the file
    _collationsByLocaleCodeByDBType = new HashMap<DBType, Map<String, CollationNode>>();

    for (DatabaseNode databaseNode : map.getDatabases())
    {
      // A database type listed twice keeps only the later entry's collations.
      _collationsByLocaleCodeByDBType.put(databaseNode.getType(), mapCollationsByLocaleCode(databaseNode));
    }
    
    _dbJavaSourceByDBType = new HashMap<DBType, DBJavaClassNode>();
    for (DatabaseNode databaseNode : map.getDatabases())
    {
      List<DBJavaClassNode> javaClasses = databaseNode.getDBJavaClasses();
      // Only an entry with exactly one Java class is recorded; none or several leave the type
      // unmapped.
      if (javaClasses.size() == 1)
      {
        _dbJavaSourceByDBType.put(databaseNode.getType(), javaClasses.get(0));
      }
    }

  }

  private Map<String /*Locale*/, CollationNode> mapCollationsByLocaleCode(DatabaseNode databaseNode)
  {
    HashMap<String /*Locale*/, CollationNode> result = new HashMap<String, CollationNode>();

    for (CollationNode collationNode : databaseNode.getCollations())
    {
      // A locale repeated within one database replaces the earlier CollationNode.
      result.put(collationNode.getLocale(), collationNode);
    }

    return result;
  }

  private CollationsNode parseCollations()
  {
    // Parse the Collations.xml file
    ReflectiveXMLNodeFactory nodeFactory = new ReflectiveXMLNodeFactory(
      new String[]{CollationsNode.class.getPackage().getName()});
    // Parsed elements resolve to the classes ending in "Node" in CollationsNode's package.
    nodeFactory.setClassSuffix("Node");
    PLXMLParser<CollationsNode> xmlParser = new PLXMLParser<CollationsNode>(nodeFactory);

    return xmlParser.parseFile(PLConfigResourceKeys.COLLATIONS_XML.getFile());
  }

  public void stop() throws Exception
  {
    // Just null out the Maps.
    _collationsByLocaleCodeByDBType = null;
    // Until start() runs again, only getDbJavaClass may be called; the collation lookups need the
    // map.
    _dbJavaSourceByDBType = null;
  }

}
