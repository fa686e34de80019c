/*
 * Builds the SQL consistency checks for one database table and adds them to a
 * ConsistencyCheckList. Most checks pair a SELECT COUNT(*) query over rows that break a rule with
 * a second query that lists those rows' identifying columns. The public buildConsistencyChecks
 * first takes the superclass's checks, then appends table-specific checks in a fixed order, and
 * adds subtype and typelist checks only when the entity type has subtypes.
 * getSelectListForQueryToIdentifyRows builds the identifying column list for nearly every row
 * query, and other tables' supports call it too, as the effdated check does for its branch table.
 * The only state is the DBTable passed to the constructor.
 */
package com.elnovio.pl.system.database.datamodel.consistencychecker;

import com.elnovio.commons.entity.Editable;
import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.CheckConstraintNode;
import com.elnovio.commons.metadata.schema.dm2.CustomConsistencyCheckNode;
import com.elnovio.commons.metadata.schema.dm2.DBCheckBuilderNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.JoinTableConsistencyCheckNode;
import com.elnovio.commons.metadata.schema.dm2.MatchingColumnNode;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.MaxKey;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.CustomConsistencyCheck;
import com.elnovio.pl.system.database.checker.DBCheckBuilder;
import com.elnovio.pl.system.database.checker.NoMatchConsistencyCheck;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBArrayTable;
import com.elnovio.pl.system.database.datamodel.DBContainedSubTable;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.ConsistencyChecks;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.DateTimeOrdering;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;
import com.elnovio.util.Assert;

import gw.api.database.ConsistencyCheck;
import gw.datatype.JdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adds checks that need the full DBTable (subtype column, subtables, typelist table, primary key,
 * array tables) to those built by the shared superclass.
 */
public class DBTableConsistencyCheckerSupport extends AbstractDBTableConsistencyCheckerSupport {
	/**
	 * Holds the same table passed to super, typed as DBTable so the private accessors below can
	 * reach the subtype column, primary key, typelist table and array tables.
	 */
	private DBTable _dbTable;

	public DBTableConsistencyCheckerSupport(DBTable dbTable) {
		super(dbTable);
		this._dbTable = dbTable;
	}

	private SourceColumn getSubTypeColumn() {
		return _dbTable.getSubTypeColumn();
	}

	private DBPrimaryKey getPrimaryKey() {
		return _dbTable.getPrimaryKey();
	}

	private DBTypeListTable getSubTypeListTable() {
		return _dbTable.getSubTypeListTable();
	}

	private DBArrayTable[] getArrayTables() {
		return _dbTable.getArrayTables();
	}

	@Override
	public ConsistencyCheckList buildConsistencyChecks(Map<String,AbstractDBTable> allTableMap) {
		// The superclass checks are built first, so they come ahead of this class's checks in the
		// returned list.
		ConsistencyCheckList ccList = super.buildConsistencyChecks(allTableMap);
		buildConsistencyChecks(_dbTable.getTableMetadata(), ccList);
		// Only types with at least one subtype get the subtype column and typelist table checks,
		// because those checks read the subtype column and the subtype typelist table.
		if (!_dbTable.getType().getAllSubtypes().isEmpty()) {
			addTypeConsistencyChecks(ccList);
		}

		return ccList;
	}

	@Override
	void buildConsistencyChecksSpecificToSubclass(Map<String,AbstractDBTable> allTableMap, ConsistencyCheckList ccList) {
		// Nothing needed for a DBTableConsistencyCheckerSupport
	}

	/**
	 * Builds a list of consistency checks for a given database table.
	 */
	private void buildConsistencyChecks(TableMetadata tableMetadata, ConsistencyCheckList ccList) {
		// The order of these calls is the order in which the checks appear in ccList.
		addTypeKeyConsistencyChecks(ccList);
		addDateTimeOrderingChecks(tableMetadata, ccList);
		addCheckConstraintChecks(tableMetadata, ccList);
		addJoinTableConsistencyChecks(tableMetadata, ccList);
		addDeclaredConsistencyChecks(tableMetadata, ccList);
		buildCaseInsensitiveDenormConsistencyChecks(ccList);
		// The maxkey check compares the ID column, so it is added only when the table has a
		// primary key.
		if (getPrimaryKey() != null) {
			addMaxKeyConsistencyChecks(ccList);
		}
		// isAssignableFrom matches Assignable itself and any type derived from it, so all such
		// tables get the assignment checks.
		if (Assignable.TYPE.get().isAssignableFrom(tableMetadata.getType())) { 
			addAssignableConsistencyChecks(ccList);
		}
		if (tableMetadata.getType().isVersionable()) { 
			addBeanVersionConsistencyChecks(ccList);
		}
		if (tableMetadata.getType().isEffDated()) { 
			addEffDatedConsistencyChecks(ccList);
		}
		// Each array table adds its own checks to the same list, after all of this table's checks.
		for (int index = 0; index < getArrayTables().length; index++) {
			DBArrayTable arrayTable = getArrayTables()[index];
			arrayTable.addConsistencyChecks(ccList);
		}
	}

	/**
	 * Creates a DB itemized consistency checker for typekey columns.
	 */
	private void addTypeKeyConsistencyChecks(ConsistencyCheckList ccList) {
		// Set on the first typekey column so that the FROM/WHERE prefix is written once and later
		// columns are joined with OR; if it stays false, no check is added.
		boolean foundTypeKey = false;
		StringBuilder sb = new StringBuilder("SELECT COUNT(*)");
		// Save where clause for reuse in the query that identifies the offending rows.
		var fromWhereSB = new StringBuilder();
        var typekeyColumns = new ArrayList<String>();
		for (int index = 0; index < getAllColumns().length; index++) {
			SourceColumn sc = getAllColumns()[index];
			// With typekey columns A and B, this builds " FROM T WHERE pA OR pB", where pX is that
			// column's valid-value predicate, so a row matches when any one column's predicate
			// holds.
			if (sc instanceof DBTypeKeyColumn) {
				if (!foundTypeKey) {
					fromWhereSB.append(" FROM ").append(_dbTable.getName()).append(" WHERE ");
					foundTypeKey = true;
				} else {
					fromWhereSB.append(" OR ");
				}
				String predicate = ((DBTypeKeyColumn) sc).getTypeKeyIsValidValuePredicate();
				fromWhereSB.append(predicate);
                typekeyColumns.add(sc.getName());
                // For each typekey column the row query shows the column and a CASE expression
                // that yields 'FAIL' for that row when the column's predicate does not hold, so
                // the listing points to the column involved.
                typekeyColumns.add("CASE WHEN " + predicate + " THEN null ELSE 'FAIL' END");
            }
		}
		if (foundTypeKey) {
			sb.append(fromWhereSB.toString());
            // The CASE expressions pass through the select-list builder as column names; with a
            // null alias they are written unqualified and unchanged.
            String findRowsQuery = "SELECT " + getSelectListForQueryToIdentifyRows(null, typekeyColumns.toArray(new String[0])) + fromWhereSB.toString();
            ccList.add(new NoMatchConsistencyCheck(sb.toString(), ConsistencyCheckType.TC_TYPEKEYCHECK.get().getDescription(),
													_dbTable, ConsistencyCheckType.TC_TYPEKEYCHECK.get() /*typekey*/, findRowsQuery.toString()));
		}
	}

	/**
	 * Flags effdated rows whose branch has a non-null container but no registry row with that
	 * container as owner and this table's name as table name.
	 */
	private void addEffDatedConsistencyChecks(ConsistencyCheckList ccList) {
		IEntityTypeInternal branchType = ((IEntityTypeInternal) _dbTable.getType()).getEffDatedBranchType();
		String effDatedBranchTableName = TableMetadata.getTableName(branchType);
		String effDatedRegistryTableName = TableMetadata.getTableName(branchType.getEffDatedContainerType().getEffDatedRegistryType());
		String effDatedTableName = _dbTable.getName();
		String branchColumnName = EffDated.BRANCHID_DYNPROP.getColumnName();
		String idColumnName = Keyable.ID_DYNPROP.getColumnName();
		String containerColumnName = TableMetadata.getColumnName(branchType.getEffDatedContainerProperty());
		// Registry owner and table-name column names are written as fixed strings, not looked up
		// from metadata.
		String ownerColumnName = "OwnerID";
		String tableNameColumnName = "TableName";
		// The table name is turned into an SQL string literal by the DBSupport, so it can be
		// compared with the registry's table-name column.
		String effDatedTableNameLiteral = getDBSupport().getSQLStringValue(effDatedTableName, JdbcType.VARCHAR);

		String fromWhereSQL =
			"FROM " + effDatedTableName + " effdated " +
				"INNER JOIN " + effDatedBranchTableName + " branch " +
				"ON effdated." + branchColumnName + " = branch." + idColumnName + " " +
				"WHERE branch." + containerColumnName + " IS NOT NULL " +
				"AND NOT EXISTS (" +
				"  SELECT * " +
				"  FROM " + effDatedRegistryTableName + " registry " +
				"  WHERE branch." + containerColumnName + " = registry." + ownerColumnName + " " +
				"    AND registry." + tableNameColumnName + " = " + effDatedTableNameLiteral + " " +
				")";

		// Add all columns from effdated table + branchid and container id
		String effdatedSelectList = getSelectListForQueryToIdentifyRows("effdated", branchColumnName);
		// The branch columns come from the branch table's own checker support under the "branch"
		// alias, so the effdated and branch identifying columns stay distinguishable in one row.
		String branchSelectList = getDatabase().getDataModel().getDBTable(branchType).getConsistencyCheckerSupport().getSelectListForQueryToIdentifyRows("branch", containerColumnName);

		ccList.add(new NoMatchConsistencyCheck(
			"SELECT COUNT(*) " + fromWhereSQL,
			"Verify that every branch referenced in " + effDatedTableName + " has a corresponding entry in " + effDatedRegistryTableName,
			_dbTable,
			ConsistencyCheckType.TC_EFFDATEDREGISTRYCHECK.get(),
			"SELECT " + effdatedSelectList + ", " + branchSelectList + " " + fromWhereSQL));
	}

	/**
	 * Flags rows whose BeanVersion is null or negative; the same WHERE clause is used by the count
	 * query and the row query so both see the same rows.
	 */
	private void addBeanVersionConsistencyChecks(ConsistencyCheckList ccList) {
		StringBuffer sb = new StringBuffer();
		String whereClause = " WHERE BeanVersion IS NULL OR BeanVersion < 0";
		sb.append("SELECT COUNT(*) FROM ").append(_dbTable.getName()).append(whereClause);

		StringBuilder rowsSB = new StringBuilder();
		rowsSB.append("SELECT ")
			.append(getSelectListForQueryToIdentifyRows(null))
			.append(" FROM ")
			.append(_dbTable.getName())
			.append(whereClause);
		NoMatchConsistencyCheck cc = new NoMatchConsistencyCheck(
			sb.toString(),
			"Verify that BeanVersion is non-null and >= 0 for all rows in " + _dbTable.getName(),
			_dbTable,
			ConsistencyCheckType.TC_BEANVERSIONCHECK.get(),
			rowsSB.toString());
		ccList.add(cc);
	}

	/**
	 * Appends "table.column", for example "a.ID".
	 */
	private static void appendQualifiedColumn( StringBuffer sb, String tableName, CharSequence columnName )
	{
		sb.append( tableName ).append( "." ).append( columnName.toString() );
	}

	/**
	 * Appends " AND t1.col = t2.col"; for tables "a", "b" and column "ID" the buffer gets " AND
	 * a.ID = b.ID".
	 */
	private static void conjoinEqualityConditionForColumn( StringBuffer sb, String table1, String table2, String colName )
	{
		conjoinConditionForColumn( sb, table1, table2, colName, "=" );
	}

	private static void conjoinConditionForColumn( StringBuffer sb, String table1, String table2, String colName, String op )
	{
		sb.append( " AND " );
		appendConditionForColumn( sb, table1, table2, colName, op );
	}

	private static void appendConditionForColumn( StringBuffer sb, String table1, String table2, String colName, String op )
	{
		appendColumnComparison( sb, table1, colName, op, table2, colName );
	}

	/**
	 * Writes the comparison with single spaces around the operator, for example "a.X < b.Y".
	 */
	private static void appendColumnComparison( StringBuffer sb, String table1, String colName1, String op, String table2, String colName2 )
	{
		appendQualifiedColumn( sb, table1, colName1 );
		sb.append( ' ' ).append( op ).append( ' ' );
		appendQualifiedColumn( sb, table2, colName2 );
	}


	/**
	 * Adds one check for each column whose metadata is scalar and marked denorm; every other
	 * column is skipped.
	 */
	private void buildCaseInsensitiveDenormConsistencyChecks(ConsistencyCheckList ccList) {
		IEntityType eit = _dbTable.getType();
		TableMetadata tableMD = TableMetadata.getTableMetadata(eit);
		for( int ctr = 0; ctr < getAllColumns().length; ctr++ )
		{
			SourceColumn sourceColumn = getAllColumns()[ctr];
			DBColumnMetadata columnByName = tableMD.getColumnByName( sourceColumn.getName() );
			if( !columnByName.isScalar() || !columnByName.asScalar().isDenorm() )
			{
				continue;
			}

			String whereClause = getWhereClauseForCaseInsensitiveDenormConsistencyChecks(sourceColumn);
			StringBuilder ccSB = new StringBuilder();
			ccSB.append( "SELECT COUNT(*) FROM ").append(_dbTable.getName()).append(whereClause);
			StringBuilder rowsSB = new StringBuilder();

			// The row query shows the source column next to its denormalized copy so the two
			// values can be compared per row.
			DBColumnMetadata nonDenormMD = columnByName.asScalar().getNonDenormColumn();
			rowsSB
				.append("SELECT ")
				.append(getSelectListForQueryToIdentifyRows(null, nonDenormMD.getColumnName(), sourceColumn.getName()))
				.append(" FROM ")
				.append(_dbTable.getName())
				.append(whereClause);

			ccList.add( new NoMatchConsistencyCheck(ccSB.toString(),
					ConsistencyCheckType.TC_CASEINSENSITIVECHECK.get().getDescription(),
					_dbTable,
					ConsistencyCheckType.TC_CASEINSENSITIVECHECK.get(), rowsSB.toString()) );
		}
	}

	/**
	 * Returns a comma-separated list, qualified with exposedTableName when it is not null. Keyable
	 * types always start with ID and PublicID, then versioning and time columns if editable, the
	 * retired column if retireable, and LoadCommandID if the table is loadable, followed by
	 * additionalNames. The LinkedHashSet keeps this order and drops repeats, so an extra name
	 * equal to a standard one appears once. Example: a keyable, non-editable, non-retireable,
	 * non-loadable type with alias "e" and extra name "X" gives "e.ID, e.PublicID, e.X". A
	 * non-keyable type lists only the extra names.
	 */
	public String getSelectListForQueryToIdentifyRows(String exposedTableName, String... additionalNames) {
		StringBuilder sb = new StringBuilder();
		boolean seenFirstColumn = false;
		IEntityType type = _dbTable.getType();
		Set<String> columnNames = new LinkedHashSet<>();
		// The standard identifying columns are added only for keyable types; the editable,
		// retireable and loadable columns are nested under that test.
		if (type.isKeyable()) {
			columnNames.add("ID");
			columnNames.add("PublicID");
			if (type.isEditable()) {
				columnNames.add(Editable.BEANVERSION_DYNPROP.get(type).getColumnName());
				columnNames.add(Editable.CREATETIME_DYNPROP.get(type).getColumnName());
				columnNames.add(Editable.UPDATETIME_DYNPROP.get(type).getColumnName());
			}
			if (type.isRetireable()) {
				columnNames.add(EditableRetireable.RETIRED_DYNPROP.get(type).getColumnName());
			}
			if (_dbTable.isLoadable()) {
				columnNames.add("LoadCommandID");
			}
		}

		for (String columnName : additionalNames) {
			columnNames.add(columnName);
		}

		for (String columnName : columnNames) {
			// A comma is written before every column except the first.
			if (seenFirstColumn) {
				sb.append(", ");
			} else {
				seenFirstColumn = true;
			}
			sb.append(getQualifiedColumnName(exposedTableName, columnName));
		}
		return sb.toString();
	}

	private String getQualifiedColumnName(String exposedTableName, String columnName) {
		// A null alias leaves the name bare, which lets callers pass SQL expressions as well as
		// column names.
		if (exposedTableName != null) {
			return exposedTableName + "." + columnName;
		} else {
			return columnName;
		}
	}

	private String getWhereClauseForCaseInsensitiveDenormConsistencyChecks(SourceColumn sourceColumn) {
		DBSupport dbSupport = getDBSupport();
		IEntityType eit = _dbTable.getType();
		TableMetadata tableMD = TableMetadata.getTableMetadata(eit);
		DBColumnMetadata columnByName = tableMD.getColumnByName(sourceColumn.getName());
		DBColumnMetadata nonDenormMD = columnByName.asScalar().getNonDenormColumn();

		// Matches rows whose denormalized value differs from the search-denorm function of its source column,
		// or where exactly one of the two columns is null
		StringBuilder sb = new StringBuilder();
		// Example with search-denorm function F, source column Name and denorm column NameD: "
		// WHERE F(Name) <> NameD OR (Name IS NULL AND NameD IS NOT NULL) OR (Name IS NOT NULL AND
		// NameD IS NULL)". The two null branches are needed because in SQL a comparison with <>
		// against a null is never true, so a null on one side would otherwise go unflagged.
		sb.append(" WHERE ").append(dbSupport.getSearchDenormFunction()).append("(").append(nonDenormMD.getColumnName()).append(
			") <> ").append(sourceColumn.getName()).append( " OR ("
		).append( nonDenormMD.getColumnName() ).append( " IS NULL AND " ).append( sourceColumn.getName() ).append( " IS NOT NULL) OR (").append(
			nonDenormMD.getColumnName() ).append( " IS NOT NULL AND " ).append( sourceColumn.getName() ).append( " IS NULL)" );

		return sb.toString();
	}

	/**
	 * Creates a DB itemized consistency checker for subtype column(s).
	 */
	private void addTypeConsistencyChecks(ConsistencyCheckList ccList) {
		// Builds up to five checks: subtype column values, typecodes in the typelist table that
		// are not in the typelist, typelist keys missing from the table, subtype-specific columns
		// set on other subtypes, and non-nullable subtype columns left null.
		String typeColumnName = getSubTypeColumn().getName();
		StringBuilder fromWhereSB = new StringBuilder();
		// Rows whose subtype column is not one of the concrete subtypes of this table.
		fromWhereSB.append("FROM ").append(_dbTable.getName()).append(" WHERE ").append(typeColumnName).append(" NOT IN (");
		boolean addCommas = false;
		// The NOT IN list takes the IDs of non-abstract contained subtables, then this table's own
		// subtype key ID if its type is not abstract. Example: concrete subtable ID 3, abstract
		// subtable ID 5, concrete root ID 1 gives "typeColumn NOT IN (3, 1)".
		DBContainedSubTable[] containedSubTables = _dbTable.getContainedSubTables(); 
		for (DBContainedSubTable containedSubTable : containedSubTables) {
			if (!containedSubTable.isSubTypeAbstract()) {
				if (addCommas) {
					fromWhereSB.append(", ");
				}
				fromWhereSB.append(containedSubTable.getSubTableIdValue());
				addCommas = true;
			}
		}
		if (!_dbTable.getType().isAbstract()) {
			if (addCommas) {
				fromWhereSB.append(", ");
			}
			TypeKey subtypeKey = SubtypeKey.getSubtypeKeyForSubType(_dbTable.getType());
			Integer typeKeyID;
			// The subtype typekey is turned into its numeric database ID by the global typekey ID
			// resolver.
			typeKeyID = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(subtypeKey);
			fromWhereSB.append(typeKeyID);
		}
		fromWhereSB.append(")");
		// Add the subtype column as an identifying SELECT column.
		StringBuilder rowQuerySB = new StringBuilder();
		rowQuerySB.append("SELECT ").append(getSelectListForQueryToIdentifyRows(null, typeColumnName)).append(" ").append(fromWhereSB.toString());
		ccList.add( new NoMatchConsistencyCheck("SELECT COUNT(*) " + fromWhereSB.toString(),
				ConsistencyCheckType.TC_SUBTYPECOLUMNCHECK.get().getDescription(), _dbTable,
				ConsistencyCheckType.TC_SUBTYPECOLUMNCHECK.get() /* subtypeColumnCheck */, rowQuerySB.toString()) );

		// Special case for typelist table
		ITypeList typeList = getSubTypeListTable().getTypeList();
		// Typecodes are written as quoted string literals; the same key list feeds both typelist
		// table checks.
		List<TypeKey> typeKeys = typeList.getTypeKeys(true);
		// Typekeys in table but not in typelist.
		fromWhereSB = new StringBuilder();
		fromWhereSB.append("FROM ").append(getSubTypeListTable().getName()).append(" WHERE typecode NOT IN (");
		boolean first = true;
		for (TypeKey typekey : typeKeys) {
			if (!first) {
				fromWhereSB.append(", ");
			} else {
				first = false;
			}
			fromWhereSB.append("'").append(typekey.getCode()).append("'");
		}
		fromWhereSB.append(")");
		ccList.add( new NoMatchConsistencyCheck("SELECT COUNT(*) " + fromWhereSB.toString(),
				"Verify typelist table only contains values in metadata/data model", 
				_dbTable, ConsistencyCheckType.TC_TYPELISTTABLECHECK.get() /*typelisttable*/, "SELECT * " + fromWhereSB) );

		// Typekeys in typelist not in table.
		StringBuilder sb = new StringBuilder();
		// Without GROUP BY, the inner query returns a single row holding the count of table rows
		// whose typecode is in the list. HAVING keeps that row only when the count differs from
		// the number of typekeys, so the outer COUNT is 0 or 1. Example: 4 typekeys with only 3
		// present in the table gives an inner count of 3, which is not 4, so the outer count is 1.
		sb.append("SELECT COUNT(*) FROM (SELECT COUNT(*) AS inner_count ");
		fromWhereSB = new StringBuilder();
		fromWhereSB.append("FROM ").append(getSubTypeListTable().getName()).append(" WHERE typecode IN (");
		first = true;
		for (TypeKey typekey : typeKeys) {
			if (!first) {
				fromWhereSB.append(", ");
			} else {
				first = false;
			}
			fromWhereSB.append("'").append(typekey.getCode()).append("'");
		}
		fromWhereSB.append(")");
		StringBuilder havingSB = new StringBuilder();
		havingSB.append(" HAVING COUNT(*) <> ").append(typeKeys.size()).append(") c");
		ccList.add(new NoMatchConsistencyCheck(sb.toString() + fromWhereSB.toString() + havingSB.toString(),
				"Verify every typekey is in the typelist table", _dbTable,
				ConsistencyCheckType.TC_TYPELISTTABLECHECK.get() /*typelisttable*/,
				"--There should be a row for every typecode in the IN list\n SELECT * " + fromWhereSB.toString()));

		// For each subtable with specific columns this adds "(<row not of that subtype> AND (A IS
		// NOT NULL OR B IS NOT NULL))", and the conditions for different subtables are joined with
		// OR. Subtables without specific columns add nothing, and if none have any, no check is
		// added.
		List<String> subtypeNameList = new ArrayList<>();
		fromWhereSB = new StringBuilder();
		// need to include typeColumnName on first condition
		List<String> allColumnNames = new ArrayList<>();
		for (DBContainedSubTable subTable : containedSubTables) {
			SourceColumn[] subColumns = subTable.getSubTableSpecificColumns();
			List<SourceColumn> columnsToCheck = new ArrayList<>();
			columnsToCheck.addAll(Arrays.asList(subColumns));
			if (columnsToCheck.size() > 0) {
				subtypeNameList.add(subTable.getSubTypeName());
				if (fromWhereSB.length() == 0) {
					fromWhereSB.append("FROM ").append(_dbTable.getName()).append(" WHERE ");
					// The type column is added to the identifying select list only once, together
					// with the first condition, so each row shows which subtype it belongs to.
					allColumnNames.add(typeColumnName);
				} else {
					fromWhereSB.append(" OR ");
				}
				fromWhereSB.append("(");
				fromWhereSB.append(subTable.getNotInSubtypeSQL(typeColumnName)).append(" AND (");
				for (int index = 0; index < columnsToCheck.size(); index++) {
					if (index > 0) {
						fromWhereSB.append(" OR ");
					}
					String columnName = columnsToCheck.get(index).getName();
					fromWhereSB.append(columnName).append(" IS NOT NULL");
					allColumnNames.add(columnName);
				}
				fromWhereSB.append(")");
				fromWhereSB.append(")");
			}
		}
		if (fromWhereSB.length() > 0) {
			rowQuerySB = new StringBuilder();
			rowQuerySB.append("SELECT ").append(getSelectListForQueryToIdentifyRows(null, allColumnNames.toArray(new String[0]))).append(" ").append(fromWhereSB.toString());
			ccList.add(new NoMatchConsistencyCheck("SELECT COUNT(*) " + fromWhereSB.toString(),
					"Verify subtype-specific columns are null when row is not for the subtype(s) " + subtypeNameList.toString(),
					_dbTable /* tableName */, ConsistencyCheckType.TC_SUBTYPESPECIFICCHECK.get() /*subtypeSpecificCheck */, rowQuerySB.toString()));
		}

		// Same layout as the previous check, reversed: rows of a subtable's subtype where any of
		// that subtable's non-nullable specific columns is null. Subtables whose specific columns
		// all allow null are skipped.
		fromWhereSB = new StringBuilder();
		subtypeNameList = new ArrayList<>();
		allColumnNames = new ArrayList<>();
		for (DBContainedSubTable subTable : containedSubTables) {
			SourceColumn[] subColumns = subTable.getSubTableSpecificColumns();
			List<SourceColumn> nonNullableList = new ArrayList<>();
			for (SourceColumn subColumn : subColumns) {
				if (!subColumn.isNullOK()) {
					nonNullableList.add(subColumn);
				}
			}
			if (nonNullableList.size() > 0) {
				subtypeNameList.add(subTable.getSubTypeName());
				if (fromWhereSB.length() == 0) {
					fromWhereSB.append("FROM ").append(_dbTable.getName()).append(" WHERE ");
					allColumnNames.add(typeColumnName);
				} else {
					fromWhereSB.append(" OR ");
				}
				fromWhereSB.append("(");
				fromWhereSB.append(subTable.getInSubtypeSQL(typeColumnName)).append(" AND (");
				for (int index = 0; index < nonNullableList.size(); index++) {
					SourceColumn column = nonNullableList.get(index);
					if (index > 0) {
						fromWhereSB.append(" OR ");
					}
					String columnName = column.getName();
					fromWhereSB.append(columnName).append(" IS NULL");
					allColumnNames.add(columnName);
				}
				fromWhereSB.append(")");
				fromWhereSB.append(")");
			}
		}
		if (fromWhereSB.length() > 0) {
			rowQuerySB = new StringBuilder();
			rowQuerySB.append("SELECT ").append(getSelectListForQueryToIdentifyRows(null, allColumnNames.toArray(new String[0]))).append(" ").append(fromWhereSB.toString());
			ccList.add(new NoMatchConsistencyCheck("SELECT COUNT(*) " + fromWhereSB.toString(),
					"Verify non-nullable subtype columns are non-null when row is for subtype " + subtypeNameList.toString(),
					_dbTable /* tableName */, ConsistencyCheckType.TC_SUBTYPENONNULLCHECK.get() /*subtypeNonNullCheck*/, rowQuerySB.toString()));
		}
	}


	private void addDateTimeOrderingChecks(TableMetadata tableMetadata, ConsistencyCheckList ccList) {
		// One check is added per declared datetime ordering, and none if the table declares no
		// orderings.
		DateTimeOrdering[] dtos = tableMetadata.getDateTimeOrderings();
		for (DateTimeOrdering dto : dtos) {
			StringBuilder sb = new StringBuilder("SELECT COUNT(*)");
			// Save where clause for reuse in the query that identifies the offending rows.
			StringBuilder fromWhereSB = new StringBuilder();
			DBColumnMetadata lhsColumn = dto.getLHSFieldData();
			String lhsName = lhsColumn.getColumnName();
			DBColumnMetadata rhsColumn = dto.getRHSFieldData();
			String rhsName = rhsColumn.getColumnName();
			fromWhereSB.append(" FROM ").append(_dbTable.getName()).append(" WHERE ");
			// Nullable sides are guarded with IS NOT NULL so that a missing date is not counted as
			// a violation. Example: nullable A, non-null B and operator O give " FROM T WHERE A IS
			// NOT NULL AND NOT AOB".
			if (lhsColumn.isNullOK()) {
				fromWhereSB.append(lhsName).append(" IS NOT NULL AND ");
			}
			if (rhsColumn.isNullOK()) {
				fromWhereSB.append(rhsName).append(" IS NOT NULL AND ");
			}
			fromWhereSB.append("NOT ").append(lhsName).append(dto.getSQLOperator()).append(rhsName);
			sb.append(fromWhereSB.toString());
            String findRowsQuery = "SELECT " + getSelectListForQueryToIdentifyRows(null, lhsName, rhsName) + fromWhereSB.toString();
            ccList.add(new NoMatchConsistencyCheck(sb.toString(), "Verify datetime orderings between " + lhsName + " and " + rhsName,
													_dbTable, ConsistencyCheckType.TC_DATETIMEORDERINGCHECK.get() /*datetimeorderingcheck*/, findRowsQuery));
			
		}
	}

	/**
	 * The combined root-type check, if any, is added before the per-subtype check constraint
	 * checks.
	 */
	protected void addCheckConstraintChecks(TableMetadata tableMetadata, ConsistencyCheckList ccList) {
		NoMatchConsistencyCheck nmcc = getRootCheckConstraintChecks(tableMetadata);
		if (nmcc !=null) {
			ccList.add(nmcc);
		}
		List<ConsistencyCheck> subtypeChecks = getSubtypeCheckConstraintChecks(tableMetadata);
		ccList.addAll(subtypeChecks);
	}

	/**
	 * @return one check for each subtype check constraint, covering all subtypes it applies to.
	 */
	protected List<ConsistencyCheck> getSubtypeCheckConstraintChecks(TableMetadata tableMetadata) {
		// Each subtype constraint gets one check over the descendants of the constraint's parent
		// node. A single descendant is compared with "=" and several with "IN (...)". Example:
		// descendants with IDs 7 and 9 give "WHERE  NOT (p) AND subtype IN (7, 9)". These checks
		// pass null as the row query, so they list no offending rows.
		CheckConstraintNode[] subtypeCheckConstraints = tableMetadata.getSubTypeCheckConstraints();
		if (subtypeCheckConstraints.length == 0) {
			return Collections.emptyList();
		}

		List<ConsistencyCheck> checks = new ArrayList<ConsistencyCheck>();
		for (CheckConstraintNode subtypeCheckConstraint : subtypeCheckConstraints) {
			Collection<? extends EntityNodeBase> subtypeSet = subtypeCheckConstraint.getParent().getDescendants();
			StringBuffer sqlSB = new StringBuffer();
			StringBuffer descSB = new StringBuffer();
			sqlSB.append("SELECT COUNT(*) FROM ").append(_dbTable.getName()).append(" WHERE ");
			sqlSB.append(" NOT (").append(subtypeCheckConstraint.getPredicate()).append(") AND subtype ");
			if (subtypeSet.size() == 1) {
				sqlSB.append(" = ");
			} else {
				sqlSB.append("IN (");
			}
			Iterator<? extends EntityNodeBase> iterator = subtypeSet.iterator();
			for (boolean first = true; iterator.hasNext();) {
				EntityNodeBase subtypeObjectData = iterator.next();
				// Each descendant node is turned from its entity name into its entity type, then
				// into its subtype key, then into the numeric ID written to the SQL.
				IEntityType subtypeType = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(subtypeObjectData.getEntityName()));
				SubtypeKey subtypeKey = SubtypeKey.getSubtypeKeyForSubType(subtypeType);
				Integer id;
				id = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(subtypeKey);
				if (!first) {
					sqlSB.append(", ");
				} else {
					first = false;
				}
				sqlSB.append(id);
			}
			if (subtypeSet.size() > 1) {
				sqlSB.append(")");
			}
			descSB.append("Verify check constraints ");
			checks.add(new NoMatchConsistencyCheck(sqlSB.toString(), descSB.toString(), subtypeSet, _dbTable, ConsistencyCheckType.TC_CHECKCONSTRAINTCHECK.get() /*checkconstraintcheck*/, null));
		}
		return checks;
	}

	/**
	 * Joins all root-type constraints that have a predicate into one query with OR, so a row
	 * breaking several constraints is counted once. Example: predicates p1 and p2 give "WHERE  NOT
	 * (p1) OR  NOT (p2)". The description lists every constraint's description in the same order.
	 * Returns null when there are no constraints or none has a predicate.
	 */
	protected NoMatchConsistencyCheck getRootCheckConstraintChecks(TableMetadata tableMetadata) {
		CheckConstraintNode[] ccs = tableMetadata.getRootTypeCheckConstraints();
		if (ccs.length == 0) {
			return null;
		}
		// Filter out check constraints with no predicate
		List<CheckConstraintNode> predicateList = new ArrayList<>();
		for (CheckConstraintNode cc : ccs) {
			if (cc.getPredicate() != null) {
				predicateList.add(cc);
			}
		}
		if (predicateList.size()==0) {
			return null;
		}
		ccs = predicateList.toArray(new CheckConstraintNode[predicateList.size()]);
		StringBuffer sqlSB = new StringBuffer();
		StringBuffer descSB = new StringBuffer();
		for (int inner = 0; inner < ccs.length; inner++) {
			if (inner == 0) {
				sqlSB.append("SELECT COUNT(*) FROM ").append(_dbTable.getName()).append(" WHERE ");
				descSB.append("Verify check constraints ");
			} else {
				sqlSB.append(" OR ");
				descSB.append(", ");
			}
			sqlSB.append(" NOT (").append(ccs[inner].getPredicate()).append(")");
			descSB.append("(").append(ccs[inner].getDesc()).append(")");
		}
		return new NoMatchConsistencyCheck(sqlSB.toString(), descSB.toString(), _dbTable, ConsistencyCheckType.TC_CHECKCONSTRAINTCHECK.get() /*checkconstraintcheck*/, null);
	}

	/**
	 * For each declared join-table check, counts rows of this table whose matching columns are all
	 * non-null but have no matching row in the join table. When a side is retireable, only rows
	 * whose retired column is 0 are used on that side. Example with matching column C joined to
	 * column D: "... WHERE NOT EXISTS (SELECT * FROM J WHERE J.retired = 0 AND T.C = J.D) AND
	 * T.retired = 0 AND T.C IS NOT NULL". No row query is provided.
	 */
	private void addJoinTableConsistencyChecks(TableMetadata tableMetadata, ConsistencyCheckList ccList) {
		ConsistencyChecks ccs = tableMetadata.getConsistencyChecks();
		if (ccs == null) {
			return;
		}
		JoinTableConsistencyCheckNode[] jccs = ccs.getJointableconsistencychecks();
		for (JoinTableConsistencyCheckNode jcc : jccs) {
			StringBuffer sqlSB = new StringBuffer();
			// The declared join table name is prefixed with the schema table prefix and an
			// underscore before it is used in SQL and in the metadata lookup.
			String joinTableName = SchemaConstants.getConstants().getTablePrefix() + "_" + jcc.getJoinTable();
			TableMetadata joinTableMD = DatabaseDependencies.getTableMetadataFactory().getRootTypeForTableName(joinTableName);
			sqlSB.append("SELECT COUNT(*) FROM ").append(_dbTable.getName()).append(" WHERE NOT EXISTS (SELECT * FROM ").append(joinTableName).append(" WHERE ");

			if (joinTableMD.getType().isRetireable()) {
				sqlSB.append(joinTableName).append(".").append(EditableRetireable.RETIRED_DYNPROP.getColumnName()).append(" = 0").append(" AND ");
			}

			List<MatchingColumnNode> matchingColumns = jcc.getMatchingColumns();
			for (int inner = 0; inner < matchingColumns.size(); inner++) {
				MatchingColumnNode mc = matchingColumns.get(inner);
				if (inner > 0) {
					sqlSB.append(" AND ");
				}
				sqlSB.append(_dbTable.getName()).append(".").append(mc.getName())
					.append(" = ").append(joinTableName).append(".").append(mc.getJoinColumn());
			}
			sqlSB.append(")");

			if (_dbTable.getType().isRetireable()) {
				sqlSB.append(" AND ").append(_dbTable.getName()).append(".").append(EditableRetireable.RETIRED_DYNPROP.getColumnName()).append(" = 0");
			}
			// Rows with any null matching column are left out, since they cannot reference a join
			// table row.
			for (MatchingColumnNode mc : matchingColumns) {
				sqlSB.append(" AND ").append(_dbTable.getName()).append(".").append(mc.getName())
					.append(" IS NOT NULL ");
			}
			ccList.add(new NoMatchConsistencyCheck(sqlSB.toString(),
					"Verify join table consistency between " + _dbTable.getName() + " and " + joinTableName, _dbTable,
					ConsistencyCheckType.TC_JOINTABLECHECK.get() /*joinTableCheck*/, null));
		}
	}


	/**
	 * Adds custom checks named by class and static method, then asks each declared check builder
	 * to add its own checks to the same list.
	 */
	private void addDeclaredConsistencyChecks(TableMetadata tableMetadata, ConsistencyCheckList ccList) {
		ConsistencyChecks ccs = tableMetadata.getConsistencyChecks();
		if (ccs == null) {
			return;
		}
		CustomConsistencyCheckNode[] cccs = ccs.getCustomconsistencychecks();
		for (CustomConsistencyCheckNode ccc : cccs) {
			ccList.add(new CustomConsistencyCheck(ccc.getClassName(), ccc.getStaticMethodName(), ccc.getDesc(), _dbTable));
		}

		DBCheckBuilderNode[] dbcbs = ccs.getDbcheckbuilders();
		for (DBCheckBuilderNode dbcb : dbcbs) {
			String className = dbcb.getClassName();
			Class userClass;
			Object obj;
			try {
				// The builder class is loaded by name; if loading fails, a DBException is thrown
				// that carries the class name and the cause.
				userClass = Class.forName(dbcb.getClassName());
				obj = null;
			} catch (Exception e) {
				throw new DBException("Unexpected exception trying to find matching object for dbcheckbuilder, className = " + className, e);
			}
			try {
				// The builder is created through its no-argument constructor; any failure here is
				// passed to Assert.check.
				obj = userClass.newInstance();
			} catch (Throwable t) {
				Assert.check(t);
			}
			if (!(obj instanceof DBCheckBuilder)) {
				Assert.check("Class " + userClass.getName() + " expected to be instanceof DBCheckBuilder");
			}
			DBCheckBuilder checkBuilder = (DBCheckBuilder) obj;
			// Builders receive the shared list, so whatever they add comes after the checks
			// already in it.
			checkBuilder.buildConsistencyChecks(ccList);
		}
	}

	/**
	 * Creates a DB itemized maxkey consistency checker.
	 */
	private void addMaxKeyConsistencyChecks(ConsistencyCheckList ccList) {

		// Flags rows whose ID is greater than the maxkey value stored for this table. The scalar
		// subquery finds that value by matching the MaxKey table's entity-table-name column
		// against this table's name, written as a quoted literal.
		StringBuilder sb = new StringBuilder("SELECT COUNT(*)");
		// Save where clause for reuse in the query that identifies the offending rows.
		StringBuilder fromWhereSB = new StringBuilder();
		fromWhereSB.append(" FROM ").append(_dbTable.getName())
				.append(" WHERE ID > (SELECT ").append(getColumnName(MaxKey.MAXKEY_PROP.get()))
				.append(" FROM ").append(TableMetadata.getTableName(MaxKey.TYPE.get()))
				.append(" WHERE ").append(getColumnName(MaxKey.ENTITYTABLENAME_PROP.get()))
				.append(" = '").append(_dbTable.getName()).append("')");
		sb.append(fromWhereSB.toString());
        String findRowsQuery = "SELECT " + getSelectListForQueryToIdentifyRows(null) + fromWhereSB.toString();
        ccList.add(new NoMatchConsistencyCheck(sb.toString(), "Verify consistency between " + getMaxKeyTable() + " and " + _dbTable.getName(),
												_dbTable, ConsistencyCheckType.TC_MAXKEYCHECK.get() /*maxKeyCheck */, findRowsQuery.toString()));
	}
	
	/**
	 * The table name comes from the schema constants and is used only in the check's description.
	 */
	private static String getMaxKeyTable() {
		return SchemaConstants.getConstants().getTableName("maxkey");
	}

	private void addAssignableConsistencyChecks(ConsistencyCheckList ccList) {
		// The assigned, unassigned and manual status typekeys are resolved once to the numeric IDs
		// that the WHERE clauses compare against the status column.
		TypeKeyIDResolver tc = getDatabase().getTypeKeyIDResolver();
	      int assignedStatusID =  tc.getTypeKeyID(AssignmentStatus.TC_ASSIGNED.get());
	      int unassignedStatusID = tc.getTypeKeyID(AssignmentStatus.TC_UNASSIGNED.get());
	      int manualStatusID =  tc.getTypeKeyID(AssignmentStatus.TC_MANUAL.get());

		StringBuffer sqlSB = new StringBuffer();
		StringBuffer fromWhereSB = new StringBuffer();
		StringBuffer rowIdentificationSB = new StringBuffer();
		String selectCountStar = "SELECT COUNT(*)";
		// First rule: an assigned row must have a group and at least one of user or queue.
		fromWhereSB.append(" FROM ").append(_dbTable.getName())
			.append(" WHERE assignmentstatus = ").append(assignedStatusID)
			.append(" AND ((assigneduserid IS NULL AND assignedqueueid IS NULL) OR assignedgroupid IS NULL)");
		sqlSB.append(selectCountStar).append(fromWhereSB);
		rowIdentificationSB.append("SELECT ")
			.append(getSelectListForQueryToIdentifyRows(null, Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName(), Assignable.ASSIGNEDUSER_DYNPROP.getColumnName(), Assignable.ASSIGNEDQUEUE_DYNPROP.getColumnName(), Assignable.ASSIGNEDGROUP_DYNPROP.getColumnName()))
					.append(fromWhereSB);
		ccList.add(new NoMatchConsistencyCheck(sqlSB.toString(), "Assigned objects should not have null group IDs or null user and queue IDs",
				_dbTable, ConsistencyCheckType.TC_ASSIGNMENTCHECK.get() /*Assignment*/,
				rowIdentificationSB.toString()));

		sqlSB = new StringBuffer();
		fromWhereSB = new StringBuffer();
		rowIdentificationSB = new StringBuffer();
		// Second rule: an unassigned row must have no user, group or queue.
		fromWhereSB.append(" FROM ").append(_dbTable.getName())
			.append(" WHERE assignmentstatus = ").append(unassignedStatusID)
			.append(" AND (assigneduserid IS NOT NULL OR assignedgroupid IS NOT NULL OR assignedqueueid IS NOT NULL)");
		sqlSB.append(selectCountStar).append(fromWhereSB);
		rowIdentificationSB.append("SELECT ")
			.append(getSelectListForQueryToIdentifyRows(null, Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName(), Assignable.ASSIGNEDUSER_DYNPROP.getColumnName(), Assignable.ASSIGNEDQUEUE_DYNPROP.getColumnName(), Assignable.ASSIGNEDGROUP_DYNPROP.getColumnName()))
					.append(fromWhereSB);
		ccList.add(new NoMatchConsistencyCheck(sqlSB.toString(), "Unassigned objects should not have non-null group, user or queue IDs.",
				_dbTable, ConsistencyCheckType.TC_ASSIGNMENTCHECK.get() /*Assignment*/,
				rowIdentificationSB.toString()));

		sqlSB = new StringBuffer();
		fromWhereSB = new StringBuffer();
		rowIdentificationSB = new StringBuffer();
		// Third rule: a row under manual assignment must have a group.
		fromWhereSB.append(" FROM ").append(_dbTable.getName())
			.append(" WHERE assignmentstatus = ").append(manualStatusID)
			.append(" AND assignedgroupid IS NULL");
		sqlSB.append(selectCountStar).append(fromWhereSB);
		rowIdentificationSB.append("SELECT ")
			.append(getSelectListForQueryToIdentifyRows(null, Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName(), Assignable.ASSIGNEDGROUP_DYNPROP.getColumnName()))
					.append(fromWhereSB);
		ccList.add(new NoMatchConsistencyCheck(sqlSB.toString(), "Objects assigned to the queue or under manual assignment should not have a null group ID.",
				_dbTable, ConsistencyCheckType.TC_ASSIGNMENTCHECK.get() /*Assignment*/,
				rowIdentificationSB.toString()));

		sqlSB = new StringBuffer();
		fromWhereSB = new StringBuffer();
		rowIdentificationSB = new StringBuffer();
		// Fourth rule, applied whatever the status: a row may not have both a user and a queue.
		fromWhereSB.append(" FROM ").append(_dbTable.getName())
				.append(" WHERE ").append(Assignable.ASSIGNEDUSER_DYNPROP).append(" IS NOT NULL ")
				.append("AND ").append(Assignable.ASSIGNEDQUEUE_DYNPROP).append(" IS NOT NULL");
		sqlSB.append(selectCountStar).append(fromWhereSB);
		rowIdentificationSB.append("SELECT ")
			.append(getSelectListForQueryToIdentifyRows(null, Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName(), Assignable.ASSIGNEDUSER_DYNPROP.getColumnName(), Assignable.ASSIGNEDQUEUE_DYNPROP.getColumnName(), Assignable.ASSIGNEDGROUP_DYNPROP.getColumnName()))
					.append(fromWhereSB);
		ccList.add(new NoMatchConsistencyCheck(sqlSB.toString(), "Assigned objects should not have both a non null user ID and a non null queue ID",
				_dbTable, ConsistencyCheckType.TC_ASSIGNMENTCHECK.get(),
				rowIdentificationSB.toString()));
		}

	/**
	 * Maps an entity property to its database column name through the column metadata; used here
	 * for the MaxKey table's columns.
	 */
	private static String getColumnName(IEntityPropertyInfo epi) {
		return DBColumnMetadata.getColumn(epi).getColumnName();
	}

}
