package com.elnovio.pl.system.database.datamodel.consistencychecker;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.DenormColumnType;
import com.elnovio.commons.metadata.schema.dm2.CheckConstraintNode;
import com.elnovio.commons.metadata.schema.dm2.CustomConsistencyCheckNode;
import com.elnovio.commons.metadata.schema.dm2.DBCheckBuilderNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.JoinTableConsistencyCheckNode;
import com.elnovio.commons.metadata.schema.dm2.MatchingColumnNode;
import com.elnovio.commons.metadata.schema.dm2.SearchColumnNode;
import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.CustomConsistencyCheck;
import com.elnovio.pl.system.database.checker.DBCheckBuilder;
import com.elnovio.pl.system.database.checker.NoMatchConsistencyCheck;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBArrayTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBContainedSubTable;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.ConsistencyChecks;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.DateTimeOrdering;
import com.elnovio.pl.system.database.metadata.ScalarColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import entity.Assignable;
import entity.Editable;
import entity.EffDated;
import entity.KeyableBean;
import entity.MaxKey;
import entity.Retireable;

import gw.api.database.ConsistencyCheck;
import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.datatype.GWJdbcType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.AssignmentStatus;
import typekey.ConsistencyCheckType;

/**
 * For the given DBTable, generates consistency checks, among them:
 * <li>Subtype checks: The subtype column is within range.
 * <li>Array checks:  Each array table adds its own checks.
 * <li>Denorm checks:  Denormalized columns are consistent.
 */
public class DBTableConsistencyCheckerSupport extends AbstractDBTableConsistencyCheckerSupport {

  /**
   * The table is also kept here with its DBTable type, for the DBTable-specific lookups below.
   */
  public DBTableConsistencyCheckerSupport(DBTable dbTable) {
    super(dbTable);
    _dbTable = dbTable;
  }

  private DBTable _dbTable;

  /**
   * Get the subtype column for this table, or null if none.
   */
  private SourceColumn getSubTypeColumn() {
    return _dbTable.getSubTypeColumn();
  }

  /**
   * Get the primary key for this table.
   */
  private DBPrimaryKey getPrimaryKey() {
    return _dbTable.getPrimaryKey();
  }

  private DBTypeListTable getSubTypeListTable() {
    return _dbTable.getSubTypeListTable();
  }
  // get the arraytables
  private DBArrayTable[] getArrayTables() {
    return _dbTable.getArrayTables();
  }

  /**
   * Builds the consistency checks for the table.
   */
  public ConsistencyCheckList buildConsistencyChecks(Map<String, AbstractDBTable> allTableMap) {
    // The base class checks go into the list first, then the checks for this table's metadata.
    ConsistencyCheckList ccList = super.buildConsistencyChecks(allTableMap);
    buildConsistencyChecks(_dbTable.getTableMetadata(), ccList);

    // addTypeConsistencyChecks uses the subtype column and the subtype typelist table without a
    // null check, so it runs only when the entity type has subtypes.
    if(!_dbTable.getType().getAllSubtypes().isEmpty()) {
      addTypeConsistencyChecks(ccList);
    }

    return ccList;
  }
  /**
   * Builds the consistency checks specific to this subclass
   */
  /* package */ void buildConsistencyChecksSpecificToSubclass(Map<String, AbstractDBTable> allTableMap, ConsistencyCheckList ccList) {
       //nothing
  }

  /**
   * Builds the consistency checks for the table specific to the given TableMetadata
   */
  private void buildConsistencyChecks(TableMetadata tableMetadata, ConsistencyCheckList ccList) {
    // typekey columns must hold valid typekey values
    addTypeKeyConsistencyChecks(ccList);

    // consistency checks for pairs of datetime columns which have an ordering declared on them
    addDateTimeOrderingChecks(tableMetadata, ccList);

    // consistency checks for the check constraints
    addCheckConstraintChecks(tableMetadata, ccList);

    // join table checks
    addJoinTableConsistencyChecks(tableMetadata, ccList);

    // checks declared in the table metadata
    addDeclaredConsistencyChecks(tableMetadata, ccList);

    //check localized columns
    addLocalizedColumnConsistencyChecks(tableMetadata, ccList);

    // case insensitive denorm consistency checks
    buildCaseInsensitiveDenormConsistencyChecks(ccList);

    // denorm consistency checks
    buildSearchDenormConsistencyChecks(ccList);

    // The max key check compares the ID column, so it is added only for tables with a primary key.
    if (getPrimaryKey() != null) {
      // create a consistency check to validate the maxkey table
      addMaxKeyConsistencyChecks(ccList);
    }

    // Assignment checks apply when the entity type is assignable to Assignable, either nominally
    // or structurally.
    if (TypeUtil.isNominallyOrStructurallyAssignable(Assignable.TYPE.get(), tableMetadata.getType())) {
      addAssignableConsistencyChecks(ccList);
    }

    if (tableMetadata.getType().isVersionable()) {
      addBeanVersionConsistencyChecks(ccList);
    }

    if (tableMetadata.getType().isEffDated()) {
      addEffDatedConsistencyChecks(ccList);
    }

    // Each array table appends its own checks to the same list.
    for (int index = 0; index < getArrayTables().length; index++) {
      DBArrayTable arrayTable = getArrayTables()[index];
      arrayTable.addConsistencyChecks(ccList);
    }
  }

  /**
   * Add consistency checks to check for consistency involving denormalized columns.
   * For each denormalized column, refers to the source in order to compare it to the denormalized value.
   */
  private void buildSearchDenormConsistencyChecks(ConsistencyCheckList ccList) {

    for (int ctr = 0; ctr < getAllColumns().length; ctr++) {

      SourceColumn sourceColumn = getAllColumns()[ctr];
      if(sourceColumn.isDenorm() && DenormColumnType.SEARCH.equals(sourceColumn.getDenormColumnType())) {

        // expected: SELECT COUNT(*)
        //           FROM Claim t
        //           INNER JOIN Policy s ON t.PolicyID_STD = s.ID
        //           WHERE (t.PolicyNumber_Ext IS NULL AND s.Loss_Ext IS NOT NULL)
        //         OR (t.PolicyNumber_Ext IS NOT NULL AND s.Loss_Ext IS NULL)
        //         OR (t.PolicyNumber_Ext <> s.Loss_Ext)

        String thisTableName = _dbTable.getName();
        String sourceTableName = getSourceTableName(sourceColumn);
        String foreignKeyColumnName = sourceColumn.getDenormSourceObjectColumnName();
        String idColumnName = KeyableBean.ID_DYNPROP.getColumnName();
        String denormColumnName = sourceColumn.getName();
        String sourceColumnName = sourceColumn.getDenormSourceColumnName();

        // FROM ...
        StringBuilder queryBuilder = new StringBuilder();
        // The same FROM/WHERE text feeds both the count query and the rows query, so a change here
        // changes both. The two NULL branches are needed because "<>" is not true when either side
        // is NULL. Without them, a row with a NULL on only one side would never be counted.
        queryBuilder.append("FROM ")
          .append(thisTableName).append(" t ")
          .append("INNER JOIN ").append(sourceTableName).append(" s ")
          .append("ON t." + foreignKeyColumnName + " = s." + idColumnName + " ")   // JOIN
          .append("WHERE ")
          // NULL mismatch
          .append("((t." + denormColumnName + " IS NULL AND s." + sourceColumnName + " IS NOT NULL) ")
          .append("OR ")
          .append("(t." + denormColumnName + " IS NOT NULL AND s." + sourceColumnName + " IS NULL) ")
          .append("OR ")
          // actual value mismatch (different value in source?)
          .append(sourceColumn.getDataType().asPersistentDataType().isSpatial() ?
            getDatabase().getDBSupport().getSpatialPointEqualityTest("t." + denormColumnName, "s." + sourceColumnName, false) :
            "t." + denormColumnName + " <> s." + sourceColumnName
          )
          .append(")");

        // if (optional) For on subtype
        if(sourceColumn.isOnSubtype()) {
          // Restricts the check to rows of this table whose subtype is one of the column's owning
          // types or their subtypes.
          queryBuilder.append(" AND t.").append(getSubTypeColumn().getName());
          appendTypeCodesForSubtypes(queryBuilder, sourceColumn);
        }

        // if (optional) FOR subtype of either the source entity or source column
        SourceColumn sourceValueColumnAsSourceColumn = getSourceValueColumnAsSourceColumn(sourceColumn);
        // When the source value column is subtype-specific, the source side is restricted to rows
        // of the subtype named on the search column, or of that subtype's subtypes.
        if(sourceValueColumnAsSourceColumn.isOnSubtype()) {
          // Looks this table up again by name to reach its entity metadata.
          DBTable dbTable = (DBTable) getDatabase().getDataModel().getAbstractDBTablesByName().get(thisTableName);
          // find the search column on this table's entity type
          IEntityTypeInternal entityType = dbTable.getTableMetadata().getType();
          for(IQueryablePropertyInfo propertyInfo : entityType.getTypeInfo_Entity().getProperties()) {
            if(propertyInfo instanceof IColumnPropertyInfo) {
              IColumnPropInfoInternal columnPropertyInfo = InternalMethods.asIColumnPropInfoInternal((IColumnPropertyInfo) propertyInfo);
              // The column is found by a case-insensitive name match against this entity's column
              // properties.
              if(columnPropertyInfo.getColumnName().equalsIgnoreCase(denormColumnName)) {
                SearchColumnNode searchColumnNode = (SearchColumnNode) columnPropertyInfo.getFieldNode();
                if(searchColumnNode.getSourceSubtype() != null) {
                  IEntityType sourceSubEntityType = (IEntityType) TypeSystem.getByFullName("entity." + searchColumnNode.getSourceSubtype());
                  // match subtype and subtypes of subtype
                  List<IEntityType> subTypes = new ArrayList<IEntityType>();
                  // The source subtype itself is always added, so the list holds at least one
                  // type. A single type gives " = <id>" and more give an IN list.
                  subTypes.addAll(sourceSubEntityType.getAllSubtypes());
                  subTypes.add(sourceSubEntityType);
                  queryBuilder.append(" AND s.").append("Subtype");
                  if(subTypes.size() == 1) {
                    queryBuilder.append(" = ").append(getIntForSubtype(subTypes.get(0)));
                  } else {
                    queryBuilder.append(" IN (");
                    boolean first = true;
                    for(IEntityType subType : subTypes) {
                      if(first) {
                        first = false;
                      } else {
                        queryBuilder.append(", ");
                      }
                      queryBuilder.append(getIntForSubtype(subType));
                    }
                    queryBuilder.append(")");
                  }
                }
              }
            }
          }
        }

        // complete SQL
        String ccQuery = "SELECT COUNT(*) " + queryBuilder;

        // Lists the row ID, the denormalized value and the source value for each mismatching row.
        String rowsQuery = "SELECT t." + idColumnName +
          ", t." + denormColumnName +
          ", s." + sourceColumnName + " " + queryBuilder;

        ccList.add(new NoMatchConsistencyCheck(
            ccQuery,
            ConsistencyCheckType.TC_SEARCHDENORMCHECK.getDescription(),
            _dbTable,
            ConsistencyCheckType.TC_SEARCHDENORMCHECK,
            rowsQuery));
      }
    }
  }

  /**
   * Appends the subtype-column test for the column's owning types and all their subtypes. With a
   * single ID it appends " = <id>". An owning type with two subtypes gives three IDs and " IN (a,
   * b, c)". The list must not be empty, since the single-ID branch reads element 0.
   */
  private static void appendTypeCodesForSubtypes(StringBuilder expression, SourceColumn sourceColumn) {
    // be sure to match subtypes, not just the owning types
    List<IEntityType> subTypes = getAllOwningSubtypes(sourceColumn);

    if(subTypes.size() > 1) {
      expression.append(" IN (");
      boolean first = true;
      for(IEntityType subType : subTypes) {
        if(first) {
          first = false;
        } else {
          expression.append(", ");
        }
        expression.append(getIntForSubtype(subType));
      }
      expression.append(")");
    } else {
      expression.append(" = ").append(getIntForSubtype(subTypes.get(0)));
    }
  }

  /**
   * Each owning type is added after its own subtypes. Owning types that overlap can put the same
   * type in the list twice, which only repeats an ID inside the IN list.
   */
  private static List<IEntityType> getAllOwningSubtypes(SourceColumn sourceColumn) {
    IEntityType[] owningTypes = sourceColumn.getOwnerEntityTypes();
    List<IEntityType> subTypes = new ArrayList<IEntityType>();

    for(IEntityType oType : owningTypes) {
      subTypes.addAll(oType.getAllSubtypes());
      subTypes.add(oType);
    }

    return subTypes;
  }

  /**
   * Maps an entity subtype to the typekey ID stored in a subtype column.
   */
  private static Integer getIntForSubtype(IEntityType subtype) {
    TypeKey key = SubtypeKeyUtil.getSubtypeKeyForSubType(subtype);
    return DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(key);
  }

  /**
   * Given a denormalized {@link SourceColumn}, find the table referenced by its
   * source object column and return the table's name.
   */
  private String getSourceTableName(SourceColumn sourceColumn) {
    // lookup the table that is the source of the denormalized column
    DBColumn sourceObjectColumn = sourceColumn.getTable().getDBColumn(sourceColumn.getDenormSourceObjectColumnName());
    // The source table is the table referenced by the denormalized column's foreign key column.
    AbstractTable sourceTable = sourceObjectColumn.getReferencedTable();
    return sourceTable.getName();
  }

  private SourceColumn getSourceValueColumnAsSourceColumn(SourceColumn sourceColumn) {
    DBColumn sourceObjectColumn = sourceColumn.getTable().getDBColumn(sourceColumn.getDenormSourceObjectColumnName());
    AbstractTable sourceTable = sourceObjectColumn.getReferencedTable();
    // Returns the column in the source table that the denormalized value is copied from.
    return (SourceColumn) sourceTable.getDBColumn(sourceColumn.getDenormSourceColumnName());
  }

  /**
   * Builds one query for all typekey columns, with their predicates joined by OR so a row is
   * counted once however many columns match. No check is added when the table has no typekey
   * column.
   */
  private void addTypeKeyConsistencyChecks(ConsistencyCheckList ccList){
    boolean foundTypeKey = false;
    StringBuilder sb = new StringBuilder("SELECT COUNT(*)");
    StringBuilder fromWhereSB = new StringBuilder();
    List<String> typekeyColumns = new ArrayList<String>();

    for(int index = 0; index < getAllColumns().length; index++) {
      SourceColumn sc = getAllColumns()[index];
      if (sc instanceof DBTypeKeyColumn){
        // The first typekey column opens the FROM/WHERE text and each later one is joined with OR.
        if (!foundTypeKey){
          fromWhereSB.append(" FROM ").append(_dbTable.getName())
                  .append(" WHERE ");
          foundTypeKey = true;
        } else {
          fromWhereSB.append(" OR ");
        }
        String predicate = ((DBTypeKeyColumn)sc).getTypeKeyIsValidValuePredicate();
        fromWhereSB.append(predicate);
        typekeyColumns.add(sc.getName());
        // Each typekey column adds two entries to the rows query: the column value, and a CASE
        // expression that shows 'FAIL' whenever that column's predicate is not true.
        typekeyColumns.add("CASE WHEN " + predicate + " THEN null ELSE 'FAIL' END");
      }
    }

    if (foundTypeKey){

      sb.append(fromWhereSB.toString());
      String findRowsQuery =
              "SELECT " + getSelectListForQueryToIdentifyRows(null, typekeyColumns.toArray(new String[typekeyColumns.size()])) +
              fromWhereSB.toString();
      ccList.add(new NoMatchConsistencyCheck(sb.toString(),
          ConsistencyCheckType.TC_TYPEKEYCHECK.getDescription(),
          _dbTable,
          ConsistencyCheckType.TC_TYPEKEYCHECK, findRowsQuery));
    }
  }


  /**
   * Counts eff-dated rows whose branch has a non-null container but where the registry table has
   * no row owned by that container for this table's name. Rows whose branch container is NULL are
   * skipped.
   */
  private void addEffDatedConsistencyChecks(ConsistencyCheckList ccList) {
    IEntityTypeInternal branchType = InternalMethods.asIEntityTypeInternal(_dbTable.getType()).getEffDatedBranchType();
    String effDatedBranchTableName = TableMetadata.getTableName(branchType);
    String effDatedRegistryTableName = TableMetadata.getTableName(branchType.getEffDatedContainerType().getEffDatedRegistryType());
    String effDatedTableName = _dbTable.getName();
    String branchColumnName = EffDated.BRANCHID_DYNPROP.getColumnName();
    String idColumnName = KeyableBean.ID_DYNPROP.getColumnName();
    String containerColumnName = TableMetadata.getColumnName(branchType.getEffDatedContainerProperty());
    String ownerColumnName = "OwnerID";
    String tableNameColumnName = "TableName";
    // The table name is compared as a string literal, so the database support builds the literal
    // for a VARCHAR column.
    String effDatedTableNameLiteral = getDBSupport().getSQLStringValue(effDatedTableName, GWJdbcType.VARCHAR);

    String fromWhereSQL = new StringBuilder()
      .append("FROM ").append(effDatedTableName).append(" effdated ")
      .append("INNER JOIN ").append(effDatedBranchTableName).append(" branch ")
      .append("ON effdated.").append(branchColumnName).append(" = branch.").append(idColumnName).append(" ")
      .append("WHERE branch.").append(containerColumnName).append(" IS NOT NULL ")
      .append("AND NOT EXISTS")
      .append(" (  SELECT *")
      .append("   FROM ").append(effDatedRegistryTableName).append(" registry")
      .append("   WHERE branch.").append(containerColumnName).append(" = registry.").append(ownerColumnName)
      .append("     AND registry.").append(tableNameColumnName).append(" = ").append(effDatedTableNameLiteral).append(" )")
      .toString();


    // columns for listing the problem rows
    String effdatedSelectList = getSelectListForQueryToIdentifyRows("effdated", branchColumnName);
    // The branch columns come from the branch table's own checker support, qualified with the
    // "branch" alias, so the rows query lists the identifying columns of both the eff-dated row
    // and its branch.
    String branchSelectList = getDatabase().getDataModel().getDBTable(branchType).getConsistencyCheckerSupport().getSelectListForQueryToIdentifyRows("branch", containerColumnName);

    // build the checks
    ccList.add(
      new NoMatchConsistencyCheck(
        "SELECT COUNT(*) " + fromWhereSQL,
        DisplayKey.get("Java.Web.ConsistencyCheck.EffDatedConsistencyChecks", effDatedTableName, effDatedRegistryTableName),
        _dbTable, ConsistencyCheckType.TC_EFFDATEDREGISTRYCHECK,
        "SELECT " + effdatedSelectList + ", " + branchSelectList + " " + fromWhereSQL
      )
    );
  }

  private void addBeanVersionConsistencyChecks(ConsistencyCheckList ccList) {
    StringBuilder sb = new StringBuilder();
    String whereClause = " WHERE BeanVersion IS NULL OR BeanVersion < 0";
    sb.append("SELECT COUNT(*) FROM ").append(_dbTable.getName()).append(whereClause);

    StringBuilder rowsSB = new StringBuilder();
    rowsSB.append("SELECT ").append(getSelectListForQueryToIdentifyRows(null)).append(" FROM ").append(_dbTable.getName()).append(whereClause);

    NoMatchConsistencyCheck cc =
        new NoMatchConsistencyCheck(sb.toString(),
            DisplayKey.get(
                "Java.Web.ConsistencyCheck.BeanVersionConsistencyChecks",
                _dbTable.getName()),
            _dbTable,
            ConsistencyCheckType.TC_BEANVERSIONCHECK,
            rowsSB.toString());
    ccList.add(cc);
  }

  /**
   * Add consistency checks to check for consistency involving case insensitive denormalized columns.
   * For each denormalized column, refers to the source in order to compare it to the denormalized value.
   */
  private void buildCaseInsensitiveDenormConsistencyChecks(ConsistencyCheckList ccList) {
    for (int ctr = 0; ctr < getAllColumns().length; ctr++) {
      SourceColumn sourceColumn = getAllColumns()[ctr];
      // Only LINGUISTIC denormalized columns are handled here. SEARCH ones are handled in
      // buildSearchDenormConsistencyChecks.
      if(sourceColumn.isDenorm() && DenormColumnType.LINGUISTIC.equals(sourceColumn.getDenormColumnType())) {
        // expected: SELECT COUNT(*)
        //           FROM Account t
        //           WHERE t.CaseInsensitiveAccountName != UPPER(t.DisplayName_Ext)
        String whereClause = getWhereClauseForCaseInsensitiveDenormConsistencyChecks(sourceColumn);
        StringBuilder ccSB = new StringBuilder();
        ccSB.append("SELECT COUNT(*) FROM ").append(_dbTable.getName()).append(whereClause);
        StringBuilder rowsSB = new StringBuilder();
        rowsSB.append("SELECT ")
                .append(getSelectListForQueryToIdentifyRows(null, sourceColumn.getDenormSourceColumnName(),
                        sourceColumn.getName()))
                .append(" FROM ").append(_dbTable.getName()).append(whereClause);

        ccList.add(
            new NoMatchConsistencyCheck(
                ccSB.toString(),
                ConsistencyCheckType.TC_CASEINSENSITIVECHECK.getDescription(),
                _dbTable,
                ConsistencyCheckType.TC_CASEINSENSITIVECHECK,
                rowsSB.toString()));
      }
    }
  }

  /**
   * Build a string representing a select list of column names from the owner table.
   * Optionally qualify these columns with the provided alias name (exposedTableName).
   */
  public String getSelectListForQueryToIdentifyRows(String exposedTableName, String... additionalNames) {
    //Select the identifying columns of the row followed by the additional columns.

    StringBuilder sb = new StringBuilder();
    boolean seenFirstColumn = false;
    IEntityType type = _dbTable.getType();

    // The LinkedHashSet keeps the insertion order and drops duplicates, so an additional name such
    // as "ID" is listed only once.
    Set<String> columnNames = new LinkedHashSet<String>();

    // The editable, retired and LoadCommandID columns are added only inside this keyable branch. A
    // non-keyable type with no additional names therefore yields an empty select list.
    if (InternalMethods.asIEntityTypeInternal(type).isKeyable()) {
      columnNames.add("ID");
      columnNames.add("PublicID");

    if (InternalMethods.asIEntityTypeInternal(type).isEditable()) {
        columnNames.add(InternalMethods.asIEntityPropInfoInternal(Editable.BEANVERSION_DYNPROP.get(type)).getColumnName());
        columnNames.add(InternalMethods.asIEntityPropInfoInternal(Editable.CREATETIME_DYNPROP.get(type)).getColumnName());
        columnNames.add(InternalMethods.asIEntityPropInfoInternal(Editable.UPDATETIME_DYNPROP.get(type)).getColumnName());
      }

      if (type.isRetireable()) {
        columnNames.add(InternalMethods.asIEntityPropInfoInternal(Retireable.RETIRED_DYNPROP.get(type)).getColumnName());
      }

      // Loadable tables have a LoadCommandID column.
      if (_dbTable.isLoadable()) {
        columnNames.add("LoadCommandID");
      }
    }

    // For example, a keyable type that is not editable, retireable or loadable, with alias "t" and
    // the additional name "Foo", gives "t.ID, t.PublicID, t.Foo".
    Collections.addAll(columnNames, additionalNames);

    for (String columnName : columnNames) {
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

    // A null alias leaves the column names unqualified.
    if (exposedTableName != null) {
      return exposedTableName + "." + columnName;
    }
    return columnName;
  }

  /**
   * Create the WHERE clause for the case insensitive denorm consistency checks.
   *
   * @param sourceColumn The denorm column for which the below predicate will operate
   * @return The where clause for the consistency check
   */
  private String getWhereClauseForCaseInsensitiveDenormConsistencyChecks(SourceColumn sourceColumn) {
    DBSupport dbSupport = getDBSupport();
    StringBuilder sb = new StringBuilder();
    // The source value is run through the database's search-denorm function and compared with the
    // stored denormalized value. The NULL branches cover rows where only one side is NULL, which
    // "<>" cannot detect.
    sb.append(" WHERE ").append(dbSupport.wrapWithSearchDenormFunction(sourceColumn.getDenormSourceColumnName()))
            .append(" <> ").append(sourceColumn.getName())
            .append(" OR (").append(sourceColumn.getDenormSourceColumnName()).append(" IS NULL")
            .append(" AND ").append(sourceColumn.getName()).append(" IS NOT NULL)")
            .append(" OR (").append(sourceColumn.getDenormSourceColumnName()).append(" IS NOT NULL")
            .append(" AND ").append(sourceColumn.getName()).append(" IS NULL)");
    return sb.toString();
  }

  private void addTypeConsistencyChecks(ConsistencyCheckList ccList) {
    StringBuilder fromWhereSB;
    StringBuilder sb;
    StringBuilder rowQuerySB;
    String typeColumnName = getSubTypeColumn().getName();
    // make sure that the TYPE column is a valid value as determined by the table data

    fromWhereSB = new StringBuilder();
    fromWhereSB.append("FROM ").append(_dbTable.getName())
        .append(" WHERE ").append(typeColumnName)
        .append(" NOT IN (");
    boolean addCommas = false;

    // Only concrete subtypes are valid values, because no row can hold an abstract subtype.
    DBContainedSubTable[] containedSubTables = _dbTable.getContainedSubTables();
    for(DBContainedSubTable containedSubTable : containedSubTables) {
      if (!containedSubTable.isSubTypeAbstract()) {

        if(addCommas) {fromWhereSB.append(", ");}
        fromWhereSB.append(containedSubTable.getSubTableIdValue());
        addCommas = true;
      }
    }
    // add the actual subtype id if the subTypeEntity is not abstract
    if (!_dbTable.getType().isAbstract()) {
      // The table's own type is a valid value only when it is not abstract.
      if(addCommas) {fromWhereSB.append(", ");}
      TypeKey subtypeKey = SubtypeKeyUtil.getSubtypeKeyForSubType(_dbTable.getType());
      Integer typeKeyID = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(subtypeKey);
      fromWhereSB.append(typeKeyID);
    }
    fromWhereSB.append(")");

    //create a quick search statement to actually
    //identify those rows breaking the consistency check.
    rowQuerySB = new StringBuilder();
    rowQuerySB.append("SELECT ")
              .append(getSelectListForQueryToIdentifyRows(null,typeColumnName))
              .append(" ")
              .append(fromWhereSB.toString());

    ccList.add(
        new NoMatchConsistencyCheck (
            "SELECT COUNT(*) " + fromWhereSB.toString(),
            ConsistencyCheckType.TC_SUBTYPECOLUMNCHECK.getDescription(),
            _dbTable,
            ConsistencyCheckType.TC_SUBTYPECOLUMNCHECK,
            rowQuerySB.toString()));


    /* Checks for various issues with the TypeList Table */

    // There should be only valid typecode values - that is every value in the
    // table (including retired ones) should be for a typekey in the model
    ITypeList<?> typeList = getSubTypeListTable().getTypeList();
    // Passing true includes retired typekeys, so retired codes in the table are not reported.
    List<? extends TypeKey> typeKeys = typeList.getTypeKeys(true);

    fromWhereSB =  new StringBuilder();
    fromWhereSB.append("FROM ").append(getSubTypeListTable().getName())
               .append(" WHERE typecode NOT IN (");
    boolean first = true;
    for (TypeKey typekey1 : typeKeys) {
      if (!first) {
        fromWhereSB.append(", ");
      } else {
        first = false;
      }
      // Each code is embedded as a quoted string literal in the IN list.
      fromWhereSB.append("'").append(typekey1.getCode()).append("'");
    }
    fromWhereSB.append(")");

    ccList.add(
        new NoMatchConsistencyCheck (
            "SELECT COUNT(*) " + fromWhereSB.toString(),
            DisplayKey.get("Java.Web.ConsistencyCheck.TypelistTableOnlyContainsValuesInModel"),
            _dbTable,
            ConsistencyCheckType.TC_TYPELISTTABLECHECK,
            "SELECT * " + fromWhereSB));

    // There should be one and only one entry in the table for every value in the typekeys
    // for the table. This checks the count of every actual typecode value matches the
    // number of expected
    sb =  new StringBuilder();
    // The inner COUNT(*) has no GROUP BY, so it counts all rows holding the model's codes and
    // returns one row only when that total differs from the number of typekeys. The outer COUNT is
    // then 1 or 0. With 5 typekeys and 4 matching rows, the inner count 4 <> 5 and the check
    // reports 1.
    sb.append("SELECT COUNT(*) FROM (SELECT COUNT(*) AS inner_count ");
    fromWhereSB =  new StringBuilder();
    fromWhereSB.append("FROM ").append(getSubTypeListTable().getName());
    fromWhereSB.append(" WHERE typecode IN (");
    first = true;
    for (TypeKey typekey1 : typeKeys) {
      if (!first) {
        fromWhereSB.append(", ");
      } else {
        first = false;
      }
      fromWhereSB.append("'").append(typekey1.getCode()).append("'");
    }
    fromWhereSB.append(")");

    StringBuilder havingSB = new StringBuilder();
    // The derived table is given the alias "c" because the inner query is used as a table in the
    // FROM clause.
    havingSB.append(" HAVING COUNT(*) <> ").append(typeKeys.size()).append(") c");

    // The rows query begins with an SQL comment line, then lists the matching typelist rows so
    // missing or duplicate codes can be spotted.
    ccList.add(
        new NoMatchConsistencyCheck(sb.toString() + fromWhereSB.toString() + havingSB.toString(),
            DisplayKey.get("Java.Web.ConsistencyCheck.EveryTypekeyInTypelistTable"),
            _dbTable,
            ConsistencyCheckType.TC_TYPELISTTABLECHECK,
            "--There should be a row for every typecode in the IN list\n SELECT * " + fromWhereSB.toString()));
    // Subtype specific columns that don't allow an initial value for upgrade
    // should be null for all rows not of that subtype.


    List<String>  subtypeNameList = new ArrayList<String>();
    fromWhereSB = new StringBuilder();

    List<String> allColumnNames = new ArrayList<String>();
    // Only subtype-specific columns that do not allow an initial value for upgrade are checked.
    // Each subtype adds a group "(<not in subtype> AND (A IS NOT NULL OR B IS NOT NULL))", and the
    // groups are joined with OR.
    for (DBContainedSubTable subTable : containedSubTables) {
      SourceColumn[] subColumns = subTable.getSubTableSpecificColumns();
      List<SourceColumn> columnsToCheck = new ArrayList<SourceColumn>();
      for (SourceColumn subColumn : subColumns) {
        if (!subColumn.allowInitialValueForUpgrade()) {
          columnsToCheck.add(subColumn);
        }
      }
      if (columnsToCheck.size() > 0) {
        subtypeNameList.add(subTable.getSubTypeName());
        // An empty builder marks the first group. The subtype column is then put first in the rows
        // query's extra columns, and only once.
        if (fromWhereSB.length() == 0){
          fromWhereSB.append("FROM ").append(_dbTable.getName())
                  .append(" WHERE ");
          allColumnNames.add(typeColumnName);
        } else
          fromWhereSB.append(" OR ");

        fromWhereSB.append("(");
        fromWhereSB.append(subTable.getNotInSubtypeSQL(typeColumnName)).append(" AND (");

        for(int index = 0; index < columnsToCheck.size(); index++) {
          if (index > 0)
            fromWhereSB.append(" OR ");
          String columnName = columnsToCheck.get(index).getName();
          fromWhereSB.append(columnName).append(" IS NOT NULL");
          allColumnNames.add(columnName);
         }
        fromWhereSB.append(")");
        fromWhereSB.append(")");
      }
    }

    // No check is added when no subtype has such columns.
    if (fromWhereSB.length() > 0) {

      //create a quick search statement to actually
      //identify those rows breaking the consistency check.
      rowQuerySB = new StringBuilder();
      rowQuerySB.append("SELECT ")
                .append(getSelectListForQueryToIdentifyRows(null,allColumnNames.toArray(new String[allColumnNames.size()])))
                .append(" ")
                .append(fromWhereSB.toString());

      ccList.add(
          new NoMatchConsistencyCheck(
              "SELECT COUNT(*) " + fromWhereSB.toString(),
              DisplayKey.get("Java.Web.ConsistencyCheck.VerifySubtypeColsNullWhenNotForSubtype", subtypeNameList.toString()),
              _dbTable,
              ConsistencyCheckType.TC_SUBTYPESPECIFICCHECK,
              rowQuerySB.toString()));
    }
    // If a subtype specific column is not nullable, then that column should be
    // non-null for all rows having that subtype value.
    fromWhereSB = new StringBuilder();
    subtypeNameList = new ArrayList<String>();
    allColumnNames = new ArrayList<String>();
    // This builds the same shape as above, but checks non-nullable subtype-specific columns for
    // NULL on rows of that subtype.
    for (DBContainedSubTable subTable : containedSubTables) {
      SourceColumn[] subColumns = subTable.getSubTableSpecificColumns();
      List<SourceColumn> nonNullableList = new ArrayList<SourceColumn>();
      for (SourceColumn subColumn : subColumns) {
        if (!subColumn.isNullOK()) {
          nonNullableList.add(subColumn);
        }
      }
      if (nonNullableList.size() > 0) {
        subtypeNameList.add(subTable.getSubTypeName());
        if (fromWhereSB.length() == 0){
          fromWhereSB.append("FROM ").append(_dbTable.getName())
                  .append(" WHERE ");
          allColumnNames.add(typeColumnName);
        } else
          fromWhereSB.append(" OR ");

        fromWhereSB.append("(");
            // Here the group is "(<in subtype> AND (A IS NULL OR B IS NULL))".
            fromWhereSB.append(subTable.getInSubtypeSQL(typeColumnName)).append(" AND (");

        for(int index = 0; index < nonNullableList.size(); index++) {
          SourceColumn column = nonNullableList.get(index);
          if (index > 0)
            fromWhereSB.append(" OR ");
          String columnName = column.getName();
          fromWhereSB.append(columnName).append(" IS NULL");
          allColumnNames.add(columnName);
        }
        fromWhereSB.append(")");
        fromWhereSB.append(")");
      }
    }


    if (fromWhereSB.length() > 0) {

      //create a quick search statement to actually
      //identify those rows breaking the consistency check.
      rowQuerySB = new StringBuilder();
      rowQuerySB.append("SELECT ")
                .append(getSelectListForQueryToIdentifyRows(null,allColumnNames.toArray(new String[allColumnNames.size()])))
                .append(" ")
                .append(fromWhereSB.toString());

      ccList.add(
          new NoMatchConsistencyCheck(
              "SELECT COUNT(*) " + fromWhereSB.toString(),
              DisplayKey.get("Java.Web.ConsistencyCheck.VerifyNoNullSubtypeColsNonNullOnSubtypeRow",
                  subtypeNameList.toString()),
              _dbTable,
              ConsistencyCheckType.TC_SUBTYPENONNULLCHECK,
              rowQuerySB.toString()));
    }
  }

  /**
   * This builds all of the consistency checks for DateTimeOrdering
   * checks.  These checks compare two datetime columns using
   * an ordering as specified in the entity model and find rows
   * that violate that ordering.
   */
  private void addDateTimeOrderingChecks(TableMetadata tableMetadata, ConsistencyCheckList ccList) {


    DateTimeOrdering[] dtos = tableMetadata.getDateTimeOrderings();
    DateTimeOrdering dto;
    for ( int i = 0 ; i < dtos.length ; i++ ) {
      dto = dtos[i];
      StringBuilder sb = new StringBuilder("SELECT COUNT(*)");
      StringBuilder fromWhereSB = new StringBuilder();


      DBColumnMetadata lhsColumn = dto.getLHSFieldData();
      String lhsName = lhsColumn.getColumnName();

      DBColumnMetadata rhsColumn = dto.getRHSFieldData();
      String rhsName = rhsColumn.getColumnName();

      // For example, if lhs A and rhs B are both nullable and the operator is "<=", the result is
      // "WHERE A IS NOT NULL AND B IS NOT NULL AND NOT A<=B". The operator is appended with no
      // spaces around it.
      fromWhereSB.append(" FROM ").append(_dbTable.getName())
          .append(" WHERE ");

      //Skip rows where a nullable column is null
      if( lhsColumn.isNullOK() )
        fromWhereSB.append(lhsName).append(" IS NOT NULL AND ");
      if( rhsColumn.isNullOK() )
        fromWhereSB.append(rhsName).append(" IS NOT NULL AND ");


      //use the reverse sql operator here as this is the SQL we will return - e.g. if an
      //entity marks that "x > y" we want to build the SQL that will check "not x > y"
      fromWhereSB.append("NOT ").append(lhsName)
          .append(dto.getSQLOperator()).append(rhsName);

      sb.append(fromWhereSB.toString());

      String findRowsQuery =
                "SELECT " + getSelectListForQueryToIdentifyRows(null,lhsName,rhsName)+ fromWhereSB.toString();

      ccList.add(
          new NoMatchConsistencyCheck(
              sb.toString(),
              DisplayKey.get("Java.Web.ConsistencyCheck.DatetimeOrderings", lhsName, rhsName),
              _dbTable,
              ConsistencyCheckType.TC_DATETIMEORDERINGCHECK,
              findRowsQuery));
    }
  }

  /**
   * Create consistency checks for the check constraints of the root type
   * and of the subtypes of the DBTable.
   */
  protected void addCheckConstraintChecks(TableMetadata tableMetadata, ConsistencyCheckList ccList) {

    // find the single consistency check for ALL of the checks related to the Supertype
    NoMatchConsistencyCheck nmcc = getRootCheckConstraintChecks(tableMetadata);
    // This is null when there are no root check constraints or none of them has a predicate.
    if (nmcc != null) {
      ccList.add(nmcc);
    }

    // Find a list of consistency checks for ALL of the checks related to the subtypes
    List<ConsistencyCheck> subtypeChecks = getSubtypeCheckConstraintChecks(tableMetadata);
    ccList.addAll(subtypeChecks);
  }

  /**
   * Create a consistency check for each check constraint node defined for a subtype of the root entity type
   * of the given table.
   * @return A list of consistency checks, possibly empty, of subtype check-constraints.
   */
  protected List<ConsistencyCheck> getSubtypeCheckConstraintChecks(TableMetadata tableMetadata) {

    CheckConstraintNode[] subtypeCheckConstraints = tableMetadata.getSubTypeCheckConstraints();
    if (subtypeCheckConstraints.length == 0) {
      // no subtype check constraints
      return Collections.emptyList();
    }

    List<ConsistencyCheck> checks = new ArrayList<ConsistencyCheck>();
    for ( CheckConstraintNode subtypeCheckConstraint : subtypeCheckConstraints ) {

      // The constraint applies to every descendant of the entity node that declares it, each
      // identified by its subtype typekey ID.
      Collection<? extends EntityNodeBase> subtypeSet = subtypeCheckConstraint.getParent().getDescendants();

      StringBuilder sqlSB = new StringBuilder();
      sqlSB.append("SELECT COUNT(*) FROM ").append(_dbTable.getName()).append(" WHERE ");
      String predicate = subtypeCheckConstraint.getPredicate();
      predicate = getDatabase().getDBSupport().modifyHandwrittenPredicateInCheckConstraint(_dbTable, predicate);
      sqlSB.append(" NOT (").append(predicate).append(") ");

      // The statement now has something like
      //  SELECT COUNT(*)
      //  FROM <table-name>
      //  WHERE NOT < predicate-expression >


      // check the expression on the subtype
      sqlSB.append("AND subtype ");
      // One descendant gives "subtype = <id>". More give "subtype IN (<id>, ...)", closed after
      // the loop.
      if (subtypeSet.size() == 1)
        sqlSB.append(" = ");
      else
        sqlSB.append("IN (");

      Iterator<? extends EntityNodeBase> iterator = subtypeSet.iterator();

      boolean first = true;
      //
      // Each entity that can have the check-constraint
      //
      while (iterator.hasNext()) {
        EntityNodeBase subtypeObjectData = iterator.next();
        IEntityType subtypeType = (IEntityType)TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(subtypeObjectData.getEntityName()));
        // Get from the subtypekey.
        TypeKey subtypeKey = SubtypeKeyUtil.getSubtypeKeyForSubType(subtypeType);
        Integer id = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(subtypeKey);

        if (!first) {
          sqlSB.append(", ");
        } else {
          first = false;
        }
        sqlSB.append(id);

      } // while there are more subtypes
      // These checks carry the subtype set and no rows query.
      if (subtypeSet.size() > 1)
        sqlSB.append(")");

      // Create the PL consistency check
      checks.add( new NoMatchConsistencyCheck(sqlSB.toString(), DisplayKey.get("Java.Web.ConsistencyCheck.NoMatchCheckDesc", subtypeCheckConstraint.getDesc()), subtypeSet, _dbTable, ConsistencyCheckType.TC_CHECKCONSTRAINTCHECK, null) );

    } // for all subtype checks

    return checks;
  }

  /**
   * Create one check for all the supertype, root entity checks.
   *
   * Adds the supertype (root entity type) check constraint rules into a single query.
   * @return The supertype check constraint check, or null if none with a predicate were defined at the root.
   */
  protected NoMatchConsistencyCheck getRootCheckConstraintChecks(TableMetadata tableMetadata) {
    // Every root constraint with a predicate is joined with OR into one query, so a row that
    // breaks any of them is counted once. Predicates P1 and P2 give "WHERE NOT (P1) OR NOT (P2)"
    // and the description "(d1), (d2)".
    CheckConstraintNode[] ccs = tableMetadata.getRootTypeCheckConstraints();
    if (ccs.length == 0) {
      // super-type has no check constraints
      return null;
    }

    // Remove null predicates
    List<CheckConstraintNode> predicateList = new ArrayList<CheckConstraintNode>();
    // Constraints with a null predicate are dropped. If none remain, no check is made.
    for (CheckConstraintNode cc : ccs) {
      if (cc.getPredicate() != null)
        predicateList.add(cc);
    }
    if (predicateList.size() == 0) {
      return null;
    }
    ccs = predicateList.toArray(new CheckConstraintNode[predicateList.size()]);
    StringBuilder sqlSB = new StringBuilder();
    StringBuilder descSB = new StringBuilder();

    for (int inner = 0; inner < ccs.length; inner++) {
      if (inner == 0) {
        sqlSB.append("SELECT COUNT(*) FROM ").append(_dbTable.getName()).append(" WHERE ");
      } else {
        sqlSB.append(" OR ");
        descSB.append(", ");
      }

      String predicate = ccs[inner].getPredicate();

      // The database support may rewrite a handwritten predicate before it is used in SQL.
      predicate = getDatabase().getDBSupport().modifyHandwrittenPredicateInCheckConstraint(_dbTable, predicate);

      sqlSB.append(" NOT (")
        .append(predicate)
        .append(")");

      descSB.append("(").append( ccs[inner].getDesc() ).append(")");
    }

    // Combine all the super-type checks into a single PL consistency check
    return new NoMatchConsistencyCheck(
      sqlSB.toString(),
      DisplayKey.get(
        "Java.Web.ConsistencyCheck.NoMatchCheckDesc",
        descSB.toString()),
      _dbTable,
      ConsistencyCheckType.TC_CHECKCONSTRAINTCHECK,
      null);

  }

  private void addJoinTableConsistencyChecks(TableMetadata tableMetadata, ConsistencyCheckList ccList){
    ConsistencyChecks ccs = tableMetadata.getConsistencyChecks();
    if (ccs == null) {
      return;
    }
    JoinTableConsistencyCheckNode[] jccs = ccs.getJointableconsistencychecks();
    JoinTableConsistencyCheckNode jcc;
    for ( int i = 0 ; i < jccs.length ; i++ ) {
      jcc = jccs[i];
      StringBuilder sqlSB = new StringBuilder();

      // The join table name is the schema table prefix, "_", and the declared join table name.
      String joinTableName = SchemaConstants.getConstants().getTablePrefix() + "_" + jcc.getJoinTable();
      TableMetadata joinTableMD = DatabaseDependencies.getTableMetadataFactory().getRootTypeForTableName(joinTableName);

      sqlSB.append("SELECT COUNT(*) FROM ")
          .append(_dbTable.getName())
          .append(" WHERE NOT EXISTS (SELECT * FROM ")
          .append(joinTableName)
          .append(" WHERE ");

      // In a retireable join table, only rows with Retired = 0 count as matches.
      if (joinTableMD.getType().isRetireable()){
        //if we're checking a retireable join table, only valid (retired=0) rows in the join table
        //are valid "foreign key" references
        sqlSB.append(joinTableName).append(".").append(Retireable.RETIRED_DYNPROP.getColumnName())
                  .append(" = 0")
            .append(" AND ");
      }

      List<MatchingColumnNode> matchingColumns = jcc.getMatchingColumns();
      MatchingColumnNode mc;
      // Every matching column must equal its join column, so the match is on all of them together.
      for ( int inner = 0 ; inner < matchingColumns.size() ; inner++ ) {
        mc = matchingColumns.get(inner);

        if( inner > 0 )
          sqlSB.append(" AND ");

        // TableName.ColumnName = JoinTableName.JoinColumn
        sqlSB.append(_dbTable.getName()).append(".").append(mc.getName()).append(" = ")
                .append(joinTableName).append(".").append(mc.getJoinColumn());
      }

      sqlSB.append(")");

      // Retired rows of this table are not checked.
      if (_dbTable.getType().isRetireable()){
        //add in a row predicate that ensures this is a real row (not retired)
        sqlSB.append(" AND ").append(_dbTable.getName()).append(".")
                .append(Retireable.RETIRED_DYNPROP.getColumnName())
                .append(" = 0");
      }

      // Add a where clause for all of the columns being matched to make sure that if they
      // are non-null that the there is actually a join table entry for it.
      for(MatchingColumnNode mc1 : matchingColumns){
        // A row is checked only when all its matching columns are non-null. A NULL in any of them
        // exempts the row.
        sqlSB.append(" AND ").append(_dbTable.getName()).append(".").append(mc1.getName())
            .append(" IS NOT NULL ");
      }

      ccList.add(
          new NoMatchConsistencyCheck(
              sqlSB.toString(),
              DisplayKey.get("Java.Web.ConsistencyCheck.JoinTable",_dbTable.getName(),joinTableName),
              _dbTable,
              ConsistencyCheckType.TC_JOINTABLECHECK,
              null));
    }
  }

  private void addDeclaredConsistencyChecks(TableMetadata tableMetadata, ConsistencyCheckList ccList){
    ConsistencyChecks ccs = tableMetadata.getConsistencyChecks();
    if (ccs == null) {
      return;
    }
    // Custom checks are recorded by class and static method name, and are not called here.
    CustomConsistencyCheckNode[] cccs = ccs.getCustomconsistencychecks();
    CustomConsistencyCheckNode ccc;
    for ( int i = 0 ; i < cccs.length ; i++ ) {
      ccc = cccs[i];
      ccList.add(
          new CustomConsistencyCheck(
              ccc.getClassName(),
              ccc.getStaticMethodName(),
              DisplayKey.get("Java.Web.ConsistencyCheck.DeclaredConsistencyCheck",ccc.getDesc()),
              _dbTable));
    }

    // Each DB check builder class is loaded by name, created with its no-argument constructor, and
    // then adds its own checks to the list directly.
    DBCheckBuilderNode[] dbcbs = ccs.getDbcheckbuilders();
    DBCheckBuilderNode dbcb;
    for ( int i = 0 ; i < dbcbs.length ; i++ ) {
      dbcb = dbcbs[i];
      String className = dbcb.getClassName();

      Class userClass;
      Object obj;
      try {
        // A class that cannot be found stops the build with a RuntimeException naming the class.
        userClass = Class.forName(dbcb.getClassName());
        obj = null;
      } catch ( Exception e) {
        throw new RuntimeException("Unexpected exception trying to find matching object for dbcheckbuilder, className = " + className, e);
      }
      try {
        obj = userClass.newInstance();
      }catch (Throwable t) {
        Assert.check(t);
      }


      // The loaded class must implement DBCheckBuilder.
      if (!(obj instanceof DBCheckBuilder)) {
        Assert.check("Class " + userClass.getName() + " expected to be instanceof DBCheckBuilder");
      }

      DBCheckBuilder checkBuilder = (DBCheckBuilder) obj;
      checkBuilder.buildConsistencyChecks(ccList);
    }
  }

  private void addLocalizedColumnConsistencyChecks(TableMetadata tableMetadata, ConsistencyCheckList ccList) {

    int numLanguages = PLDependencies.getLanguages().getAllLocales().length;

    // With a single locale there are no additional languages to check.
    if (numLanguages == 1) {
      return;
    }

    for (DBColumnMetadata column : tableMetadata.getColumns()) {
      if (column instanceof ScalarColumnMetadata) {
        ScalarColumnMetadata scalarColumn = (ScalarColumnMetadata) column;

        if (scalarColumn.isLocalizedColumn()) {

          // Only localized columns that do not allow nulls are expected to have a full set of
          // localization rows.
          if (!scalarColumn.isLocalizedColumnNullOK()) {

            // does this localized column contain the correct number of additional languages in the locale table

            String localTableName =
                !scalarColumn.isExtension() ?
                    SchemaConstants.getConstants().getTableName(scalarColumn.getLocalizationTableName()) :
                    SchemaConstants.getConstants().getExtensionTableName(scalarColumn.getLocalizationTableName());

            StringBuilder sqlSB = new StringBuilder();
            sqlSB.append("SELECT COUNT(*) FROM ").append(tableMetadata.getTableName()).append(" ownerTable WHERE ");

            // Retired owner rows are left out of the check.
            if (tableMetadata.getType().isRetireable()) {
              sqlSB.append("Retired = 0 AND ");
            }

            // The EXISTS branch catches owners whose localization rows are not exactly
            // numLanguages - 1. Such a HAVING query yields no group when there are no rows, so the
            // NOT EXISTS branch is needed to catch owners with no localization rows at all. With 3
            // locales, each owner must have exactly 2 rows.
            sqlSB.append("( ")
              .append("EXISTS ( SELECT 1 FROM ").append(localTableName).append(" localTable ")
              .append("WHERE localTable.Owner = ownerTable.ID ")
              .append("GROUP BY Owner HAVING COUNT(*) != ").append(numLanguages - 1).append(" ) ");

          sqlSB.append("OR NOT EXISTS ( SELECT 1 FROM ").append(localTableName).append(" localTable ")
            .append("WHERE localTable.Owner = ownerTable.ID)");

          sqlSB.append(" )");

            ccList.add(
                new NoMatchConsistencyCheck(
                    sqlSB.toString(),
                    DisplayKey.get("Java.Web.ConsistencyCheck.LocalizedColumnHasValues",column.getColumnName(),_dbTable.getName()),
                    _dbTable,
                    ConsistencyCheckType.TC_LOCALIZEDCOLUMNCHECK,
                    null));
          }
        }
      }
    }
  }

  /**
   * Adds a consistency check that finds rows whose ID is greater than the max key
   * recorded for the table in the max key table.
   */
  private void addMaxKeyConsistencyChecks(ConsistencyCheckList ccList) {


    // Counts rows whose ID is greater than the value recorded for this table in the max key table.
    // If that table has no entry for this table name, the subquery yields NULL, the comparison is
    // unknown and no row is counted.
    StringBuilder sb = new StringBuilder("SELECT COUNT(*)");
    StringBuilder fromWhereSB = new StringBuilder();

    //Compare the IDs against the table's entry in the max key table.
    fromWhereSB.append(" FROM ").append(_dbTable.getName())
                                .append(" WHERE ID >")
                                .append(" (SELECT ").append(getColumnName(MaxKey.MAXKEY_PROP.get()))
                                .append(" FROM ").append(TableMetadata.getTableName(MaxKey.TYPE.get()))
                                .append(" WHERE ").append(getColumnName(MaxKey.ENTITYTABLENAME_PROP.get()))
                                .append(" = '").append(_dbTable.getName()).append("')");

    sb.append(fromWhereSB.toString());

    String findRowsQuery =
              "SELECT " + getSelectListForQueryToIdentifyRows(null)+ fromWhereSB.toString();

    //build Consistency check.
    ccList.add(new NoMatchConsistencyCheck(sb.toString(),
        DisplayKey.get("Java.Web.ConsistencyCheck.MaxKey", getMaxKeyTable(), _dbTable.getName()),
        _dbTable, ConsistencyCheckType.TC_MAXKEYCHECK, findRowsQuery));
  }

  private static String getMaxKeyTable(){
    return SchemaConstants.getConstants().getTableName("maxkey");
  }

  private void addAssignableConsistencyChecks(ConsistencyCheckList ccList) {
    TypeKeyIDResolver tc = getDatabase().getTypeKeyIDResolver();
    // The assignment status IDs are resolved once and embedded as integers in the four checks
    // below. All four share the assignment check type.
    int assignedStatusID = tc.getTypeKeyID(AssignmentStatus.TC_ASSIGNED);
    int unassignedStatusID = tc.getTypeKeyID(AssignmentStatus.TC_UNASSIGNED);
    int manualStatusID = tc.getTypeKeyID(AssignmentStatus.TC_MANUAL);
    StringBuffer sqlSB;
    StringBuffer fromWhereSB;
    StringBuffer rowIdentificationSB;
    String selectCountStar = "SELECT COUNT(*)";

    // If Assignment Status is Assigned, then userID or queueID must be non-null and groupID must be non-null
    sqlSB = new StringBuffer();
    fromWhereSB = new StringBuffer();
    rowIdentificationSB = new StringBuffer();
    // An assigned row needs a group and at least one of a user or a queue.
    fromWhereSB.append(" FROM ").append(_dbTable.getName())
               .append(" WHERE assignmentstatus = ").append(assignedStatusID)
               .append(" AND ((assigneduserid IS NULL AND assignedqueueid IS NULL) OR assignedgroupid IS NULL)");
    sqlSB.append(selectCountStar)
         .append(fromWhereSB);
    rowIdentificationSB.append("SELECT ").append(getSelectListForQueryToIdentifyRows(null,
                                                 Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName(),
                                                 Assignable.ASSIGNEDUSER_DYNPROP.getColumnName(),
                                                 Assignable.ASSIGNEDQUEUE_DYNPROP.getColumnName(),
                                                 Assignable.ASSIGNEDGROUP_DYNPROP.getColumnName()))
                       .append(fromWhereSB);
    ccList.add(new NoMatchConsistencyCheck(sqlSB.toString(),
                    DisplayKey.get("Java.Web.ConsistencyCheck.AssignedObjectsShouldNotHaveNullGroupIDsOrNullUserAndQueueIDs"),
                    _dbTable, ConsistencyCheckType.TC_ASSIGNMENTCHECK, rowIdentificationSB.toString()));

    // If Assignment Status is Unassigned, userID, queueID and groupID must all be null
    sqlSB = new StringBuffer();
    fromWhereSB = new StringBuffer();
    rowIdentificationSB = new StringBuffer();
    fromWhereSB.append(" FROM ").append(_dbTable.getName())
               .append(" WHERE assignmentstatus = ").append(unassignedStatusID)
               .append(" AND (assigneduserid IS NOT NULL OR assignedgroupid IS NOT NULL OR assignedqueueid IS NOT NULL)");
    sqlSB.append(selectCountStar)
         .append(fromWhereSB);
    rowIdentificationSB.append("SELECT ").append(getSelectListForQueryToIdentifyRows(null,
                                                 Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName(),
                                                 Assignable.ASSIGNEDUSER_DYNPROP.getColumnName(),
                                                 Assignable.ASSIGNEDQUEUE_DYNPROP.getColumnName(),
                                                 Assignable.ASSIGNEDGROUP_DYNPROP.getColumnName()))
                       .append(fromWhereSB);
    ccList.add(new NoMatchConsistencyCheck(sqlSB.toString(),
                    DisplayKey.get("Java.Web.ConsistencyCheck.UnassignedObjectsShouldNotHaveNonNullGroupUserOrQueueIds"),
                    _dbTable, ConsistencyCheckType.TC_ASSIGNMENTCHECK, rowIdentificationSB.toString()));

    // If Assignment Status is Manual, then groupID must be non-null
    sqlSB = new StringBuffer();
    fromWhereSB = new StringBuffer();
    rowIdentificationSB = new StringBuffer();
    // A row under manual assignment needs a group.
    fromWhereSB.append(" FROM ").append(_dbTable.getName())
               .append(" WHERE assignmentstatus = ").append(manualStatusID)
               .append(" AND assignedgroupid IS NULL");
    sqlSB.append(selectCountStar)
         .append(fromWhereSB);
    rowIdentificationSB.append("SELECT ").append(getSelectListForQueryToIdentifyRows(null,
                                                 Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName(),
                                                 Assignable.ASSIGNEDGROUP_DYNPROP.getColumnName()))
                       .append(fromWhereSB);
    ccList.add(new NoMatchConsistencyCheck(sqlSB.toString(),
                    DisplayKey.get("Java.Web.ConsistencyCheck.ObjectsAssignedToTheQueueOrUnderManualAssignmentShouldNotHaveANullGroupId"),
                    _dbTable, ConsistencyCheckType.TC_ASSIGNMENTCHECK, rowIdentificationSB.toString()));

    // A row should only be assigned to either a user or a queue, not both
    sqlSB = new StringBuffer();
    fromWhereSB = new StringBuffer();
    rowIdentificationSB = new StringBuffer();
    fromWhereSB.append(" FROM ").append(_dbTable.getName())
               .append(" WHERE ").append(Assignable.ASSIGNEDUSER_DYNPROP).append(" IS NOT NULL")
               .append(" AND ").append(Assignable.ASSIGNEDQUEUE_DYNPROP).append(" IS NOT NULL");
    sqlSB.append(selectCountStar)
         .append(fromWhereSB);
    rowIdentificationSB.append("SELECT ").append(getSelectListForQueryToIdentifyRows(null,
                                                 Assignable.ASSIGNMENTSTATUS_DYNPROP.getColumnName(),
                                                 Assignable.ASSIGNEDUSER_DYNPROP.getColumnName(),
                                                 Assignable.ASSIGNEDQUEUE_DYNPROP.getColumnName(),
                                                 Assignable.ASSIGNEDGROUP_DYNPROP.getColumnName()))
                       .append(fromWhereSB);
    ccList.add(new NoMatchConsistencyCheck(sqlSB.toString(),
                    DisplayKey.get("Java.Web.ConsistencyCheck.AssignedObjectsShouldNotHaveBothANonNullUserIdAndANonNullQueueId"),
                    _dbTable, ConsistencyCheckType.TC_ASSIGNMENTCHECK, rowIdentificationSB.toString()));
  }

  /**
   * Column names are resolved through the column metadata for the property.
   */
  private static String getColumnName( IEntityPropertyInfo epi ) {
    return DBColumnMetadata.getColumn(epi).getColumnName();
  }
}
