package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractStagingColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Provides utility methods for populating a staging table with unloadable bean data selected from its
 * production table.
 *
 */
public class DBStagingTableUnloaderSupport extends DBStagingTableLoaderSupportBase
{
    /**
     * Full constructor. Passes the staging table up to the parent.
     * 
     * @param stagingTable the staging table to populate
     */
    public DBStagingTableUnloaderSupport(DBStagingTable stagingTable)
    {
        super(stagingTable);
    }

    /**
     * Populates the staging table with the basic data.
     * 
     * @param minIdConstraint If set only add rows with this ID or higher. 
     * @return the number of rows inserted
     */
    public int populateStagingTable(Long minIdConstraint)
    {
		// One column list feeds both the INSERT and the SELECT, so the target and source columns
		// line up position by position.
		List<AbstractStagingColumn> columns = getListOfLoadableColumns();
		return DatabaseDependencies.getDatabaseAccessor().update(buildInsertSelectQuery(columns, minIdConstraint));
    }

    /**
     * No ID bound is passed, so the SELECT has no WHERE clause; the alias, if given, qualifies the
     * table.
     */
    public String buildSelectClause(String alias) {
        return buildSelectFromClause(alias, getListOfLoadableColumns(), null).toString();
    }
    
    private String buildInsertSelectQuery(List<AbstractStagingColumn> columns, Long minIdConstraint) {
 		StringBuilder insertIntoClause = buildInsertIntoClause(columns);
		// A null alias makes the SELECT name the production table directly.
		StringBuilder selectFromClause = buildSelectFromClause(null, columns, minIdConstraint);
		       
        // The extra one character leaves room for the space joining the two clauses.
        StringBuilder sql = new StringBuilder(insertIntoClause.length() + selectFromClause.length() + 1);
        sql.append(insertIntoClause).append(" ").append(selectFromClause);
        return sql.toString();
    }
    
    private StringBuilder buildSelectFromClause(String tableAlias, List<AbstractStagingColumn> columns, Long minIdConstraint) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        
        // The first column is written without a leading comma; every later one is preceded by ",
        // ".
        boolean multipleTargetCols = false;
        for (AbstractStagingColumn asc : columns) {
            if (multipleTargetCols) {
                sb.append(", ");
            } else {
                multipleTargetCols = true;
            }
            sb.append(asc.getInsertSelectStringForUnload(_dbTable.getName(), tableAlias));
        }
        
        sb.append(" FROM ").append(_dbTable.getName());
        // The alias is appended only when non-null and non-empty; otherwise the bare table name is
        // used.
        if (!StringUtils.isEmpty(tableAlias)) {
            sb.append(" ").append(tableAlias);
        }
        
        // A null bound copies every row. With 500, the clause reads "WHERE <id column> >= 500", so
        // the row with ID 500 is included.
        if (null != minIdConstraint) {
            sb.append(" WHERE ");
            if (!StringUtils.isEmpty(tableAlias)) {
                sb.append(" ").append(tableAlias).append(".");
            }
            sb.append(_dbTable.getIdColumn()).append(" >= ").append(minIdConstraint);
        }
 
        return sb;
    }
    
	private StringBuilder buildInsertIntoClause(List<AbstractStagingColumn> columns)
	{
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ").append(_stagingTable.getName()).append("(");
        for (int ctr = 0; ctr < columns.size(); ctr++) {
            if (ctr > 0) sb.append(", ");
            AbstractStagingColumn asc = columns.get(ctr);
            sb.append(asc.getName());
        }
        sb.append(")");
    
        return sb;
	}
	
	 /**
     * Gets the list of physical, loadable columns to add to the appropriate staging tables.
     *
     * @return The list of parsed columns to add to the staging table.
     */
    private List<AbstractStagingColumn> getListOfLoadableColumns()
    {
    	// Only physical columns whose source column is non-null and loadable are kept, in the
    	// order of _allColumns. An empty result yields an empty column list.
    	List<AbstractStagingColumn> columns = new ArrayList<AbstractStagingColumn>();

        // Note: we are not explicitly adding the "RowNumber" for unloads
        for (AbstractStagingColumn asc : _allColumns) {
            if (asc.isPhysicalColumn()) {
                SourceColumn sourceColumn = asc.getSourceColumn();
                if (sourceColumn != null && sourceColumn.isLoadable()) columns.add(asc);
            }
        }

        return columns;
    }
    
    private Database getDatabase()
	{
		return DatabaseDependencies.getDatabase();
	}

}
