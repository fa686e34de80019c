package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.EncryptedColumnRegistryEntry;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.registry.EncryptedColumnRegistry;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a model table when needed. For DBTable instances it also adds encrypted-column registry
 * rows for columns not yet registered.
 */
public class CreateTable extends AbstractCreateTableVersionTrigger {
    /**
     * This holds a WrappedSQLStatement for creating the base table
     */
    private WrappedSQLStatement _baseTableSQL;

    /**
     * The table to create
     */
    private AbstractDBTable _table;

    /**
     * Constructs a new CreateTable given a schemaversion and an EIT that maps to the table to create
     *
     * @param schemaMajorVersion             passed to the superclass
     * @param platformDataModelSchemaVersion passed to the superclass
     * @param dataModelSchemaVersion         passed to the superclass
     * @param eit                            entity type element of table to create
     */
    public CreateTable(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, IEntityType eit) {
        // Resolves the entity type to its table, then delegates to the table constructor.
        this(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, getDBTable(eit));
    }

    /**
     * Constructs a new CreateTable given a schemaversion and table
     *
     * @param schemaMajorVersion             passed to the superclass
     * @param platformDataModelSchemaVersion passed to the superclass
     * @param dataModelSchemaVersion         passed to the superclass
     * @param table                          table to create
     */
    public CreateTable(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, AbstractDBTable table) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _table = table;
    }

    public String getDescription() {
        return "Create table " + _table.getName();
    }

    /**
     * This determines if the table needs to be created.  If so, the CreateTableSQL to actually create it must be
     * constructed.  If it isn't necessary, this isn't wasted work since the SQL can be reused via getDDLStatements.
     *
     * @param upgrader the upgrader calling this
     * @return true / false
     */
    protected boolean isDDLNecessary(Upgrader upgrader) {
        // The result is cached in _baseTableSQL and read by getDDLStatements. isDDLNecessary must
        // run first on the same instance, or the create statement is left out. A null from getSQL
        // means no creation is needed.
        _baseTableSQL = getSQL(_table.getName(), new CreateTableSQL() {

            public WrappedSQLStatement getCreateSQL() {
                return new WrappedSQLStatement(
                        _table.getCreateTableSql(),
                        getDescription(),
                        SQLStatementType.TC_CREATETABLE,
                        _table.getName());
            }
        });
        return _baseTableSQL != null;
    }

    protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
        List<WrappedSQLStatement> wrappedSQLStatements = new ArrayList<WrappedSQLStatement>();
        // A null here only drops the create statement. Registry inserts may still be produced for
        // an existing table.
        if (_baseTableSQL != null) {
            wrappedSQLStatements.add(_baseTableSQL);
        }

        // Registry rows are added only for DBTable tables, and only when the registry table itself
        // exists.
        if ((_table instanceof DBTable) &&
            tableExists(getTableName(EncryptedColumnRegistryEntry.TYPE.get()))) {
            // Make sure it'll be in the registry
            EncryptedColumnRegistry encryptedColumnRegistry = DatabaseDependencies.getEncryptedColumnRegistry();

            for (DBColumn column : _table.getDBColumns()) {
                // Already registered columns are skipped, so a rerun adds no duplicate registry
                // rows. The cast requires each encrypted column of the table to be a SourceColumn.
                if (column.isEncrypted() && !encryptedColumnRegistry.isRegistered((SourceColumn) column)) {
                    String tableName = _table.getName();
                    String columnName = column.getName();
                    String sql = getDatabase().getDataModel().getDataModelUpgradeSupport().getPopulateEncryptedColumnRegistrySQL(tableName, columnName);
                    // These inserts target the registry table, not the table being created.
                    wrappedSQLStatements.add(new WrappedSQLStatement(
                            sql,
                            "Add row to encrypted column registry for " + tableName + "." + columnName,
                            SQLStatementType.TC_INSERT,
                            getTableName(EncryptedColumnRegistryEntry.TYPE.get()))
                    );
                }
            }
        }

        // The create statement, when present, precedes all registry inserts.
        WrappedSQLStatement[] arr = wrappedSQLStatements.toArray(new WrappedSQLStatement[0]);
        return arr;
    }

}
