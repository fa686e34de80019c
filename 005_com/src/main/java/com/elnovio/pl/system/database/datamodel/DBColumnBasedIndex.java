package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.MssqlDdlSettings;
import com.elnovio.pl.system.database.config.UpgraderConfiguration;
import com.elnovio.pl.system.database.support.PostgreSQLUniqueExpressionIndexGenerator;

import entity.Extractable;
import entity.KeyableBean;

import gw.api.system.PLLoggerCategory;
import gw.util.StreamUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.DatatypeConverter;

/**
 * Represents a database index that's based on one or more columns in a table.
 */
public class DBColumnBasedIndex implements Nameable {

  private static final String SEPARATOR_IN_UNIQUE_STRING_FOR_INDEX = ":";

  private final String _name;
  private final AbstractTable _table;
  private final IndexType _type;
  private final boolean _trackUsage;
  private final String _description;
  private final DBKeyColumn[] _keyColumns;
  private final DBColumn[] _dbColumns; // Just the DBColumns - cached for speed
  private final boolean _verifyInLoader;
  private final boolean _expectedToBeCovering;
  /**
   *  True if the constraint should be created deferrable. Only applicable for PostgreSQL with unique constraints.
   */
  private final boolean _postgreSQLDeferrable;
  private final boolean _extension;
  private final String _expression;

  /**
   * Construct a new column based index
   *
   * @param table the table this index will be built on
   * @param indexName the name for the index. If indexName is not specified, this method will generate a unique and stable name for the index
   * @param indexType type of index
   * @param extension indicates if this is an extension index.
   * @param keyColumns the columns that will form the index
   * @param verifyInLoader indicates whether index duplicate key values must be detected in the loader (as opposed to the db)
   * @param trackUsage indicates whether index usage will be tracked in DB statistics to be able to detect unused indexes
   * @param expectedToBeCovering indicates whether index usage must be efficient enough to locate and deliver all the relevant data
   * @param postgreSQLDeferrable indicates if this index should be deferrable if it is an unique PostgreSQL index.
   *                              Should always be set to false for SQL Server and for all non-unique indices.
   * @param description Description of the index
   */
  public DBColumnBasedIndex( AbstractTable table, String indexName, IndexType indexType, boolean extension, DBKeyColumn[] keyColumns, boolean verifyInLoader,
                             boolean trackUsage, boolean expectedToBeCovering, boolean postgreSQLDeferrable, String description ) {
    _table = table;
    _type = indexType;
    _trackUsage = trackUsage;
    _description = description;
    _extension = extension;
    _verifyInLoader = verifyInLoader;
    _keyColumns = keyColumns;
    _expectedToBeCovering = expectedToBeCovering;
    _postgreSQLDeferrable = postgreSQLDeferrable;

    //cache the DBColumns
    _dbColumns = new DBColumn[keyColumns.length];
    for ( int keyCtr = 0; keyCtr < _keyColumns.length; keyCtr++) {
      DBKeyColumn keyColumn = keyColumns[keyCtr];
      _dbColumns[keyCtr] = keyColumn.getDbColumn();
    }

    if (indexName != null) {
      _name = indexName;
    }
    else {
      // A generated name is used only when none is given.
      _name = generateUniqueStableIndexName(table, indexType, keyColumns);
    }

    if (_type == IndexType.expression) {
      // Only expression indexes carry an expression; for all other types getExpression returns
      // null.
      _expression = PostgreSQLUniqueExpressionIndexGenerator.generateExpressionForIndex(_keyColumns);
    }
    else {
      _expression = null;
    }
  }

  private static String generateUniqueStableIndexName(AbstractTable table, IndexType indexType, DBKeyColumn[] keyColumns) {
    StringBuilder uniqueStringForIndex = new StringBuilder();
    // The key string is the table name followed by each column name and its direction, joined by
    // ":". For example "T:A:true:B:false". Column order and direction both change the hash, so the
    // same definition always yields the same name.
    uniqueStringForIndex.append( table.getName() ).append( SEPARATOR_IN_UNIQUE_STRING_FOR_INDEX );

    if (keyColumns.length > 0) {
      uniqueStringForIndex.append( keyColumns[0].getName() ).append( SEPARATOR_IN_UNIQUE_STRING_FOR_INDEX ).append( keyColumns[0].isAscending() );

      for (int i = 1; i < keyColumns.length; i++) {
        DBKeyColumn keyColumn = keyColumns[i];
        uniqueStringForIndex.append( SEPARATOR_IN_UNIQUE_STRING_FOR_INDEX ).append( keyColumn.getName() ).append( SEPARATOR_IN_UNIQUE_STRING_FOR_INDEX ).append( keyColumn.isAscending() );
      }
    }

    try {
      MessageDigest md = MessageDigest.getInstance( "SHA-256" );

      // DigestInputStream updates the digest only as bytes are read, so the stream must be drained
      // fully before md.digest() is called.
      try(DigestInputStream dis = new DigestInputStream(StreamUtil.getStringInputStream(uniqueStringForIndex), md)) {
        byte[] buffer = new byte[8192];
        while (dis.read(buffer) != -1) {
          //No operations.. just read and calculate the digest
        }
      }

      String hexBinary = DatatypeConverter.printHexBinary( md.digest() );
      // SHA-256 gives 32 bytes, which is 64 hex digits. As a non-negative 256-bit number in base
      // 32, that is at most 52 characters, fewer when the leading bits are zero.
      String uniqueAndDeterministicIndexSuffix = new BigInteger(hexBinary, 16).toString(32).toLowerCase();
      String prefix = table.getName() + keyColumns[0].getName();
      int max = DatabaseDependencies.getDatabase().getDBSupport().getObjectNameMaxLength();
      int leftOver = max - uniqueAndDeterministicIndexSuffix.length() - 3;
      // The readable prefix is trimmed first so that the whole name stays within the database's
      // object name limit. The hash suffix is never shortened.
      prefix = prefix.substring( 0, Math.min( prefix.length(), leftOver ) );
      return prefix + "_" + indexType.getNamePart() + "_" + uniqueAndDeterministicIndexSuffix;
    }
    catch( NoSuchAlgorithmException | IOException e ) {
      throw new RuntimeException( e );
    }
  }

  public String getName() {
    return _name;
  }


  public IndexType getType() {
    return _type;
  }

  public boolean isUnique() {
    return _type.hasUniqueConstraint();
  }


  public boolean isExpression() {
    return _type == IndexType.expression;
  }

  public String getExpression() {
    return _expression;
  }

  public AbstractTable getTable() {
    return _table;
  }

  public int getBlockCount() {
    String tableName = getTable().getName();
    String indexName = getName();
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().getIndexBlockCount( tableName, indexName );
  }

  public boolean isTrackUsage() {
    return _trackUsage;
  }

  public String getDescription() {
    return _description;
  }

  /**
   * Returns the internal array, so callers share it with this index.
   */
  public DBKeyColumn[] getKeyColumns() {
    return _keyColumns;
  }

  public String[] getKeyColumnNames() {
    String[] names = new String[_keyColumns.length];

    for (int ctr = 0; ctr < _keyColumns.length; ctr++) {
      DBKeyColumn keyColumn = _keyColumns[ctr];
      names[ctr] = keyColumn.getName();
    }

    return names;
  }

  public boolean[] getKeyColumnSortDirections() {
    boolean sortDirections[] = new boolean[_keyColumns.length];

    for (int i = 0; i < _keyColumns.length; i++) {
      sortDirections[i] = _keyColumns[i].isAscending();
    }

    return sortDirections;
  }

  public boolean isVerifyInLoader() {
    return _verifyInLoader;
  }

  /**
   * returns a displayable string that indicates the columns and the sort order of each column
   */
  public String getKeyColumnDisplayString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    for (int ctr = 0; ctr < _keyColumns.length; ctr++) {
      DBKeyColumn keyColumn = _keyColumns[ctr];
      if (ctr > 0) {
        sb.append( ", " );
      }
      sb.append( keyColumn.getName() );
      // Only descending columns are marked, for example "[A, B DESC]".
      if (keyColumn.isAscending() == false) {
        sb.append(" DESC");
      }
    }
    sb.append( "]" );

    return sb.toString();
  }

  /**
   * return all the DBColumns for the index as a cached collection
   */
  public DBColumn[] getDBColumns() {
    return _dbColumns;
  }

  public boolean isExpectedToBeCovering() {
    return _expectedToBeCovering;
  }

  public boolean isPostgreSQLDeferrable() {
    return _postgreSQLDeferrable;
  }

  public boolean isExtension() {
    return _extension;
  }

  public boolean isSpatial() {
    return _type == IndexType.spatial;
  }

  public boolean isClustered() {
    // An index counts as clustered only when a SQL Server partition scheme is configured for it.
    return getPartitionScheme() != null;
  }

  /**
   * Returns the name of the partition scheme associated with this if one exists.
   *
   * @return name of the partition scheme if one exists, else null
  */
  public String getPartitionScheme(){
    // This stays null on anything other than SQL Server, or when no MSSQL DDL settings are
    // configured.
    String partitionScheme = null;
    UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
    if ( DBType.getCurrentType().isSQLServer() ) {
      MssqlDdlSettings mssqlDdlSettings =  upgraderConfiguration.getMssqlDdlSettings();
      partitionScheme = mssqlDdlSettings != null ? mssqlDdlSettings.getIndexPartitionScheme( getTable().getName(), getKeyColumnNames(), getKeyColumnSortDirections() ) : null;
    }
    return partitionScheme;
  }


  public String getFullDescription() {
    StringBuilder sb = new StringBuilder();
    if ( getDescription() != null) {
      sb.append( getDescription() ).append( ", " );
    }
    sb.append( "expectedToBeCovering = " ).append( _expectedToBeCovering );
    return sb.toString();
  }

  /**
   * Gets filter for a filtered index creation
   */
  public String getFilter(){
    // As with the partition scheme, a filter exists only on SQL Server with MSSQL DDL settings
    // present.
    String mssqlFilter = null;
    UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
    if ( DBType.getCurrentType().isSQLServer() ) {
      MssqlDdlSettings mssqlDdlSettings =  upgraderConfiguration.getMssqlDdlSettings();
      mssqlFilter = mssqlDdlSettings != null ? mssqlDdlSettings.getIndexFilter( getTable()._name, getKeyColumnNames(), getKeyColumnSortDirections() ) : null;
    }
    return mssqlFilter;
  }

  /**
   * Determines if index is deferrable.
   */
  public boolean isDeferrable(){
    boolean isDeferrable;

    // The order matters. Staging, spatial and clustered indexes are never deferred, even if a
    // later rule would defer them. A unique index is deferred only if it contains the ID column or
    // its first column is the archive partition column.
    if ( getTable() instanceof DBStagingTable) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug( "Index not deferred due to Staging Table.    " + getName() );
      isDeferrable = false;
    }
    else if ( isSpatial() ){
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug( "Index not deferred due to Spatial.          " + getName() );
      isDeferrable = false;
    }
    else if ( isClustered()){
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug( "Index not deferred due to Clustered.        " + getName() );
      isDeferrable = false;
    }
    else if ( !isUnique() ) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug( "Index deferred due to !Unique.              " + getName() );
      isDeferrable = true;
    }
    else if ( hasIdColumn() ) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug( "Index deferred due to HasIdColumn.          " + getName() );
      isDeferrable = true;
    }
    else if (getDBColumns()[0].getName().equals(Extractable.ARCHIVEPARTITION_DYNPROP.getColumnName())) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug( "Index deferred due to Archive Partition.    " + getName() );
      isDeferrable = true;
    }
    else {
      isDeferrable = false;
    }

    return isDeferrable;
  }

  private boolean hasIdColumn() {
    for ( String keyColumnName : getKeyColumnNames() ) {
      // The comparison ignores case, so "id" and "ID" both count.
      if ( KeyableBean.ID_DYNPROP.getColumnName().equalsIgnoreCase( keyColumnName ) ) {
        return true;
      }
    }
    return false;
  }

  public String toString() {
    return "Index " + getName() + ": " + getFullDescription() + ", indexes: " + getKeyColumnDisplayString();
  }
}
