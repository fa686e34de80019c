/*
 * Empties every data distribution report table during an upgrade. isDMLNecessary decides whether
 * to run by counting rows in the DatabaseDataDist table alone. getDMLStatements then returns one
 * unconditional DELETE for each listed table that exists, in list order.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.ArrayDataDist;
import com.elnovio.pl.system.database.ArraySizeCntDD;
import com.elnovio.pl.system.database.AssignableForKeyDataDist;
import com.elnovio.pl.system.database.AssignableForKeySizeCntDD;
import com.elnovio.pl.system.database.BeanVersionDataDist;
import com.elnovio.pl.system.database.BlobColDataDist;
import com.elnovio.pl.system.database.BooleanColDataDist;
import com.elnovio.pl.system.database.ClobColDataDist;
import com.elnovio.pl.system.database.CustomDDColumn;
import com.elnovio.pl.system.database.CustomDDResult;
import com.elnovio.pl.system.database.CustomDataDistRequest;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDataDist;
import com.elnovio.pl.system.database.DateSpanDataDist;
import com.elnovio.pl.system.database.ForKeyDataDist;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.database.TypeCodeCountDataDist;
import com.elnovio.pl.system.database.TypeKeyDataDist;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

public class DeleteOldDataDistributionsVersionTrigger extends AbstractDMLVersionTrigger {

    public DeleteOldDataDistributionsVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    }

    protected boolean isDMLNecessary(Upgrader upgrader, SQLInstrumentor sqlInstrumentor) {
        DataModel dataModel = getDatabase().getDataModel();
        String databaseDataDistTableName = dataModel.getDBTable(DatabaseDataDist.TYPE.get()).getName();
        // Only this table is counted. If it is empty, the trigger does nothing, even when the
        // other distribution tables still hold rows.
        Integer databaseDataDistRows = getDatabase().selectInteger("SELECT COUNT(*) FROM " + databaseDataDistTableName);
        return databaseDataDistRows > 0;
    }

    protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
        // The array order is the statement order. Detail tables come first, then the join table
        // behind the TableDataDist parent link, then TableDataDist, with DatabaseDataDist last.
        IEntityType[] listOfEntitiesToDeleteFrom = new IEntityType[]{CustomDDResult.TYPE.get(), CustomDDColumn.TYPE.get(), CustomDataDistRequest.TYPE.get(),
            ForKeyDataDist.TYPE.get(), AssignableForKeySizeCntDD.TYPE.get(), AssignableForKeyDataDist.TYPE.get(),
            BeanVersionDataDist.TYPE.get(), BlobColDataDist.TYPE.get(), ClobColDataDist.TYPE.get(),
            DateSpanDataDist.TYPE.get(), ArraySizeCntDD.TYPE.get(), ArrayDataDist.TYPE.get(),
            TypeCodeCountDataDist.TYPE.get(), TypeKeyDataDist.TYPE.get(), BooleanColDataDist.TYPE.get(),
            TableDataDist.PARENTTABLEDATADIST_PROP.get().asEdgeLink().getJoinTableType(),
            TableDataDist.TYPE.get(), DatabaseDataDist.TYPE.get()};

        List<WrappedSQLStatement> wrappedSQLStmtList = new ArrayList<WrappedSQLStatement>();

        for (IEntityType iet : listOfEntitiesToDeleteFrom) {
            // Each entity type is mapped to its physical table name through the data model before
            // the existence test.
            String tableName = getDatabase().getDataModel().getDBTable(iet).getName();
            // Tables missing from the database are skipped, so the result can hold fewer than the
            // eighteen listed tables and may be empty.
            if (tableExists(tableName)) {
                // There is no WHERE clause, so every row of the table is removed.
                String deleteSql = "DELETE FROM " + tableName;
                wrappedSQLStmtList.add(new WrappedSQLStatement(
                        deleteSql,
                        "Delete rows",
                        SQLStatementType.TC_DELETE,
                        tableName));
            }
        }

        return wrappedSQLStmtList.toArray(new WrappedSQLStatement[wrappedSQLStmtList.size()]);
    }

    public String getDescription() {
        return "Remove all Data Distribution reports from the database";
    }
}
