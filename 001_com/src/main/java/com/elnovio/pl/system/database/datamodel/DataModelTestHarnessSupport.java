package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.Editable;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.util.GWRunnable;

import gw.datatype.GWJdbcType;

import java.util.List;

/**
 * Logic to run operations on all database tables specifically in support of the test harness.
 * These operations are entirely distinct from normal, stable DBTable use.
 */
public class DataModelTestHarnessSupport {

  /**
   * Saves the contents of all non-temporary source tables into the associated shadow tables.
   * @param dataset set a keyword for the saved copy. Uses default dataset if null.
   */
  public static void copyFromSourceTablesToShadowTables(final String dataset) {
    PLLoggerCategory.SERVER_DATABASE.info("Saving tables to shadow tables for test harness using dataset " + (dataset == null ? "<default>" : dataset));

    try {
      // Everything runs inside one bootstrap transaction. Any failure comes back as a DBException
      // carrying the original message.
      GWRunnable operation = new GWRunnable() {
        @Override
        public void run() {
          DBTable[] dbTables = getDBTables();
          for (int i = 0; i < dbTables.length; i++) {
            DBTable dbTable = getDBTables()[i];
            // Temporary tables are skipped. Deleting first means the dataset is replaced on each
            // save, not appended to.
            if (!dbTable.isTemporaryTable()) {
              dbTable.deleteContentsOfShadowTable(dataset);
              dbTable.copyFromSourceTableToShadowTable(dataset);
            }
          }
        }
      };

      ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));
    }

    catch (Exception e) {
      throw new DBException(PLDisplayKeys.Java_Database_DBException_ShadowTableCopyError, new Object[] {e.getMessage()}, e);
    }
  }

  private static DBTable[] getDBTables() {
    return DatabaseDependencies.getDatabase().getDataModel().getDBTables();
  }

  /**
   * Copies the contents of all shadow tables back to the associated source tables.
   * @param dataset dataset name to restore from. If the dataset is not found, or is null, the default dataset is used.
   *  An unfound dataset is not an error.
   * @return whether the specified dataset was found
   */
  public static boolean copyFromShadowTablesToSourceTables(String dataset) {
    boolean datasetPresent = true;
    PLLoggerCategory.SERVER_DATABASE.info("Restoring tables for test harness using dataset " + (dataset == null ? "<default>" : dataset));

    if (dataset != null) {
      // if dataset not found, users choice must be reverted to default
      String sql = "select count(*) from "+ SchemaConstants.getConstants().getShadowTablePrefix()+"_user where "+"shadowDataSet"+"='"+dataset.replace("'", "''")+"'";
      List<Object[]> list = DatabaseDependencies.getDatabase().read(new GWJdbcType[]{GWJdbcType.INTEGER},sql);
      int count = ((Integer) list.get(0)[0]).intValue();
      // An unknown name falls back to the default dataset. The caller learns this only from the
      // false return value.
      if(count==0) {
        datasetPresent = false;
        dataset = null;
      }
    }

    // A local variable captured by the anonymous class must be final, and dataset may have been
    // reassigned above.
    final String theDataset = dataset; // have to "copy" to a final for closure in gwRunnable.

    try {
      // Note: the following operations must be in a transaction in order to avoid foreign key constraint violations.
      // Since deletes are performed before inserts, transient violations that occur while the transaction is active can be ameliorated
      GWRunnable operation = new GWRunnable() {
        @Override
        public void run() {
          DBTable[] dbTables = getDBTables();
          // force all editable entities to remove user references
          for (DBTable dbTable : dbTables) {
            // stop short of trying to operate on _user entity tables as they may not exist
            if (dbTable.getName().endsWith("_user")) {
              // This ends the whole loop, not just this table. Tables after the first "_user"
              // table keep their user references.
              break;
            }
            if (((IEntityTypeInternal) dbTable.getType()).isEditable()) {
              String sql = "UPDATE " + dbTable.getName() + " SET " + Editable.CREATEUSER_DYNPROP + " = NULL, " + Editable.UPDATEUSER_DYNPROP + " = NULL";
              DatabaseDependencies.getDatabase().update(sql);
            }
          }

          // delete contents of tables in reverse order, to avoid violating constraints
          for (int i = dbTables.length - 1; i >= 0; i--) {
            dbTables[i].deleteContentsOfSourceTable();
          }


          // Tables are refilled in forward order, the reverse of the delete order. With theDataset
          // null, the default dataset is restored.
          for (DBTable dbTable : dbTables) {
            dbTable.copyFromShadowTableToSourceTable(theDataset);
          }
        }
      };

      ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));
    }

    catch ( TransactionException te ) {
      throw new RuntimeException( "Error trying to copy contents of test harness shadow tables to source tables - " + te.getMessage(), te.getCause() );
    }
    return datasetPresent;
  }
}
