/*
 * Builds tabular reports of database settings, storage details and version data as
 * DatabaseParameterSet objects, renders them as HTML pages under the webapp temp directory, and
 * zips the result for download. Subclasses supply the database-specific sets through
 * getDatabaseParameterSetsCore and getDatabaseStorageSetsCore, and this base appends a version set
 * to each list. Shared builders here walk the configuration XML tree, read JDBC connection
 * metadata, and run SQL or stored procedures through an instrumentation context that is created
 * lazily. initDirectory must run before renderPage, because renderPage writes into the directory
 * path that initDirectory stores, and the delete methods read the same stored paths. Storage sets
 * are cached per helper for five minutes.
 */
package com.elnovio.pl.system.database.parameters;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.perfdownload.platform.analyzer.html.SortTableJavaScriptUtil;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContextBase;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentedInstrumentationQuery;
import com.elnovio.pl.system.database.dbstatistics.DatabaseStatisticsConfig;
import com.elnovio.pl.system.database.dbstatistics.HistogramStatisticsConfig;
import com.elnovio.pl.system.database.dbstatistics.TableStatisticsConfig;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.database.support.RawColumnBasedIndexRow;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;
import com.elnovio.pl.system.server.config.database.DbConfigType;
import com.elnovio.pl.system.server.config.database.DbcpConnectionPoolXMLNode;
import com.elnovio.pl.system.server.config.database.JndiConnectionPoolXMLNode;
import com.elnovio.pl.system.server.config.database.ResetToolParamsXMLNode;
import com.elnovio.pl.system.server.config.database.UpgradeXMLNode;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.api.database.DatabaseParameterSet;
import gw.api.locale.DisplayKey;
import gw.api.tools.DatabaseStorageHelper;
import gw.datatype.GWJdbcType;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.FileUtil;
import gw.pl.util.ServletProperties;
import gw.util.Pair;
import gw.xml.parser2.IXmlNodeType;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeInstanceTypeInfo;
import gw.xml.parser2.XMLNodeIntrinsicTypeFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import net.sf.cotta.TIoException;

public abstract class AbstractDatabaseParametersSupport
    implements DatabaseParametersSupport
{
  /**
   * Absolute path of the parameters report directory. initDirectory sets it, and renderPage and
   * deleteDatabaseParametersInfo read it. It stays null until initDirectory runs, and while it is
   * null the delete returns without doing anything.
   */
  String _dbParmsDir = null;
  /**
   * Set by downloadDatabaseStorageInfo only after it has found at least one storage set.
   * deleteDatabaseStorageInfo does nothing while this is still null.
   */
  String _dbInfoDir = null;
  /**
   * Resolved once in the constructor and used to rewrite and mask JDBC URLs before they are shown
   * in a report.
   */
  DBSupport _dbSupport;

  // string constants
  private static final String DEFAULT_DEGREE = "Default Degree";
  private static final String DEFAULT_NUM_HISTOGRAM_BUCKETS = "Default Num Histogram Buckets";
  private static final String DEFAULT_SAMPLING_PERCENTAGE = "Default Sampling Percentage";
  private static final String DEGREE = "Degree";
  private static final String ACTION = "Action";
  private static final String SAMPLING_PERCENTAGE = "Sampling Percentage";
  private static final String NUM_HISTOGRAM_BUCKETS = "Num Histogram Buckets";
  private static final String CONNECTION_WAS_NULL_FROM_CONNECTION_POOL = "Connection was null from connection pool";
  private static final String AUTOCOMMIT_ON = "Autocommit on";
  private static final String NONE = "None";
  private static final String READ_COMMITTED = "Read Committed";
  private static final String READ_UNCOMMITTED = "Read Uncommitted";
  private static final String REPEATABLE_READ = "Repeatable Read";
  private static final String SERIALIZABLE = "Serializable";
  private static final String UNDEFINED_ = "Undefined ";
  private static final String TRANSACTION_ISOLATION_LEVEL = "Transaction isolation level";
  private static final String READ_ONLY = "Read Only";
  private static final String SQLEXCEPTION_CAUGHT_REFERENCING_CONNECTION_FROM_POOL = "SQLException caught referencing connection from pool";
  private static final String EXTERNALLY_MANAGED = "Externally managed";

  /**
   * These labels are instance fields rather than static ones, so each is looked up through
   * DisplayKey when an instance is constructed.
   */
  private final String ATTRIBUTE = DisplayKey.get("Java.DatabaseParameters.Attribute");
  private final String ATTRIBUTE_VALUE = DisplayKey.get("Java.DatabaseParameters.AttributeValue");
  private final String DEFAULT_ATTRIBUTE_VALUE = DisplayKey.get("Java.DatabaseParameters.DefaultAttributeValue");
  private final String ELNOVIO_DATABASE_CONFIG = DisplayKey.get("Java.DatabaseParameters.ElnovioDatabaseConfig");
  private final String DATABASE_CONFIG_TABLESPACE_MAPPINGS = DisplayKey.get("Java.DatabaseParameters.DatabaseTablespaceMappings");
  private final String DATABASE_CONNECTION_PROPERTIES = DisplayKey.get("Java.DatabaseParameters.DatabaseConnectionProperties");
  private final String PARAM_NAME = DisplayKey.get("Java.DatabaseParameters.ParamName");
  private final String PARAM_VALUE = DisplayKey.get("Java.DatabaseParameters.ParamValue");
  private final String VERSION_PROPERTIES = DisplayKey.get("Web.InternalTools.InfoPages.RuntimeEnvironment.VersionProperties");
  private final String VERSION_KEY = DisplayKey.get("Web.InternalTools.InfoPages.RuntimeEnvironment.Key");
  private final String VERSION_VALUE = DisplayKey.get("Web.InternalTools.InfoPages.RuntimeEnvironment.Value");
  private final String QUERIES_EXECUTED_TO_BUILD_DOWNLOAD = DisplayKey.get("Java.DatabaseParameters.QueriesExecutedToBuildDownload");
  private final String SUMMARY_OF_QUERIES_EXECUTED_TO_BUILD_DOWNLOAD = DisplayKey.get("Java.DatabaseParameters.SummaryOfQueriesExecutedToBuildDownload");
  /**
   * NAME is a fixed literal, while VALUE is looked up through DisplayKey like the labels above.
   */
  protected final String NAME = "name";
  protected final String VALUE = DisplayKey.get("Java.DatabaseParameters.Value");

  /**
   * Records the queries run through getDatabaseParameterSet and runStoredProcedure, which lets the
   * two query report sets list and total them. getContext creates it on first use, and
   * createContext replaces it, which drops every query recorded so far.
   */
  private InstrumentationContextBase _context;

  /**
   * Guava loading cache keyed by the storage helper. Each entry expires five minutes after it is
   * written, so storage requests within that window reuse the same list instead of querying the
   * database again. The loader delegates to getDatabaseStorageSetsImpl, so every cached list
   * already ends with the version set.
   */
  private final LoadingCache<DatabaseStorageHelper, List<DatabaseParameterSet>> _parameterSetCache =
    CacheBuilder.newBuilder()
      .expireAfterWrite(5, TimeUnit.MINUTES)
      .build(
        new CacheLoader<DatabaseStorageHelper, List<DatabaseParameterSet>>()
        {
          @Override
          public List<DatabaseParameterSet> load( DatabaseStorageHelper databaseStorageHelper )
            throws Exception
          {
            // A failure in this load reaches callers through the cache's get as a wrapped
            // exception, which getDatabaseStorageSets unwraps.
            return getDatabaseStorageSetsImpl( databaseStorageHelper );
          }
        }
      );

  protected AbstractDatabaseParametersSupport()
  {
    // Because this runs at construction, the database dependencies must already be available when
    // a subclass is instantiated.
    _dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
  }

  public boolean supportsDatabaseParameters()
  {
    return true;
  }

  public void initDirectory( String directoryName )
  {
    try
    {
      // The path is the temp directory, a separator and directoryName, for example
      // "<temp>/DatabaseParametersInfo" for the default download. The table-sorting script is then
      // copied into that directory so the rendered pages can sort their tables.
      _dbParmsDir = ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator + directoryName;
      DatabaseHTMLSupport.createDirectory( _dbParmsDir );
      SortTableJavaScriptUtil.copyJsFileToTarget( _dbParmsDir );
    }
    catch ( TIoException e )
    {
      // The trace is printed, and the error is rethrown unchecked so callers see a
      // RuntimeException. _dbParmsDir may already hold the new path at that point.
      e.printStackTrace();
      throw new RuntimeException( "Error rendering Database Parameters Info", e );
    }
  }

  public void renderPage( String fileName )
  {
    // Every call rebuilds all sets, meaning the subclass core sets plus the version set, so each
    // render reads the database again. The render target is _dbParmsDir, so initDirectory has to
    // run first.
    DatabaseParameterSet[] databaseParameterSets = getDatabaseParameterSets();
    String reportTitle = "Database Parameters Report";

    // The title is the subclass prefix followed by the fixed report name. fileName names the page
    // written inside the directory.
    DatabaseHTMLSupport.renderDatabaseInfo( databaseParameterSets, _dbParmsDir,
                                            getReportTitlePrefix() + reportTitle, false, fileName );
  }

  public File downloadDatabaseParametersInfo()
  {
    return downloadDatabaseParametersInfo( "DatabaseParametersInfo" );
  }

  /**
   * Creates the directory, renders index.html into it, and then zips the directory. The zip is
   * always named DatabaseParametersInfo.zip in the temp directory, whatever topLevelDirectory is,
   * and deleteDatabaseParametersInfo removes that same name.
   */
  public File downloadDatabaseParametersInfo( String topLevelDirectory )
  {
    initDirectory( topLevelDirectory );
    renderPage( "index.html" );

    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();

    String zipFilePath = tempDir + File.separator + "DatabaseParametersInfo.zip";
    ZipUtil.zipDirectory( _dbParmsDir, zipFilePath, true );

    return new File( zipFilePath );
  }

  public File downloadDatabaseStorageInfo( DatabaseStorageHelper databaseStorageHelper )
  {
    // If the helper is non-null, this goes through the cache, so the report can reflect data up to
    // five minutes old unless the cache was refreshed first.
    DatabaseParameterSet[] databaseStorageSets = getDatabaseStorageSets( databaseStorageHelper );

    // With no sets, no directory or zip is created and the caller receives null.
    if ( databaseStorageSets.length == 0 )
    {
      return null;
    }

    _dbInfoDir = ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator + "DatabaseStorageInfo";
    String reportTitle = "Database Storage Information Report";

    // Unlike renderPage, this renders each set on its own page inside the storage directory.
    DatabaseHTMLSupport.renderDatabaseInfoIntoSeparatePages( databaseStorageSets, _dbInfoDir, getReportTitlePrefix() + reportTitle );

    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();

    String zipFilePath = tempDir + File.separator + "DatabaseStorageInfo.zip";
    ZipUtil.zipDirectory( _dbInfoDir, zipFilePath, true );

    return new File( zipFilePath );
  }

  public void deleteDatabaseParametersInfo()
  {
    // A null path means nothing was generated in this instance, so there is nothing to remove.
    if ( _dbParmsDir == null )
    {
      return;
    }

    // Removes the directory first and then the zip. The boolean result of File.delete is ignored,
    // so a missing zip is not treated as an error.
    FileUtil.deleteDirectoryRecursively( new File( _dbParmsDir ) );
    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    String zipFilePath = tempDir + File.separator + "DatabaseParametersInfo.zip";
    new File( zipFilePath ).delete();
  }

  public void deleteDatabaseStorageInfo()
  {
    // Same guard as the parameters delete: if no storage report was generated, the method returns
    // early.
    if ( _dbInfoDir == null )
    {
      return;
    }

    FileUtil.deleteDirectoryRecursively( new File( _dbInfoDir ) );
    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    String zipFilePath = tempDir + File.separator + "DatabaseStorageInfo.zip";
    new File( zipFilePath ).delete();
  }


  public DatabaseParameterSet getDatabaseTypeInfoSet()
  {
    // Five columns: the configured database type first, then four values read from a live
    // connection.
    String[] typeCols = new String[]{
      DisplayKey.get( "Java.DatabaseParameters.DatabaseAndDriver.DatabaseType" ),
      DisplayKey.get( "Java.DatabaseParameters.DatabaseAndDriver.DatabaseProductName" ),
      DisplayKey.get( "Java.DatabaseParameters.DatabaseAndDriver.DatabaseVersion" ),
      DisplayKey.get( "Java.DatabaseParameters.DatabaseAndDriver.JDBCDriverName" ),
      DisplayKey.get( "Java.DatabaseParameters.DatabaseAndDriver.JDBCDriverVersion" )
    };
    DatabaseParameterSet set = new DatabaseParameterSet( typeCols );
    set.setName( DisplayKey.get( "Java.DatabaseParameters.DatabaseAndDriver" ) );
    String[] typeInfo = new String[5];

    DbConfigType dbtype = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDbtype();
    // The first value comes from configuration, not from the connection, so it shows the
    // configured type even if the driver reports a different product.
    typeInfo[0] = dbtype.toString();

    // Read the driver and product info over a read-only connection.
    ConnectionHandlerFactory.reserveForReadOnly();
    ConnectionHandler connHandler = ConnectionHandlerFactory.getActiveConnection();
    String[] values = connHandler.getDbTypeInfo();
    connHandler.closeReadOnlyConnection();
    ConnectionHandlerFactory.release();

    // Copies the handler's first four values in order into the product name, product version,
    // driver name and driver version columns, which gives a single row.
    typeInfo[1] = values[0];
    typeInfo[2] = values[1];
    typeInfo[3] = values[2];
    typeInfo[4] = values[3];
    set.add( typeInfo );

    return set;

  }

  public DatabaseParameterSet getDatabaseConfig()
  {
    // The three columns are attribute, value and default.
    DatabaseParameterSet set = new DatabaseParameterSet( ATTRIBUTE, ATTRIBUTE_VALUE, DEFAULT_ATTRIBUTE_VALUE );
    set.setName( ELNOVIO_DATABASE_CONFIG );
    DatabaseXMLNode databaseXMLNode = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode();

    // Starts at indent 0 with alwaysSave false. That leaves out the upgrade and connection pool
    // subtrees, which appear in their own sets from getDatabaseConfigUpgradeSettings and
    // getDatabaseConnectionPoolSettings.
    saveXMLNode( set, databaseXMLNode, false, 0 );
    return set;
  }

  private boolean isXMLNodeSavedInSpecificSection( PLXMLNode xmlNode )
  {
    // True for the three node types that have their own report sections. saveXMLNode skips them
    // unless alwaysSave is set.
    return xmlNode instanceof UpgradeXMLNode ||
      xmlNode instanceof DbcpConnectionPoolXMLNode ||
      xmlNode instanceof JndiConnectionPoolXMLNode;
  }

  private void addNodeToSet( DatabaseParameterSet set, PLXMLNode node, String prefix )
  {
    // The label is the prefix, a dot, and the element name in angle brackets. For example, prefix
    // "<a>" with element "b" gives "<a>.<b>", and a null prefix gives just "<b>". Children receive
    // this label as their prefix, so labels grow longer with depth.
    String elementName = node.getElementName();
    String element = (prefix == null ? "" : prefix + ".") + "<" + elementName + ">";
    XMLNodeInstanceTypeInfo typeInfo =
      (XMLNodeInstanceTypeInfo) XMLNodeIntrinsicTypeFactory.getType( node.getClass() ).getTypeInfo();
    // Uses every attribute declared by the node's type, not only the ones set on the node, and
    // sorts them by name so rows come out in a stable order.
    Map<String, XMLAttributeDeclaration> attributeMap = typeInfo.getAttributeMap();
    List<String> attributeNames = new ArrayList( attributeMap.keySet() );
    Collections.sort( attributeNames );

    for ( String attributeName : attributeNames )
    {
      String attributeValue = node.getAttributeValue( attributeName );
      // Two targeted masks, each keyed on both the element and the attribute: the connection
      // pool's JDBC URL goes through stripPasswordFromUrl, and the reset tool's system password is
      // replaced by asterisks.
      if ( elementName.equals( DbcpConnectionPoolXMLNode.ELEMENT_NAME.getLocalPart() ) &&
        attributeName.equals( DbcpConnectionPoolXMLNode.JDBC_URL.getAttributeName() ) )
      {
        attributeValue = stripPasswordFromUrl( attributeValue );
      }
      if ( elementName.equals( ResetToolParamsXMLNode.ELEMENT_NAME.getLocalPart() ) &&
        attributeName.equals( ResetToolParamsXMLNode.SYSTEM_PASSWORD.getAttributeName() ) )
      {
        attributeValue = "********";
      }
      // A declared attribute without a default is shown as "<no default>". Each row holds the
      // label, the attribute name, the value and the default.
      String defaultValue = attributeMap.get( attributeName ).getDefault();

      if ( defaultValue == null )
      {
        defaultValue = "<no default>";
      }

      set.add( element, attributeName, attributeValue, defaultValue );
    }
    addChildrenNodesToSet( set, node, element );
  }

  /**
   * Groups children by element name, then visits the groups in sorted name order while keeping
   * document order within each group. For example, children b1, a1, b2 are visited as a1, b1, b2.
   * Each child is added through addNodeToSet, which recurses back into this method.
   */
  protected void addChildrenNodesToSet( DatabaseParameterSet set, PLXMLNode node, String prefix )
  {
    Map<String, List<PLXMLNode>> childrenByElementName = new HashMap<String, List<PLXMLNode>>();

    for ( PLXMLNode child : node.getChildren() )
    {
      String elementName = child.getElementName();
      List<PLXMLNode> childrenList = childrenByElementName.get( elementName );
      if ( childrenList == null )
      {
        childrenList = new ArrayList<PLXMLNode>();
        childrenByElementName.put( elementName, childrenList );
      }

      childrenList.add( child );
    }

    List<String> elementNames = new ArrayList( childrenByElementName.keySet() );
    Collections.sort( elementNames );

    for ( String elementName : elementNames )
    {
      for ( PLXMLNode child : childrenByElementName.get( elementName ) )
      {
        addNodeToSet( set, child, prefix );
      }
    }
  }

  /**
   * The subclass list must be mutable, because the version set is appended to its end. A new array
   * is returned on every call.
   */
  public DatabaseParameterSet[] getDatabaseParameterSets()
  {
    List<DatabaseParameterSet> databaseParameterSets = getDatabaseParameterSetsCore();
    databaseParameterSets.add( getVersionInfoSet() );
    return databaseParameterSets.toArray( new DatabaseParameterSet[databaseParameterSets.size()] );
  }

  /**
   * Subclasses return the database-specific parameter sets in report order. The list must accept
   * add, since the version set is appended to it.
   */
  protected abstract List<DatabaseParameterSet> getDatabaseParameterSetsCore();

  public DatabaseParameterSet getVersionInfoSet()
  {
    // The two schema version rows come first and are read from the database on every call. They
    // are followed by one row per Version property, in the order getPropertyKeys returns them.
    Object[] versionKeys = Version.getPropertyKeys();
    DatabaseParameterSet versionInfoSet = new DatabaseParameterSet( VERSION_KEY, VERSION_VALUE );
    versionInfoSet.setName( VERSION_PROPERTIES );

    SchemaVersion schemaVersion = SchemaVersion.readFromDatabase( DatabaseDependencies.getDatabase() );
    versionInfoSet.add( "Application Schema Version", schemaVersion.getApplicationMinorVersion() );
    versionInfoSet.add( "Platform Schema Version", schemaVersion.getPlatformMinorVersion() );

    for ( Object versionKey : versionKeys )
    {
      // Keys and values are cast to String, so a non-String key or value would throw
      // ClassCastException.
      String key = (String) versionKey;
      String value = (String) Version.getPropertyValue( key );
      versionInfoSet.add( key, value );
    }

    return versionInfoSet;
  }

  /**
   * Used by the cache loader and directly when the helper is null. As above, the subclass list
   * must be mutable.
   */
  private List<DatabaseParameterSet> getDatabaseStorageSetsImpl( DatabaseStorageHelper databaseStorageHelper )
  {
    List<DatabaseParameterSet> databaseStorageSets = getDatabaseStorageSetsCore( databaseStorageHelper );
    databaseStorageSets.add( getVersionInfoSet() );
    return databaseStorageSets;
  }

  public DatabaseParameterSet[] getDatabaseStorageSets( DatabaseStorageHelper databaseStorageHelper )
  {
    return getDatabaseStorageSets( databaseStorageHelper, false );
  }

  public DatabaseParameterSet[] getDatabaseStorageSetsRefreshCache( DatabaseStorageHelper databaseStorageHelper )
  {
    return getDatabaseStorageSets( databaseStorageHelper, true );
  }

  private DatabaseParameterSet[] getDatabaseStorageSets( DatabaseStorageHelper databaseStorageHelper, boolean refreshCache )
  {
    try
    {
      List<DatabaseParameterSet> databaseStorageSets;
      // Guava caches do not accept null keys, so a null helper bypasses the cache and loads fresh
      // data each time.
      if ( databaseStorageHelper == null )
      {
        databaseStorageSets = getDatabaseStorageSetsImpl( null );
      }
      else
      {
        // Invalidating before the get forces the cache to load again, so a refreshed request
        // always queries the database.
        if ( refreshCache )
        {
          _parameterSetCache.invalidate( databaseStorageHelper );
        }
        databaseStorageSets = _parameterSetCache.get( databaseStorageHelper );
      }
      // The array is new on every call, but the set objects in it are the same instances held by
      // the cache entry.
      return databaseStorageSets.toArray( new DatabaseParameterSet[databaseStorageSets.size()] );
    }
    catch ( ExecutionException e )
    {
      // Unwraps the loader's failure and rethrows its cause without the checked wrapper. The
      // return statement only completes the catch block.
      ExceptionUtil.throwUnchecked( e.getCause() );
      return null;
    }
  }

  /**
   * The capability flags below are this base's defaults, and subclasses may override them.
   */
  public boolean supportsSpecifyingTablesAndModeForIndexPhysicalStats()
  {
    return false;
  }

  public boolean supportsEstimatingCompressionSettings()
  {
    return true;
  }

  public boolean supportsSeparateCompressionReport()
  {
    return false;
  }


  /**
   * When the set asks to be transformed, it is split into several sets, one per run of equal
   * first-column values. Each new set copies the column names, key columns, row label, widths,
   * transform name and sparse column array. Its name is the first-column value, and its render
   * name is that value followed by the transform name. Runs are detected only between adjacent
   * rows, so for first-column values A, A, B, A the result is three sets named A, B and A holding
   * 2, 1 and 1 rows.
   */
  public DatabaseParameterSet[] getTransformedSetArrayToRender( DatabaseParameterSet set )
  {
    List<DatabaseParameterSet> databaseSets = new ArrayList<DatabaseParameterSet>();

    Object[][] attributeValues = set.getAttributeValues();

    // Return the original set if no data or if we shouldn't transform this set.
    if ( !set.shouldTransformThisSet() || attributeValues.length == 0 )
    {
      databaseSets.add( set );
      return databaseSets.toArray( new DatabaseParameterSet[databaseSets.size()] );
    }

    // Create the first DatabaseParameterSet rendering element.
    DatabaseParameterSet curSet =
      new DatabaseParameterSet( set.getAttributeNames(), set.getKeyColumns(), set.getRowItemLabel() );
    databaseSets.add( curSet );
    curSet.setWidths( set.getWidths() );

    // Set up the name and render name for the first set.
    String curName = (String) attributeValues[0][0];
    curSet.setName( curName );
    curSet.setTransformName( set.getTransformName() );
    curSet.setRenderName( curName + set.getTransformName() );

    curSet.setSparseColumnSetArray( set.getSparseColumnSetArray() );

    // Iterate over each of the attributes and add/create the rows for each set.
    for ( Object[] attr : attributeValues )
    {

      // equals is called on curName, so a first-column value that is not a String never matches it
      // and always starts a new set.
      if ( !curName.equals( attr[0] ) )
      {
        curSet =
          new DatabaseParameterSet( set.getAttributeNames(), set.getKeyColumns(), set.getRowItemLabel() );
        databaseSets.add( curSet );
        curSet.setWidths( set.getWidths() );

        // Set up the name and render name for a subsequent set.
        curName = (String) attr[0];
        curSet.setName( curName );
        curSet.setTransformName( set.getTransformName() );
        curSet.setRenderName( curName + set.getTransformName() );

        curSet.setSparseColumnSetArray( set.getSparseColumnSetArray() );
      }

      // Add the current row to this set.
      curSet.add( attr );

    }

    return databaseSets.toArray( new DatabaseParameterSet[databaseSets.size()] );
  }

  /**
   * Subclasses return the storage sets for the helper, which may be null. The list must accept
   * add, and its result is cached for non-null helpers.
   */
  protected abstract List<DatabaseParameterSet> getDatabaseStorageSetsCore( DatabaseStorageHelper databaseStorageHelper );

  public DatabaseParameterSet getDatabaseConfigUpgradeSettings()
  {
    DatabaseParameterSet set = new DatabaseParameterSet( ATTRIBUTE, ATTRIBUTE_VALUE, DEFAULT_ATTRIBUTE_VALUE );
    set.setName( DisplayKey.get( "Java.DatabaseParameters.ElnovioDatabaseUpgradeConfiguration" ) );
    // This subtree is saved with alwaysSave true, because saveXMLNode would otherwise skip
    // UpgradeXMLNode.
    UpgradeXMLNode upgradeXMLNode =
      DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getUpgradeXMLNode();

    saveXMLNode( set, upgradeXMLNode, true, 0 );
    return set;
  }

  /**
   * Emits one row for the element with empty value and default, then one row per attribute
   * actually present on the node, then recurses into the children. If the node is skipped, its
   * whole subtree is skipped, because the check wraps the recursion too.
   */
  private void saveXMLNode( DatabaseParameterSet set, PLXMLNode xmlNode, boolean alwaysSave, int indent )
  {
    if ( alwaysSave || !isXMLNodeSavedInSpecificSection( xmlNode ) )
    {
      // The post-increment puts the element label at indent and its attributes at indent + 1, and
      // children are called with indent + 2. For example, a root at 0 gets no spaces, its
      // attributes get 2 spaces, a child element gets 4 spaces and that child's attributes get 6.
      set.add( getElementName( xmlNode, indent++ ), "", "" );

      IXmlNodeType nodeIntrinsicType = XMLNodeIntrinsicTypeFactory.getType( xmlNode.getClass() );
      // Defaults come from the type's declared defaults. An attribute with no declared default
      // gets null in the default column.
      Map<String, String> attributeDefaults =
        ( (XMLNodeInstanceTypeInfo) nodeIntrinsicType.getTypeInfo() ).getAttributeDefaults();

      Map<String, String> attributes = xmlNode.getAttributes();
      for ( Map.Entry<String, String> entry : attributes.entrySet() )
      {
        String attributeName = entry.getKey();
        String defaultValue = attributeDefaults.get( attributeName );
        String actualValue;
        // Masking here depends only on the attribute name, on any element: the system username and
        // password become asterisks, and any attribute named like the JDBC URL has its password
        // masked through _dbSupport.
        if ( attributeName.equals( ResetToolParamsXMLNode.SYSTEM_USERNAME.getAttributeName() ) ||
          attributeName.equals( ResetToolParamsXMLNode.SYSTEM_PASSWORD.getAttributeName() ) )
        {
          actualValue = "********";
        }
        else if ( attributeName.equals( DbcpConnectionPoolXMLNode.JDBC_URL.getAttributeName() ) )
        {
          actualValue = _dbSupport.maskPasswordInJdbcURL( entry.getValue() );
        }
        else
        {
          actualValue = entry.getValue();
        }

        StringBuilder attributeNameSB = new StringBuilder();
        indent( attributeNameSB, indent );
        attributeNameSB.append( attributeName );
        set.add( attributeNameSB.toString(), actualValue, defaultValue );
      }

      for ( PLXMLNode childXMLNode : xmlNode.getChildren() )
      {
        // alwaysSave is passed down unchanged. Inside an always-saved subtree, nested
        // dedicated-section nodes are included, while with false such nodes are skipped at any
        // depth.
        saveXMLNode( set, childXMLNode, alwaysSave, indent + 1 );
      }
    }
  }

  private String getElementName( PLXMLNode xmlNode, int indent )
  {
    // Two spaces per indent level, then the element name in angle brackets. For example, indent 1
    // and element x give "  <x>".
    StringBuilder elementName = new StringBuilder();
    indent( elementName, indent );
    elementName.append( "<" ).append( xmlNode.getElementName() ).append( ">" );
    return elementName.toString();
  }

  private void indent( StringBuilder strBuilder, int indent )
  {
    // A zero or negative indent appends nothing.
    for ( int i = 0; i < indent; i++ )
    {
      strBuilder.append( "  " );
    }
  }

  public DatabaseParameterSet getDatabaseConfigDatabaseStatistics()
  {
    // Two columns. Rows come from a statistics config built on every call.
    String[] typeCols = new String[]{ ATTRIBUTE, ATTRIBUTE_VALUE };
    DatabaseParameterSet set = new DatabaseParameterSet( typeCols );
    set.setName( DisplayKey.get( "Java.DatabaseParameters.ElnovioDatabaseConfigStatisticsSettings" ) );

    DatabaseStatisticsConfig databaseStatisticsConfig =
      DatabaseDependencies.getDatabase().getDBStatisticsSupport().buildDatabaseStatisticsConfig();

    // The three database-wide defaults come first.
    set.add( DEFAULT_DEGREE, Integer.toString( databaseStatisticsConfig.getDegree() ) );
    set.add( DEFAULT_NUM_HISTOGRAM_BUCKETS, Integer.toString( databaseStatisticsConfig.getDefaultNumHistogramBuckets() ) );
    set.add( DEFAULT_SAMPLING_PERCENTAGE, Integer.toString( databaseStatisticsConfig.getSamplingPercentage() ) );

    Collection<TableStatisticsConfig> tableStatisticsConfigs = databaseStatisticsConfig.getTableStatisticsConfigs();
    for ( TableStatisticsConfig tableStatisticsConfig : tableStatisticsConfigs )
    {
      String tableName = tableStatisticsConfig.getName();
      // Labels bracket the table name, so table T gives "[T].Degree", "[T].Sampling Percentage"
      // and "[T].Action". Tables and histograms appear in the iteration order of their
      // collections.
      set.add( "[" + tableName + "]." + DEGREE, Integer.toString( tableStatisticsConfig.getDegree() ) );
      set.add( "[" + tableName + "]." + SAMPLING_PERCENTAGE,
               Integer.toString( tableStatisticsConfig.getSamplingPercentage() ) );
      set.add( "[" + tableName + "]." + ACTION, tableStatisticsConfig.getActionConfigType().toString() );

      for ( HistogramStatisticsConfig histogramStatisticsConfig : tableStatisticsConfig.getHistogramStatisticsConfigs() )
      {
        // For example, table T with histogram H gives labels such as "[T].[Histogram: H].Num
        // Histogram Buckets".
        String tableHistDescriptor = "[" + tableName + "].[Histogram: " + histogramStatisticsConfig.getName() + "].";
        set.add( tableHistDescriptor + DEGREE, Integer.toString( histogramStatisticsConfig.getDegree() ) );
        set.add( tableHistDescriptor + NUM_HISTOGRAM_BUCKETS, Integer.toString( histogramStatisticsConfig.getNumBuckets() ) );
        set.add( tableHistDescriptor + SAMPLING_PERCENTAGE,
                 Integer.toString( histogramStatisticsConfig.getSamplingPercentage() ) );
      }
    }

    return set;
  }

  public DatabaseParameterSet getDatabaseConnectionAttributes()
  {
    String[] typeCols = new String[]{ PARAM_NAME, PARAM_VALUE };
    DatabaseParameterSet set = new DatabaseParameterSet( typeCols );
    set.setName( DATABASE_CONNECTION_PROPERTIES );

    // try-with-resources closes the connection, and getDbConnectionAttributes also closes it.
    // Under the JDBC contract, closing an already closed Connection has no effect, and a null
    // connection is skipped by the automatic close. An SQLException from getConnection or from
    // this close is rethrown as a RuntimeException.
    try ( Connection connection = DatabaseDependencies.getDatabase().getConnectionPool().getConnection() )
    {
      getDbConnectionAttributes( set, connection );
    }
    catch ( SQLException e )
    {
      throw new RuntimeException( e );
    }

    return set;
  }

  private void getDbConnectionAttributes( DatabaseParameterSet set, Connection connection )
  {
    // This method does not throw SQLException. A null connection produces one marker row. A
    // failure while reading produces an error row with the exception message, and rows added
    // before the failure stay in the set.
    if ( connection == null )
    {
      set.add( CONNECTION_WAS_NULL_FROM_CONNECTION_POOL, "" );
    }
    else
    {
      try
      {
        set.add( AUTOCOMMIT_ON, Boolean.toString( connection.getAutoCommit() ) );

        String isoLevel;
        // Maps the JDBC isolation constants to readable labels. Any other code is shown as
        // "Undefined " followed by the raw number.
        switch ( connection.getTransactionIsolation() )
        {
          case Connection.TRANSACTION_NONE:
            isoLevel = NONE;
            break;
          case Connection.TRANSACTION_READ_COMMITTED:
            isoLevel = READ_COMMITTED;
            break;
          case Connection.TRANSACTION_READ_UNCOMMITTED:
            isoLevel = READ_UNCOMMITTED;
            break;
          case Connection.TRANSACTION_REPEATABLE_READ:
            isoLevel = REPEATABLE_READ;
            break;
          case Connection.TRANSACTION_SERIALIZABLE:
            isoLevel = SERIALIZABLE;
            break;
          default:
            isoLevel = UNDEFINED_ + connection.getTransactionIsolation();
            break;
        }
        set.add( TRANSACTION_ISOLATION_LEVEL, isoLevel );

        set.add( READ_ONLY, Boolean.toString( connection.isReadOnly() ) );

        // add database and driver info
        DatabaseMetaData dbMetaData = connection.getMetaData();
        set.add( "Database product name", dbMetaData.getDatabaseProductName() );
        set.add( "Database product version", dbMetaData.getDatabaseProductVersion() );
        set.add( "Database major version", Integer.toString( dbMetaData.getDatabaseMajorVersion() ) );
        set.add( "Database minor version", Integer.toString( dbMetaData.getDatabaseMinorVersion() ) );
        set.add( "Driver name", dbMetaData.getDriverName() );
        set.add( "Driver version", dbMetaData.getDriverVersion() );
        set.add( "Driver major version", Integer.toString( dbMetaData.getDriverMajorVersion() ) );
        set.add( "Driver minor version", Integer.toString( dbMetaData.getDriverMinorVersion() ) );
      }
      catch ( SQLException e )
      {
        set.add( SQLEXCEPTION_CAUGHT_REFERENCING_CONNECTION_FROM_POOL, e.getMessage() );
      }
      finally
      {
        // A failure during close is ignored, so it never replaces an error row added above.
        try
        {
          connection.close();
        }
        catch ( SQLException e )
        {
          /* Do nothing */
        }
      }
    }
  }

  public DatabaseParameterSet getDatabaseTablespaceMappings()
  {
    String[] typeCols = new String[]{ "Logical Name", "Physical Name" };
    DatabaseParameterSet set = new DatabaseParameterSet( typeCols );
    set.setName( DATABASE_CONFIG_TABLESPACE_MAPPINGS );
    // One row per logical-to-physical name pair. The set may be empty, in which case
    // getCommonDBParameterSets leaves it out of the report.
    for ( Pair<String, String> tablespaceConfig : DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().getDataspaceConfigs() )
    {
      set.add( tablespaceConfig.getFirst(), tablespaceConfig.getSecond() );
    }
    return set;
  }

  /**
   * Fills column indexcolnamesindex of every row in place with the comma-separated column names of
   * that row's index, taken from catalog rows keyed by table name. A row whose index name is
   * "<null>" gets "<table>" instead. A table with no catalog entry, or an index name with no
   * matching rows, gets an empty string.
   */
  protected void addIndexColumnNames( DatabaseParameterSet set, int tableindex, int indexindex, int indexcolnamesindex )
  {
    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
    Map<String, List<RawColumnBasedIndexRow>> cbiMap = dbCatalogSupport.getAllRawColumnBasedIndexRowsKeyedByTableName( true );

    Object[][] attributeValues = set.getAttributeValues();

    String previousTablename = "";
    List<RawColumnBasedIndexRow> cbiList = null;
    for ( int i = 0; i < attributeValues.length; i++ )
    {
      Object[] attributeValue = attributeValues[i];
      StringBuilder keyRows = new StringBuilder();
      String indexname = (String) attributeValue[indexindex];
      // The index cell is cast to String and compared directly, so every row must hold a non-null
      // string in indexindex.
      if ( indexname.equals( "<null>" ) )
      {
        keyRows.append( "<table>" );
      }
      else
      {
        String tablename = (String) attributeValue[tableindex];

        // Only need to set the list of columns if we have a new table.
        if ( !previousTablename.equalsIgnoreCase( tablename ) )
        {
          previousTablename = tablename;
          cbiList = cbiMap.get( previousTablename );
        }
        if ( cbiList != null )
        {
          int position = 0;
          for ( Object aCbiList : cbiList )
          {
            RawColumnBasedIndexRow rcbir = (RawColumnBasedIndexRow) aCbiList;
            // Matches index names case-insensitively and appends columns in catalog list order.
            // With assertions enabled, the positions of non-spatial columns must strictly increase
            // along that order.
            if ( rcbir.getIndexName().equalsIgnoreCase( indexname ) )
            {
              if ( keyRows.length() > 0 )
              {
                keyRows.append( ", " );
              }
              keyRows.append( rcbir.getColumnName() );
              assert rcbir.isSpatial() || rcbir.getPosition() > position;
              position = rcbir.getPosition();
            }
          }
        }
      }
      attributeValues[i][indexcolnamesindex] = keyRows.toString();
    }
  }

  public DatabaseParameterSet getDatabaseConnectionPoolSettings()
  {
    DatabaseParameterSet set = new DatabaseParameterSet( ATTRIBUTE, ATTRIBUTE_VALUE, DEFAULT_ATTRIBUTE_VALUE );
    set.setName( DisplayKey.get( "Java.DatabaseParameters.DatabaseConnectionPoolSettings" ) );
    DatabaseXMLNode databaseXMLNode = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode();
    PLXMLNode connectionPool;
    // The DBCP pool is used when it is configured and the JNDI pool otherwise, and the "Externally
    // managed" row records which was chosen: false for DBCP, true for JNDI. That row passes a
    // Boolean value and a null default.
    if ( databaseXMLNode.getDbcpConnectionPoolXMLNode() != null )
    {
      connectionPool = databaseXMLNode.getDbcpConnectionPoolXMLNode();
      set.add( EXTERNALLY_MANAGED, false, null );
    }
    else
    {
      connectionPool = databaseXMLNode.getJndiConnectionPoolXMLNode();
      set.add( EXTERNALLY_MANAGED, true, null );
    }
    // alwaysSave is true because both pool node types are otherwise skipped by saveXMLNode.
    saveXMLNode( set, connectionPool, true, 0 );
    return set;
  }

  // Code for running sql and SPROCs

  protected void createContext()
  {
    // Replaces any existing context, which drops the queries recorded so far. Without this call,
    // getContext creates a context on first use.
    _context = new InstrumentationContextBase();
  }

  public InstrumentationContextBase getContext()
  {
    // Lazily creates the context, so both query report sets work even if createContext was never
    // called.
    if ( _context == null )
    {
      _context = new InstrumentationContextBase();
    }
    return _context;
  }

  public DatabaseParameterSet getQueriesExecutedToBuildDownload()
  {
    String[] attributeNames = new String[]{
      "Start Time", "End Time", "Duration (seconds)", "Number of Rows Returned", "Query", "Description"
    };
    // Six columns with null key columns and row label, and one row per query recorded in the
    // current context.
    DatabaseParameterSet set = new DatabaseParameterSet( attributeNames, null, null );

    set.setName( QUERIES_EXECUTED_TO_BUILD_DOWNLOAD );

    for ( InstrumentedInstrumentationQuery iiq : getContext().getInstrumentedQueries() )
    {
      Object[] attributes =
        new Object[]{ new Timestamp( iiq.getStartTime().getTime() ), new Timestamp( iiq.getEndTime().getTime() ),
                      iiq.getDurationInSeconds(), iiq.getNumRowsReturned(), iiq.getQuery(), iiq.getDescription() };
      set.add( attributes );
    }

    return set;
  }

  public DatabaseParameterSet getSummaryOfQueriesExecutedToBuildDownload()
  {
    String[] attributeNames = new String[]{
      "Num Queries", "Total DB Time (milliseconds)"
    };
    DatabaseParameterSet set = new DatabaseParameterSet( attributeNames, null, null );

    set.setName( SUMMARY_OF_QUERIES_EXECUTED_TO_BUILD_DOWNLOAD );

    // A single row holding the query count and total elapsed time from the same context, so it
    // covers only the queries made since that context was created.
    Object[] attributes =
      new Object[]{ getContext().getNumInstrumentationQueries(), getContext().getElapsedTimeForInstrumentationQueries() };
    set.add( attributes );

    return set;
  }

  public DatabaseParameterSet getLOBDetailsSet( String tableName )
  {
    // This base returns null rather than an empty set, so callers of the base version must handle
    // null.
    return null;
  }

  /**
   * Fixes the order of the common report sections: type info, connection pool, configuration,
   * tablespace mappings (only if non-empty), statistics, upgrade settings, then connection
   * attributes. Several of these sets open connections or read the database, so each call costs
   * round trips.
   */
  protected final void getCommonDBParameterSets( List<DatabaseParameterSet> setList )
  {
    setList.add( getDatabaseTypeInfoSet() );

    setList.add( getDatabaseConnectionPoolSettings() );

    setList.add( getDatabaseConfig() );

    DatabaseParameterSet tablespaceMappingsParameterSet = getDatabaseTablespaceMappings();
    if ( tablespaceMappingsParameterSet.getAttributeValues().length > 0 )
    {
      setList.add( tablespaceMappingsParameterSet );
    }

    setList.add( getDatabaseConfigDatabaseStatistics() );

    setList.add( getDatabaseConfigUpgradeSettings() );

    setList.add( getDatabaseConnectionAttributes() );
  }

  private String stripPasswordFromUrl( String value )
  {
    // The URL is first passed through changeJdbcUrlParameter and then has its password masked.
    // This is used for the connection pool's JDBC URL in addNodeToSet.
    value = _dbSupport.changeJdbcUrlParameter( value );
    value = _dbSupport.maskPasswordInJdbcURL( value );
    return value;
  }

  protected DatabaseParameterSet getDatabaseParameterSet( String[] colNames, GWJdbcType[] colTypes, String sqlString,
                                                          boolean storedProcedure, int[] keyColumns, String rowItemLabel, String description )
  {
    DatabaseParameterSet set = new DatabaseParameterSet( colNames, keyColumns, rowItemLabel );

    // The column types are set on the set and also drive how each result row is read.
    set.setClasses( colTypes );

    List rows;
    if ( storedProcedure )
    {
      // Both branches go through the instrumentation context, so these queries appear in the query
      // reports. Each returned row is cast to Object[].
      rows = runStoredProcedure( colTypes, sqlString, description );
    }
    else
    {
      rows = getContext().read( colTypes, sqlString, description );
    }
    for ( Object row : rows )
    {
      set.add( (Object[]) row );
    }

    return set;
  }

  protected List<Object[]> runStoredProcedure( GWJdbcType[] colTypes, String spName, String description )
  {
    // The context's call takes one type array per result set and returns one row list per result
    // set. Only a single type array is passed in, and only the first list is returned.
    GWJdbcType[][] colTypesArray = new GWJdbcType[1][];
    colTypesArray[0] = colTypes;
    List<Object[]>[] rowsArray = getContext().call( colTypesArray, spName, description );
    return rowsArray[0];
  }

  public DatabaseParameterSet getPartitionedIndexInfoSet( String tableName )
  {
    // The partition and parallel builders return empty sets in this base, unlike getLOBDetailsSet,
    // which returns null.
    return new DatabaseParameterSet();
  }

  public DatabaseParameterSet getPartitionedTableInfoSet( String tableName )
  {
    return new DatabaseParameterSet();
  }

  public DatabaseParameterSet getParallelIndexInfoSet( String tableName )
  {
    return new DatabaseParameterSet();
  }

  public DatabaseParameterSet getParallelTableInfoSet( String tableName )
  {
    return new DatabaseParameterSet();
  }
}
