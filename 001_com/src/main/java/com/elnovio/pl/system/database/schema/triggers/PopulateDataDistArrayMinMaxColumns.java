/*
 * Platform data step that fills the MINSIZE and MAXSIZE columns of each array data distribution
 * row. It uses the smallest and largest DISTSIZE among the size-count rows whose ARRAYDATADIST
 * column points at that row's ID. It is scheduled in the AFTER_UPGRADE phase, and its single
 * UPDATE touches only rows where both columns are still null, so rows filled earlier are left as
 * they are.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.ArrayDataDist;
import com.elnovio.pl.system.database.ArraySizeCntDD;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import typekey.SQLStatementType;

public class PopulateDataDistArrayMinMaxColumns extends AbstractDMLVersionTrigger {
    /**
     * Adds nothing to the inherited decision; it returns the base class result unchanged.
     */
    @Override
    public boolean shouldExecute(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion) {
        return super.shouldExecute(upgrader, oldVersion, upgradingToVersion);
    }

    @Override
    protected AbstractDMLVersionTrigger.ExecutionTime getExecuteTime() {
        return AbstractDMLVersionTrigger.ExecutionTime.AFTER_UPGRADE;
    }

    public PopulateDataDistArrayMinMaxColumns(int schemaMajorVersion, int platformDataModelSchemaVersion,
        int dataModelSchemaVersion)
    {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        // Marks the trigger as applying to the platform schema.
        setApplicableToPlatform(true);
    }

    @Override
    protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
        // Table and column names are resolved from entity metadata on every call rather than held
        // in fields.
        String ARRAYDATADIST_TABLE_NAME = getTableName(ArrayDataDist.TYPE.get());
        String ARRAYSIZECNTDD_TABLE_NAME = getTableName(ArraySizeCntDD.TYPE.get());

        String MINSIZE_COLUMN = getColumnName(ArrayDataDist.MINSIZE_PROP.get());
        String MAXSIZE_COLUMN = getColumnName(ArrayDataDist.MAXSIZE_PROP.get());

        String DISTSIZE_COLUMN = getColumnName(ArraySizeCntDD.DISTSIZE_PROP.get());
        String ARRAYDATADISTID_COLUMN = getColumnName(ArraySizeCntDD.ARRAYDATADIST_PROP.get());


        // Correlated subqueries are keyed on each outer row's ID. For example, row ID 7 with
        // size-count rows of DISTSIZE 2, 5 and 9 gets MINSIZE 2 and MAXSIZE 9. A row with no
        // size-count rows gets NULL from both MIN and MAX, so it still matches the WHERE clause on
        // a later run.
        WrappedSQLStatement[] sqls = new WrappedSQLStatement[]{new WrappedSQLStatement(""
            + "UPDATE "+ARRAYDATADIST_TABLE_NAME+"\n"
            + "SET " + MINSIZE_COLUMN + " = (SELECT MIN(" + DISTSIZE_COLUMN+") FROM "
                + ARRAYSIZECNTDD_TABLE_NAME+" WHERE " + ARRAYDATADISTID_COLUMN + " = " + ARRAYDATADIST_TABLE_NAME + ".ID),\n"
            + "    " + MAXSIZE_COLUMN + " = (SELECT MAX(" + DISTSIZE_COLUMN+") FROM "
                + ARRAYSIZECNTDD_TABLE_NAME+" WHERE " + ARRAYDATADISTID_COLUMN + " = " + ARRAYDATADIST_TABLE_NAME + ".ID)\n"
            + "  WHERE " + MAXSIZE_COLUMN + " IS NULL AND " + MINSIZE_COLUMN + " IS NULL"
            , getDescription(), SQLStatementType.TC_UPDATE, ARRAYDATADIST_TABLE_NAME)};
        return sqls;
    }

    public String getDescription() {
        return "Populates the minSize and maxSize columns on arraydatadist from data already derived.";
  }
}
