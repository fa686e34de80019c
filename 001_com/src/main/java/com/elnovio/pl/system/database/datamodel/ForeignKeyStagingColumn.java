package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.entity.proxy.EntityRow;

import gw.entity.IEntityType;

/**
 * Columns on a staging table that contain references to an external table that
 * is being loaded.  The column holds a PublicID that is resolved to an ID
 * on insertion into the main PL tables.
 */
public class ForeignKeyStagingColumn extends AbstractStagingColumn {

  /**
   * Only created for Columns internal to a Staging Table.
   */
  ForeignKeyStagingColumn(DBStagingTable stagingTable, SourceColumn dbColumn) {
    // Values are stored as PublicIDs, not IDs; the insert selects below turn them into IDs.
    super(stagingTable, dbColumn, true);
    setDataType(PLDataTypes.publicid());
  }

  /**
   * Prefers the referenced table's staging table, if it has one, over the DB table itself.
   */
  public AbstractTable getReferencedTable() {
    DBTable referencedDBTable = (DBTable) _sourceColumn.getReferencedTable();
    if (referencedDBTable.getStagingTable() != null) {
      return referencedDBTable.getStagingTable();
    }
    return referencedDBTable;
  }

  boolean isForeignKeyColumn() {
    return true;
  }

  boolean multipleInstancesAllowedPerTable() {
    return true;
  }

  public IEntityType getForeignEntityClassData() {
    return getSourceColumn().getForeignEntity();
  }

  /**
   * Expects the referenced entity's table to have a staging table.
   */
  public IDStagingColumn getReferencedStagingColumn() {
    DBStagingTable pkStagingTable = getReferencedStagingTable();
    IDStagingColumn pkIDStagingColumn = pkStagingTable.getIDStagingColumn();
    return pkIDStagingColumn;
  }


  /**
   * Looks up the referenced ID by PublicID in the source table, unless existing
   * non-admin rows may not be referenced and the referenced table has rows
   * loaded in the same run; in that case the ID is taken from the referenced
   * staging table.
   */
  public String getInsertSelectString(LoaderIntegrityCheckContainerContext lvcc, String tableAlias) {
    boolean joinWithSourceTable = true;

    if (!lvcc.isOkayToReferenceExistingNonAdminRows()) {
      IEntityType foreignEntity = getForeignEntityClassData();
      DBTable pkDBTable = getDb().getDataModel().getDBTable(foreignEntity);

      //do not join with source table if pk is loadable, it is not an admin table,
      // and there are additional rows in the stagingTable
      if(!pkDBTable.isAdminTable() && pkDBTable.isLoadable() && (lvcc.getLoaderIntegrityCheckContainer(pkDBTable).getNumRowsInStagingTable() > 0)) {
        joinWithSourceTable = false;
      }
    }
    if (joinWithSourceTable) {
      return getUniquenessIntegrityCheckAgainstSourceTableString(lvcc); //uses qualified names
    } else {
      if(getReferencedStagingTable() != null) {
        return getIDFromStagingTable(lvcc);
      } else {
        // Callers get null when the referenced table has no staging table.
        return null;
      }
    }
  }

    /**
     * Goes the other way to getInsertSelectString, turning a stored ID back into its PublicID. An
     * alias, when given, qualifies the column ahead of the exposed table name.
     */
    public String getInsertSelectStringForUnload(String exposedTableName, String tableAlias) {
      IEntityType foreignEntity = getForeignEntityClassData();
      StringBuffer sb = new StringBuffer();
      sb.append("(SELECT PublicID FROM ").
              append(getDb().getDataModel().getDBTable(foreignEntity).getName()).
              append(" WHERE ID = ").
              append(getQualifiedName(null != tableAlias ? tableAlias : exposedTableName));
      if (foreignEntity.isRetireable()) {
        sb.append(" AND Retired = 0");
      }
      sb.append(") as ").append(getName());
      return sb.toString();
    }

  /**
   * Builds a subselect that reads the ID of the referenced row from the
   * referenced staging table, matching on PublicID.
   */
  public String getIDFromStagingTable(LoaderIntegrityCheckContainerContext lvcc) {
    // select ID from the referenced staging table where PublicID = this column
    DBStagingTable pkStagingTable = getReferencedStagingTable();
    IDStagingColumn pkIDStagingColumn = pkStagingTable.getIDStagingColumn();

    StringBuffer sb = new StringBuffer();

    sb.append("(SELECT ");
    // The staging row's ID comes from RowNumber minus the bump, with no table alias.
    sb.append(pkIDStagingColumn.getInsertSelectString(lvcc, null));
    sb.append(" FROM ");
    sb.append(pkStagingTable.getName());
    sb.append(" WHERE ");
    sb.append(pkStagingTable.getName()).append(".").append(Sourceable.PUBLICID_DYNPROP.getColumnName());
    sb.append(" = ");
    // Correlated on this row: the referenced PublicID must equal this staging column's value.
    sb.append(_stagingTable.getName()).append(".").append(_sourceColumn.getName());

    if (pkStagingTable.getDBTable().getType().isRetireable())
      sb.append(" AND Retired = 0");

    sb.append(")");
    return sb.toString();
  }

  private DBStagingTable getReferencedStagingTable() {
    IEntityType foreignEntityClassData = getForeignEntityClassData();
    return getDb().getDataModel().getDBTable(foreignEntityClassData).getStagingTable();
  }

  String getReferencedKeyColumnName() {
    return Keyable.ID_DYNPROP.getColumnName().toString();
  }

  /**
   * Scalar subselect that finds the ID in the main table by PublicID; it yields NULL when nothing
   * matches. For retireable entities only rows with Retired = 0 count.
   */
  public String getUniquenessIntegrityCheckAgainstSourceTableString(LoaderIntegrityCheckContainerContext lvcc) {
    IEntityType pkData = getForeignEntityClassData();
    String pkTable = TableMetadata.getTableName(pkData);
    // look up the ID through a subselect

    StringBuffer sb = new StringBuffer();
    sb.append("(");
    sb.append("SELECT ");
    sb.append(getReferencedKeyColumnName());
    sb.append(" FROM ");
    sb.append(pkTable);
    sb.append(" WHERE ");
    sb.append(pkTable).append(".").append(Sourceable.PUBLICID_DYNPROP.getColumnName()).append(" = ").append(_stagingTable.getName()).append(".").append(_sourceColumn.getName());
    if (pkData.isRetireable()) {
      sb.append(" AND Retired = 0");
    }
    sb.append(")");
    return sb.toString();
  }

  boolean buildColumnIndexes() {
    return true;
  }

  String getColumnIndexPrefix() {
    return "fk";
  }

  /**
   * Null passes through unchanged. Any other value must be a Key; its bean is loaded through the
   * bundle, and its PublicID is what gets staged.
   */
  public Object translateSourceObjectToStagingTableObject(EntityBundle bundle, EntityRow def, Object sourceObject) {
    if (sourceObject == null) {
      return null;
    }
    Key key = (Key) sourceObject;
    KeyableBean bean = bundle.loadBean(key);
    return bean.getPublicID();
  }
}
