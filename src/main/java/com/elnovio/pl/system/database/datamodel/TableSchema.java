/*
 * Holds the metadata of one database table and derives lookup structures from it once, in the
 * constructor. The constructor takes a case-insensitive column map, raw foreign-key rows and index
 * schemas. It builds the primary key first, then the foreign keys, then the index array and the
 * index name map. The primary key must exist before the indexes are sorted, because a unique index
 * on ID is handed to it instead of being kept as a user index. Later lookups by column,
 * foreign-key column, index name or key columns read this state, and getCreateTableSQL joins the
 * column clauses and passes the DDL text to the database's DDL support.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.RawForeignKeyConstraintRow;

import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Database metadata about a Table.
 */
public class TableSchema implements PersistedTableSchema {

    private final String _name;
    private final String _tablespace;
    private final String _lobTablespace;
    private final int _objectID;
    private final String _compression;

    private final String _lowerCaseName;
    private final String _upperCaseName;
    private final DatabaseSchema _dbSchema;
    private final ColumnSchema[] _allColumns;
    private final CiHashMap< String, ColumnSchema > _allColumnsMap; // Allows case-insensitive column lookups
    /**
     * Stays null when the catalog reports no primary key name for this table; only
     * buildPrimaryKeyConstraintSchema sets it.
     */
    private PrimaryKeyConstraintSchema _primaryKeyConstraintSchema;
    /**
     * Holds one entry per raw foreign-key row, in row order; it is an empty array, not null, when
     * there are no rows.
     */
    private ForeignKeyConstraintSchema[] _foreignKeyConstraintSchemas;
    /**
     * Maps a column name, ignoring case, to every foreign key on that column in row order; a
     * column without foreign keys has no entry.
     */
    private final Map< String, List< ForeignKeyConstraintSchema>> _allForeignKeyConstraintsByColumnNameMap = new CiHashMap< String, List< ForeignKeyConstraintSchema>>();
    /**
     * Holds user indexes only: when a primary key exists, unique indexes on ID alone are left out
     * of this array.
     */
    private ColumnBasedIndexSchema[] _columnBasedIndexes;
    /**
     * Maps index name to schema, ignoring case; a repeated name keeps the later index, so the map
     * can hold fewer entries than _columnBasedIndexes.
     */
    private final Map< String, ColumnBasedIndexSchema> _allColumnBasedIndexesMap = new CiHashMap< String, ColumnBasedIndexSchema>();
    /**
     * Holds the lower-cased keys of _allColumnBasedIndexesMap, in that map's iteration order.
     */
    private final String[] _allIndexNames;
    private final Map< String, Object> _partitioningDetails;

    public TableSchema( final DatabaseSchema dbSchema,
                        final String name,
                        final String tablespace,
                        final String lobTablespace,
                        final int objectID,
                        final String compression,
                        final CiHashMap< String, ColumnSchema> columnSchemasByName,
                        final List< ColumnBasedIndexSchema > indexSchemas,
                        final List< RawForeignKeyConstraintRow > fkConstraintRows,
                        final Map< String, Object> partitioningDetails,
                        final Map< String, Map< String,Object>> indexPartitioningDetails) {

        _dbSchema = dbSchema;
        _name = name;
        _tablespace = tablespace;
        _lobTablespace = lobTablespace;
        _objectID = objectID;
        _compression = compression;
        _lowerCaseName = name.toLowerCase();
        _upperCaseName = name.toUpperCase();
        // A null argument becomes an empty immutable map, so getPartitioningDetails never returns
        // null.
        _partitioningDetails = (partitioningDetails == null) ? Collections.< String, Object>emptyMap() : partitioningDetails;

        // The caller's map is stored as is; _allColumns takes its values in the map's iteration
        // order, which is also the column order getCreateTableSQL uses.
        _allColumnsMap = columnSchemasByName;
        _allColumns = columnSchemasByName.values().toArray( new ColumnSchema[ columnSchemasByName.size() ]);
        // Order matters here: handleColumnBasedIndexSchemas reads _primaryKeyConstraintSchema, so
        // if the primary key were built later the ID index would stay among the user indexes.
        buildPrimaryKeyConstraintSchema();
        buildForeignKeyConstraintSchemas( fkConstraintRows );
        handleColumnBasedIndexSchemas( indexSchemas, indexPartitioningDetails );

        // Sized from the map rather than from the index array, because indexes with the same name
        // collapse to one entry in the map.
        _allIndexNames = new String[ _allColumnBasedIndexesMap.size() ];
        final Iterator< String> iterator = _allColumnBasedIndexesMap.keySet().iterator();
        for ( int indexNumber = 0; iterator.hasNext(); indexNumber++ ) {
            _allIndexNames[ indexNumber ] = iterator.next().toLowerCase();
        }
    }

    //------------------------
    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public String getLowerCaseName()
    {
        return _lowerCaseName;
    }

    @Override
    public String getUpperCaseName()
    {
        return _upperCaseName;
    }

    public DatabaseSchema getDatabaseSchema() {
        return _dbSchema;
    }

    public String getTablespace() {
        return _tablespace;
    }

    public String getLobTablespace() {
        return _lobTablespace;
    }

    public int getObjectID() {
        return _objectID;
    }

    public String getCompression() {
        return _compression;
    }

    public ColumnSchema[] getColumnSchemas() {
        return _allColumns;
    }

    @Override
    public ColumnSchema getColumnSchema( final String columnName ) {
        return _allColumnsMap.get( columnName );
    }

    public ForeignKeyConstraintSchema[] getForeignKeyConstraintSchemas() {
        return _foreignKeyConstraintSchemas;
    }

    public List< ForeignKeyConstraintSchema> getForeignKeyConstraintSchemasByColumnName( final String columnName ) {
        // Returns null, not an empty list, when the column has no foreign key.
        return _allForeignKeyConstraintsByColumnNameMap.get( columnName );
    }

    public PrimaryKeyConstraintSchema getPrimaryKeyConstraintSchema() {
        return _primaryKeyConstraintSchema;
    }

    public ColumnBasedIndexSchema[] getColumnBasedIndexes() {
        return _columnBasedIndexes;
    }

    public Map< String, Object> getPartitioningDetails() {
        return _partitioningDetails;
    }

    public boolean isHashPartitioned() {
        // True only when the "Partitioning Type" entry equals "HASH" exactly; an absent entry
        // gives false.
        return _partitioningDetails != null && "HASH".equals( _partitioningDetails.get( "Partitioning Type" ));
    }

    public ColumnBasedIndexSchema getColumnBasedIndexSchema( final String indexName ) {
        return _allColumnBasedIndexesMap.get( indexName );
    }

    public ColumnBasedIndexSchema getColumnBasedIndexSchemaByKeyColumns( final String... keyNames ) {
        // Every key defaults to ascending, e.g. ("A", "B") searches for A ascending then B
        // ascending.
        boolean[] sortAscending = new boolean[ keyNames.length ];
        for ( int i = 0; i < keyNames.length ; i++) {
            sortAscending[ i ] = true;
        }

        return getColumnBasedIndexSchemaByKeyColumns(  keyNames, sortAscending );
    }

    public ColumnBasedIndexSchema getColumnBasedIndexSchemaByKeyColumns( final String[] keyNames, final boolean... sortAscending ) {
        // The name and direction arrays must be the same length; this check runs only when
        // assertions are enabled.
        assert keyNames.length == sortAscending.length;

        if ( _columnBasedIndexes != null ) {

            // Returns the first index, in array order, whose key columns match in count, position,
            // name (ignoring case) and direction; an index on (A, B) matches neither (B, A) nor
            // (A). The ID index moved to the primary key is never found here.
            for ( final ColumnBasedIndexSchema columnBasedIndex : _columnBasedIndexes ) {
                final KeyColumnSchema[] keyColumns = columnBasedIndex.getKeyColumns();
                if ( keyColumns.length == keyNames.length ) {
                    boolean match = true;
                    for ( int i = 0; i < keyColumns.length; i++ ) {
                        if ( !keyColumns[ i ].getName().equalsIgnoreCase( keyNames[ i ] ) ||
                                keyColumns[ i ].isAscending() != sortAscending[ i ] ) {
                            match = false;
                            break;
                        }
                    }
                    if ( match ) {
                        return columnBasedIndex;
                    }
                }
            }
        }
        // Null when there are no user indexes or when none matches.
        return null;
    }

    public String[] getAllIndexNames() {
        return _allIndexNames;
    }

    public String getCreateTableSQL( final String tableName ) {
        // Each column's create clause is joined with ", ", so two columns give "c1, c2"; the
        // passed table name, not _name, goes to the DDL support together with this table's
        // tablespace.
        final StringBuilder colList = new StringBuilder();
        boolean firstCol = true;
        for ( final ColumnSchema columnSchema : _allColumns ) {
            if ( firstCol ) {
                firstCol = false;
            }
            else {
                colList.append( ", " );
            }

            colList.append( columnSchema.getCreateTableClause() );
        }

        return DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateTableSQL( tableName, colList.toString(), _tablespace );
    }

    //------------------------------------------------------------------------------
    private void handleColumnBasedIndexSchemas( final List< ColumnBasedIndexSchema > tmpIndexes,
                                                final Map< String, Map< String,Object>> indexPartitioningDetails ) {
        List< ColumnBasedIndexSchema> userIndexes;
        if ( _primaryKeyConstraintSchema != null ) {
            // A unique index on ID alone belongs to the primary key constraint,
            // so it is attached there instead of being listed as a user index
            userIndexes = new ArrayList< ColumnBasedIndexSchema >();

            for ( final ColumnBasedIndexSchema cbis : tmpIndexes ) {
                final String[] keyColumnNames = cbis.getKeyColumnNames();
                // If several indexes qualify, each one is passed to the primary key in turn.
                if ( cbis.isUnique() && keyColumnNames.length == 1 && keyColumnNames[ 0 ].equalsIgnoreCase( "ID" )) {
                    _primaryKeyConstraintSchema.setColumnBasedIndexSchema( cbis );
                }
                else {
                    userIndexes.add( cbis );
                }
            }
        }
        else {
            // With no primary key, every index is kept as a user index.
            userIndexes = tmpIndexes;
        }

        _columnBasedIndexes = userIndexes.toArray( new ColumnBasedIndexSchema[ userIndexes.size() ]);

        // A later index with the same name replaces the earlier one in the map, but both stay in
        // the array.
        for ( final ColumnBasedIndexSchema cbimd : _columnBasedIndexes ) {
            _allColumnBasedIndexesMap.put( cbimd.getName(), cbimd );
        }
    }

    private void buildPrimaryKeyConstraintSchema() {
        // The primary key name comes from the catalog, not from the index list; null means the
        // table has no primary key.
        final String pkConstraintName = DatabaseDependencies.getDatabase().getDBCatalogSupport().getPrimaryKeyName( _name );
        if ( pkConstraintName != null ) {
            // The key column is always ID, whatever columns the table has.
            _primaryKeyConstraintSchema = new PrimaryKeyConstraintSchema( _name, pkConstraintName, "ID" );
        }
    }

    private void buildForeignKeyConstraintSchemas( final List< RawForeignKeyConstraintRow > rawForeignKeyConstraintRows )
    {
        // Rows map one to one, by position, onto constraint schemas.
        _foreignKeyConstraintSchemas = new ForeignKeyConstraintSchema[ rawForeignKeyConstraintRows.size() ];
        for ( int ctr = 0; ctr < _foreignKeyConstraintSchemas.length; ctr++ ) {
            final RawForeignKeyConstraintRow rawFKCR = rawForeignKeyConstraintRows.get( ctr );
            _foreignKeyConstraintSchemas[ ctr ] =
                    new ForeignKeyConstraintSchema(
                            rawFKCR.getTableName(),
                            rawFKCR.getConstraintName(),
                            rawFKCR.getColumnName(),
                            rawFKCR.getReferencedTableName()
                    );

            // Groups constraints by column: the first row for a column creates its list, and later
            // rows for the same column in any case append to it, e.g. rows on ORG_ID and org_id
            // share one list.
            List< ForeignKeyConstraintSchema > fkcss = _allForeignKeyConstraintsByColumnNameMap
                    .get( rawFKCR.getColumnName() ); // case-insensitive
            if ( fkcss == null ) {
                fkcss = new ArrayList< ForeignKeyConstraintSchema > ();
                fkcss.add( _foreignKeyConstraintSchemas[ ctr ]);
                _allForeignKeyConstraintsByColumnNameMap.put( rawFKCR.getColumnName(), fkcss );
            }
            else {
                fkcss.add( _foreignKeyConstraintSchemas[ ctr ]);
            }
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public String toString() {
        // Returns the name as given, not lower-cased or upper-cased.
        return getName();
    }

}
