package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.type2.IEntityTypeData;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.schema.dm.ContainerMatchType;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.NoMatchConsistencyCheck;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import entity.Retireable;

import gw.api.database.ConsistencyCheck;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import typekey.ConsistencyCheckType;

/**
 * This class is used to map properties that specifies that an entity can
 * contains an array of other entities.  This class is used to map the
 * data needed to generate a backing table to store the entity.
 */
public class DBArrayTable {
  private DBTable _arrayOwnerTable;
  private SourceColumn _fkColumnToArrayOwner;
  private DBTable _arrayElementTable;
  private IArrayNode _arrayData;

  DBArrayTable(DBTable arrayOwnerTable, SourceColumn fkColumnToArrayOwner, DBTable arrayElementTable, IArrayNode arrayData) {
    this._arrayOwnerTable = arrayOwnerTable;
    this._fkColumnToArrayOwner = fkColumnToArrayOwner;
    this._arrayElementTable = arrayElementTable;
    this._arrayData = arrayData;

    // Every array table registers its owner table on the element table when it is built, so the
    // element table knows each table that owns arrays of it.
    _arrayElementTable.addArrayOwner(_arrayOwnerTable);
  }

  /**
   * return whether this array table is virtual
   */
  boolean isVirtual() {
    // This class is never virtual.
    return false;
  }

  /**
   * Returns the foreign key column from the element table to the array owner.
   */
  public SourceColumn getFKColumnToArrayOwner() {
    return _fkColumnToArrayOwner;
  }

  /**
   * Returns table which child items of the Link that are stored into.
   */
  public DBTable getArrayElementTable() {
    return _arrayElementTable;
  }

  /**
   * Returns the metadata that defined this array table
   */
  public IArrayNode getArrayData() {
    return _arrayData;
  }

  /**
   * Returns table for the object that owns the array definition
   */
  public DBTable getArrayOwnerTable() {
    return _arrayOwnerTable;
  }

  /**
   * Add any consistency checks needed for this array
   *
   * @param consistencyCheckList Add the consistency checks to this list
   */
  public void addConsistencyChecks(ConsistencyCheckList consistencyCheckList) {
    // Consistency check for required match
    if (!_arrayData.getRequiredmatch().equals(ContainerMatchType.none)) {
      // The check counts owner rows that have no element row, as required by the array's
      // required-match setting.
      consistencyCheckList.add(createRequiredMatchConsistencyCheck());
    }

    // A one-to-one array only gets the one-to-one checks. The edge foreign key check is considered
    // only for arrays that are not one-to-one and whose link is not nullable.
    if (_arrayData.isOneToOneArray()) {
      consistencyCheckList.addAll(createOneToOneConsistencyChecks());
    } else if (_arrayData.isEdgeFKArray() && !_arrayData.asEdgeForeignKeyLink().isNullok()) {
      consistencyCheckList.add(createConsistencyCheckForEdgeForeignKey());
    }
  }

  /**
   * Creates a consistency check for required match array properties.
   *
   * @return required match consistency check
   */
  private ConsistencyCheck createRequiredMatchConsistencyCheck() {
    // With nonretired matching, the result has the form SELECT COUNT(*) FROM owner WHERE retired =
    // 0 AND NOT EXISTS (SELECT * FROM element WHERE owner.ID = element.fk).
    StringBuilder sqlBuilder = new StringBuilder("SELECT COUNT(*) FROM ").append(_arrayOwnerTable.getName()).append(" WHERE ");

    // If matching to non-retired parents, add retired = 0 to query
    if (_arrayData.getRequiredmatch().equals(ContainerMatchType.nonretired)) {
      // The trailing AND joins this filter to the NOT EXISTS clause below. Retired owners are not
      // required to have elements.
      sqlBuilder.append(Retireable.RETIRED_DYNPROP.getColumnName()).append(" = 0" + " AND ");
    }

    sqlBuilder.append("NOT EXISTS (SELECT * FROM ").append(_arrayElementTable.getName()).append(" WHERE ").append(_arrayOwnerTable.getName()).append(".ID = ").append(_arrayElementTable.getName()).append(".").append(_fkColumnToArrayOwner.getName()).append(")");

    return new NoMatchConsistencyCheck(sqlBuilder.toString(), ConsistencyCheckType.TC_ARRAYREQUIREDMATCH.getDescription(), _arrayElementTable, ConsistencyCheckType.TC_ARRAYREQUIREDMATCH, null);
  }

  /**
   * Create the consistency checks to enforce a one to one relationship.
   *
   * @return a List<ConsistencyCheck> containing any needed consistency checks
   */
  private List<ConsistencyCheck> createOneToOneConsistencyChecks() {
    // The list is empty when neither check applies.
    List<ConsistencyCheck> consistencyChecks = new LinkedList<>();

    // Add non-null check if needed
    if (!_arrayData.asOneToOneLink().isNullok()) {
      consistencyChecks.add(createOneToOneNonNullConsistencyCheck());
    }

    // Add uniqueness check if needed
    if (!_fkColumnToArrayOwner.shouldBackingIndexOnFkBeUnique() || !_fkColumnToArrayOwner.isCreateBackingIndex()) {
      consistencyChecks.add(createOneToOneUniquenessConsistencyCheck());
    }

    return consistencyChecks;
  }

  /**
   * Create consistency check to enforce one to one non-null link.
   *
   * @return a consistency check to check that every owner of a one to one array has an element
   */
  private ConsistencyCheck createOneToOneNonNullConsistencyCheck() {
    StringBuilder sqlBuilder = new StringBuilder("SELECT COUNT(*) FROM ").append(_arrayOwnerTable.getName())
        .append(" WHERE NOT EXISTS ( SELECT 1 ")
        .append(" FROM ")
        .append(_arrayElementTable)
        .append(createForeignKeySqlWhereClause())
        .append(" AND ")
        .append(_arrayOwnerTable.getName()).append(".").append(_arrayOwnerTable.getIdColumn().getName())
        .append(" = ")
        .append(_fkColumnToArrayOwner.getName())
        .append(")");
    if (_arrayOwnerTable.getSubTypeColumn() != null){
      sqlBuilder.append(" AND ")
        .append(_arrayOwnerTable.getSubTypeColumn())
        .append(" IN ")
        .append(createInclusiveSubtypeIDListAsSQLString(_arrayData.getOwner().getEntityName()));
    }

    return new NoMatchConsistencyCheck(sqlBuilder.toString(), ConsistencyCheckType.TC_ONETOONENONNULLCHECK.getDescription(), _arrayElementTable, ConsistencyCheckType.TC_ONETOONENONNULLCHECK, null);
  }

  /**
   * Create consistency check to enforce one to one uniqueness relationship.
   *
   * @return consistency check to ensure that child of a one to one array isn't shared
   */
  private ConsistencyCheck createOneToOneUniquenessConsistencyCheck() {
    // Each owner with more than one live element yields one result row. An owner with zero or one
    // element yields none.
    String sql = "SELECT COUNT(*) FROM " + _arrayElementTable.getName() + createForeignKeySqlWhereClause() + " GROUP BY " + _fkColumnToArrayOwner.getName() + " HAVING COUNT(*) > 1";
    return new NoMatchConsistencyCheck(sql, ConsistencyCheckType.TC_ONETOONECHECK.getDescription(), _arrayElementTable, ConsistencyCheckType.TC_ONETOONECHECK, null);
  }

  /**
   * Create the where clause that selects element rows with a non-null
   * foreign key to the owner.
   *
   * @return the where clause for the relationship to the owner
   */
  private String createForeignKeySqlWhereClause() {
    // Element rows whose foreign key is null are not attached to any owner, so they are excluded.
    StringBuilder sqlBuilder = new StringBuilder(" WHERE ").append(_fkColumnToArrayOwner.getName()).append(" IS NOT NULL");
    if (_arrayElementTable.getType().isRetireable()) {
      // Retired elements do not count toward the relationship.
      sqlBuilder.append(" AND retired = 0"); // Exclude retired items;
    }

    if (_arrayElementTable.getSubTypeColumn() != null) {
      // Only rows of the target entity and its subtypes count, because the element table's subtype
      // column can hold other type IDs.
      sqlBuilder.append(" AND ").append(_arrayElementTable.getSubTypeColumn()).append(" IN ").append(createInclusiveSubtypeIDListAsSQLString(_arrayData.getTargetEntity().getEntityName()));
    }

    return sqlBuilder.toString();
  }

  /**
   * Create the list of type ids that should be included for the type table column
   * when generating an sql query.  This method basically return a string
   * containing a comma separate list of all type IDs.  The list is contained
   * in a '(' and ')'
   *
   * @return a string representing the id list
   */
  private String createInclusiveSubtypeIDListAsSQLString(String entityName) {
    // For example, subtype IDs 3 and 5 plus the entity's own ID 1 give "(3,5,1)". The result is
    // never "()" because the entity itself is always added.
    IEntityType entityType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(entityName);
    List<IEntityType> subtypes = new ArrayList<>(entityType.getAllSubtypes());
    // Without this, rows of the named entity itself would be excluded from the IN list.
    subtypes.add(entityType); //add top level class to type list

    TypeKeyIDResolver typeKeyIDResolver = DatabaseDependencies.getDatabase().getTypeKeyIDResolver();
    return subtypes.stream()
        .map(SubtypeKeyUtil::getSubtypeKeyForSubType)
        .map(typeKeyIDResolver::getTypeKeyID)
        .map(String::valueOf)
        .collect(Collectors.joining(",", "(", ")"));
  }

  /**
   * Creates a consistency check for an edge foreign key array whose link is not nullable.
   *
   * @return consistency check which checks NULL value of the FK column for an edge foreign key link
   */
  private ConsistencyCheck createConsistencyCheckForEdgeForeignKey() {
    String sql =
        "SELECT COUNT(*) FROM "
            + _arrayOwnerTable.getName()
            + DBCheckUtil.buildEdgeForeignKeyNonNullableCheck(_arrayOwnerTable, _arrayElementTable, _fkColumnToArrayOwner, false);
    return new NoMatchConsistencyCheck(sql, ConsistencyCheckType.TC_EDGEFKNONNULLCHECK.getDescription(), _arrayElementTable, ConsistencyCheckType.TC_EDGEFKNONNULLCHECK, null);
  }
}
