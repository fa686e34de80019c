/*
 * Supplies the database consistency checks for internal workflows and adds no loader integrity
 * checks. buildConsistencyChecks builds one SQL check per required Workflow column, each selecting
 * the IDs of Workflow rows where that column is null. It then hands the list to the inherited
 * buildConsistencyChecks overload together with the caller's check list.
 */
package com.elnovio.pl.system.workflow.dbchecks;

import com.elnovio.pl.system.database.checker.CheckerSQLBuilder;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.checker.StandardCheckerSQLBuilder;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.workflow.Workflow;

import gw.entity.IColumnPropertyInfo;

import java.util.ArrayList;
import java.util.List;

public class InternalWorkflowDBCheckBuilder extends DBCheckBuilderBase {
    ////////////////////////////////////////////////////////////////
    // OVERRIDEN METHODS
    ////////////////////////////////////////////////////////////////
    @Override
    public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> list, LoaderIntegrityCheckContainerContext lvcc) {
        // no loader checks for internal workflow
    }

    @Override
    public void buildConsistencyChecks(ConsistencyCheckList ccList) {
        // The shared builder supplies the ID column name and the physical table name, so the
        // generated SQL matches the database dialect it was built for.
        CheckerSQLBuilder builder = StandardCheckerSQLBuilder.INSTANCE;
        List<SQLCheck> sqlList = new ArrayList<SQLCheck>();
        // Workflows should not have null Workflow.PROCESSVERSION
        sqlList.add(createInternalWorkflowWithNoFooCheck(builder, Workflow.PROCESSVERSION_PROP.get()));
        // Workflows should not have null Workflow.CURRENTSTEP
        sqlList.add(createInternalWorkflowWithNoFooCheck(builder, Workflow.CURRENTSTEP_PROP.get()));
        // Delegates to the base-class overload, which receives both the caller's check list and
        // the checks built here.
        buildConsistencyChecks(ccList, sqlList);
    }

    ////////////////////////////////////////////////////////////////
    //  PRIVATE HELPER METHODS
    ////////////////////////////////////////////////////////////////
    private SQLCheck createInternalWorkflowWithNoFooCheck(CheckerSQLBuilder builder, IColumnPropertyInfo column) {
        StringBuffer sb = new StringBuffer();
        // SELECT ID FROM WF WHERE FOO IS NULL
        sb.append("SELECT ");
        sb.append(builder.getIDFieldName());

        sb.append(" FROM ");
        sb.append(builder.getTableName(Workflow.TYPE.get()));
        sb.append(" WHERE ");
        // The column name comes from table metadata for the property, so the query uses the
        // physical column name rather than the property name.
        sb.append(TableMetadata.getColumnMetadata(column).getColumnName());
        sb.append(" IS NULL");
        // The description names the property through column.getName(), so each of the two checks
        // reports which required field was null.
        return new SQLCheck( sb.toString(), "Non-external Workflows must have a non-null " + column.getName(), false, null, null, Workflow.TYPE.get(), null);
    }

}
