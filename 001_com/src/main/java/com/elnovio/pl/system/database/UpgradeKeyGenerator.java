/*
 * Hands out sequential integer IDs per entity table from in-memory counters seeded from the
 * database when the generator is built. The constructor runs initMaxKey for every entity type
 * inside one bootstrap transaction; each persistent, keyable root type gets a counter holding the
 * highest ID already used, taken from the table itself and its MaxKey row. getNextID and
 * getNextIDRange look the counter up by table name and advance it while locked on that counter, so
 * callers for one table get distinct IDs without blocking callers for other tables. A table with
 * no counter makes both methods throw IllegalArgumentException.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.transaction.TransactionManager;
import com.elnovio.util.Assert;
import com.elnovio.util.GWRunnable;

import gw.entity.IEntityType;

import java.util.HashMap;
import java.util.Map;

public class UpgradeKeyGenerator implements KeyGenerator {
    /**
     * Keyed by table name; each value is a one-element array, so the count can be changed in place
     * and the array serves as that table's lock.
     */
    private Map<String, int[]> _maxIDsByTableName;

    public UpgradeKeyGenerator() {
        _maxIDsByTableName = new HashMap<String, int[]>();

        TransactionManager tm = ServerDependencies.getTransactionManager();
        GWRunnable operation = new GWRunnable() {
            public void run() {
                // For each type in the metadata
                for (IEntityType type : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
                    initMaxKey(type);
                }
            }
        };
        // Any exception from the scan or the queries is rethrown as DBException, so the
        // constructor either seeds every qualifying table or fails.
        BootstrapTransaction tx = new BootstrapTransaction(operation);

        try {
            tm.execute(tx);
        } catch (Exception e) {
            throw new DBException("Error initializing key generator", e);
        }
    }

    /**
     * Initializes the max ID for the table of a persistent, keyable root type
     * from the larger of the table's max ID and its MaxKey entry.
     */
    public void initMaxKey(IEntityType type) {
        // If type is not persistent or keyable, get out of here!
        if (!type.isPersistent() || !type.isKeyable()) {
            return;
        }

        // Subtypes are ignored; only root types are handled
        if (type.getSupertype() != null) {
            return;
        }

        String tableName = TableMetadata.getTableName(type);
        boolean tableExists = DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(tableName);
        // The column lookup runs only when the table exists; otherwise columnExists stays false.
        boolean columnExists = !tableExists ? false : DatabaseDependencies.getDatabase().getDBCatalogSupport().columnExists(tableName, Keyable.ID_DYNPROP.getColumnName());
        if (!tableExists) {
            PLLoggerCategory.SERVER_DATABASE.debug(tableName + " does not exist");
        }

        Integer maxTableID = null;
        Integer maxMaxKeyID = null;
        // If the table or its ID column is missing, both values stay null and the counter starts
        // at 0, making 1 the first ID handed out.
        if (tableExists && columnExists) {
            maxTableID = selectMaxValueOfIdFromEntityTable(tableName);
            // The MaxKey table is checked on its own; without it only the entity table's maximum
            // counts.
            if (DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(TableMetadata.getTableName(MaxKey.TYPE.get()))) {
                maxMaxKeyID = selectMaxKeyValueFromMaxKeyTable(tableName);
            }
        }

        // Determine the max of the two values or 0 and put that number
        // in the array
        int maxID = 0;
        if (maxMaxKeyID != null) maxID = maxMaxKeyID;
        // A null from either query is skipped. Example: max(ID) is 120 and MaxKey holds 150, so
        // maxID is 150 and the next getNextID returns 151.
        if (maxTableID != null) maxID = Math.max(maxID, maxTableID);

        PLLoggerCategory.SERVER_DATABASE.debug(tableName + " max ID is " + maxID);
        // Replaces any earlier counter, so calling initMaxKey again for a table resets it to the
        // recomputed value.
        _maxIDsByTableName.put(tableName, new int[]{maxID});
    }

    private Integer selectMaxKeyValueFromMaxKeyTable(String tableName) {
        String maxKeyProp = TableMetadata.getColumnName(MaxKey.MAXKEY_PROP.get());
        String maxKeyTableName = TableMetadata.getTableName(MaxKey.TYPE.get());
        String entityTableNameProp = TableMetadata.getColumnName(MaxKey.ENTITYTABLENAME_PROP.get());
        // Reads the stored MaxKey value for the row whose entity table name column equals
        // tableName, inlined as a quoted literal.
        String maxKeyMaxSql = "select " + maxKeyProp + " from " + maxKeyTableName +
                " where " + entityTableNameProp + " = '" + tableName + "'";
        Integer maxMaxKeyID = DatabaseDependencies.getDatabase().selectInteger(maxKeyMaxSql);
        return maxMaxKeyID;
    }

    private Integer selectMaxValueOfIdFromEntityTable(String tableName) {
        String tableMaxSql = "select max(" + Keyable.ID_DYNPROP.getColumnName() + ") from " + tableName;
        Integer maxTableID = DatabaseDependencies.getDatabase().selectInteger(tableMaxSql);
        return maxTableID;
    }


    public Key getNextID(IEntityType mapping) {
        int[] maxID = _maxIDsByTableName.get(TableMetadata.getTableName(mapping));
        if (maxID == null) {
            throw new java.lang.IllegalArgumentException("IDs are not managed for table " + TableMetadata.getTableName(mapping));
        }
        int newID;
        synchronized (maxID) {
            // The pre-increment under the lock both reserves and returns the new ID.
            newID = ++maxID[0];
        }
        if (PLLoggerCategory.SERVER_DATABASE.isDebugEnabled()) {
            PLLoggerCategory.SERVER_DATABASE.debug(TableMetadata.getTableName(mapping) + " max ID is " + newID);
        }
        return new Key(mapping, newID);
    }

    /**
     * Reserves numIDs consecutive IDs and returns a key for the first. Example: counter 150,
     * numIDs 5 gives 151, the counter ends at 155, and the caller owns 151 to 155.
     */
    public Key getNextIDRange(IEntityType mapping, int numIDs) {
        if (numIDs == 1) {
            // A single ID takes the same path as getNextID.
            return getNextID(mapping);
        }
        if (numIDs < 1) {
            // Counts below 1 are passed to Assert.check.
            Assert.check("numIDs expected to be positive, not " + numIDs);
        }
        int[] maxID = _maxIDsByTableName.get(TableMetadata.getTableName(mapping));
        if (maxID == null) {
            throw new IllegalArgumentException("IDs are not managed for table " + TableMetadata.getTableName(mapping));
        }
        int newID;
        synchronized (maxID) {
            newID = ++maxID[0];
            maxID[0] += numIDs - 1;
        }
        if (PLLoggerCategory.SERVER_DATABASE.isDebugEnabled()) {
            PLLoggerCategory.SERVER_DATABASE.debug(TableMetadata.getTableName(mapping) + " max ID is " + newID);
        }
        return new Key(mapping, newID);
    }

}
