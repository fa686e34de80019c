/*
 * A staging column for a foreign key, whose staging value is the referenced row's public ID. When
 * loading, it builds SQL subselects that turn that public ID back into the referenced row's ID.
 * The ID is read from the referenced source table or, under the conditions checked in
 * getInsertSelectString, from the referenced staging table. For unloading it builds the reverse
 * subselect, from ID to PublicID. Each subselect adds a Retired = 0 filter when the foreign entity
 * is retireable. translateSourceObjectToStagingTableObject turns an in-memory Key into the public
 * ID that the column stores.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.entity.proxy.EntityRow;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

public class ForeignKeyStagingColumn extends AbstractStagingColumn {

    ForeignKeyStagingColumn(DBStagingTable stagingTable, SourceColumn dbColumn) {
        super(stagingTable, dbColumn, true);
        // Typed as a public ID because staging rows carry the referenced row's PublicID, which the
        // subselects below map back to an ID.
        setDataType(PLDataTypes.publicid());
    }

    public AbstractTable getReferencedTable() {
        // Requires the source column to reference a DBTable; any other kind makes this cast throw
        // ClassCastException.
        DBTable referencedDBTable = (DBTable) _sourceColumn.getReferencedTable();
        if (referencedDBTable.getStagingTable() != null) {
            return referencedDBTable.getStagingTable();
        } else {
            return referencedDBTable;
        }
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

    public IDStagingColumn getReferencedStagingColumn() {
        // Requires the foreign entity's table to have a staging table; without one this call
        // throws NullPointerException.
        DBStagingTable pkStagingTable = getReferencedStagingTable();
        return pkStagingTable.getIDStagingColumn();
    }

    public String getInsertSelectString(LoaderIntegrityCheckContainerContext lvcc, String tableAlias) {
        // Normally the referenced ID is looked up in the referenced source table. If existing non-admin rows
        // may not be referenced and the referenced loadable, non-admin table has rows in its staging table,
        // the ID is selected from the referenced staging table instead.
        boolean joinWithSourceTable = true;
        if (!lvcc.isOkayToReferenceExistingNonAdminRows()) {
            IEntityType foreignEntity = getForeignEntityClassData();
            DBTable pkDBTable = getDb().getDataModel().getDBTable(foreignEntity);
            if (!pkDBTable.isAdminTable() && pkDBTable.isLoadable()) {
                if (lvcc.getLoaderIntegrityCheckContainer(pkDBTable)
                        .getNumRowsInStagingTable() > 0) {
                    joinWithSourceTable = false;
                }
            }
        }
        if (joinWithSourceTable) {
            return getUniquenessIntegrityCheckAgainstSourceTableString(lvcc);
        } else {
            // If the staging path is chosen but the foreign table has no staging table, no
            // subselect is built and the method falls through to return null.
            if (getReferencedStagingTable() != null) {
                return getIDFromStagingTable(lvcc);
            }
        }
        return null;
    }

    public String getInsertSelectStringForUnload(String exposedTableName, String tableAlias) {
        IEntityType foreignEntity = getForeignEntityClassData();
        StringBuilder sb = new StringBuilder();
        // For a retireable foreign entity the result is (SELECT PublicID FROM <foreign table>
        // WHERE ID = <qualified column> AND Retired = 0) as <column name>. The column is qualified
        // by tableAlias when it is not null, and by exposedTableName otherwise.
        sb.append("(SELECT PublicID FROM ")
                .append(getDb().getDataModel().getDBTable(foreignEntity).getName())
                .append(" WHERE ID = ")
                .append(getQualifiedName(tableAlias != null ? tableAlias : exposedTableName));
        if (foreignEntity.isRetireable()) {
            sb.append(" AND Retired = 0");
        }
        sb.append(") as ")
                .append(getName());
        return sb.toString();
    }

    public String getIDFromStagingTable(LoaderIntegrityCheckContainerContext lvcc) {
        DBStagingTable pkStagingTable = getReferencedStagingTable();
        IDStagingColumn pkIDStagingColumn = pkStagingTable.getIDStagingColumn();
        StringBuilder sb = new StringBuilder();
        // Builds a correlated subselect that picks the referenced staging row's ID expression
        // where that row's public ID equals this column's value. The current row is qualified by
        // the staging table's own name, not an alias, so the enclosing statement must expose the
        // staging table under that name.
        sb.append("(SELECT ")
                .append(pkIDStagingColumn.getInsertSelectString(lvcc, null))
                .append(" FROM ")
                .append(pkStagingTable.getName())
                .append(" WHERE ")
                .append(pkStagingTable.getName())
                .append(".")
                .append(KeyableBean.PUBLICID_DYNPROP.getColumnName())
                .append(" = ")
                .append(_stagingTable.getName())
                .append(".")
                .append(_sourceColumn.getName());
        // Whether rows can be retired is checked through the staging table's underlying DBTable
        // type.
        if (pkStagingTable.getDBTable().getType().isRetireable()) {
            sb.append(" AND Retired = 0");
        }
        sb.append(")");
        return sb.toString();
    }

    private DBStagingTable getReferencedStagingTable() {
        return getDb().getDataModel().getDBTable(getForeignEntityClassData()).getStagingTable();
    }

    String getReferencedKeyColumnName() {
        return KeyableBean.ID_DYNPROP.getColumnName().toString();
    }

    public String getUniquenessIntegrityCheckAgainstSourceTableString(LoaderIntegrityCheckContainerContext lvcc) {
        IEntityType pkData = getForeignEntityClassData();
        String pkTable = TableMetadata.getTableName(pkData);
        StringBuilder sb = new StringBuilder();
        // Has the same shape as getIDFromStagingTable, but reads the ID column from the referenced
        // source table, whose name comes from TableMetadata: (SELECT <ID col> FROM <table> WHERE
        // <table>.<public ID col> = <staging table>.<column>).
        sb.append("(SELECT ")
                .append(getReferencedKeyColumnName())
                .append(" FROM ")
                .append(pkTable)
                .append(" WHERE ")
                .append(pkTable)
                .append(".")
                .append(KeyableBean.PUBLICID_DYNPROP.getColumnName())
                .append(" = ")
                .append(_stagingTable.getName())
                .append(".")
                .append(_sourceColumn.getName());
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

    public Object translateSourceObjectToStagingTableObject(Bundle bundle, EntityRow def, Object sourceObject) {
        if (sourceObject == null) {
            return null;
        }
        // A non-null source value must be a Key. The bean it identifies is loaded through the
        // bundle, and its public ID is what the staging column stores.
        Key key = (Key) sourceObject;
        KeyableBean bean = bundle.loadBean(key);
        return bean.getPublicID();
    }

}
