/*
 * Builds database consistency checks for internal workflows and contributes no loader integrity
 * checks. Two checks are made, one each for the process-version and current-step columns of the
 * Workflow table. Each check is a SELECT that returns the IDs of Workflow rows where that column
 * is null. The checks are then handed to the base class's list-based buildConsistencyChecks.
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

import entity.Workflow;

import gw.api.locale.DisplayKey;
import gw.entity.IColumnPropertyInfo;

import java.util.ArrayList;
import java.util.List;

public class InternalWorkflowDBCheckBuilder extends DBCheckBuilderBase
{

  public void buildLoaderIntegrityChecks( DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> list, LoaderIntegrityCheckContainerContext lvcc )
  {
    // no loader integrity checks for internal workflows
  }

  public void buildConsistencyChecks( ConsistencyCheckList ccList )
  {
    CheckerSQLBuilder builder = StandardCheckerSQLBuilder.INSTANCE;
    List<SQLCheck> sqlList = new ArrayList<SQLCheck>();

    // Each call gives a separate check, so a row missing both values is reported once by each
    // check.
    sqlList.add(createInternalWorkflowWithNoFooCheck(builder, Workflow.PROCESSVERSION_PROP.get()));
    sqlList.add(createInternalWorkflowWithNoFooCheck(builder, Workflow.CURRENTSTEP_PROP.get()));

    // add them to the check list
    buildConsistencyChecks(ccList, sqlList);
  }

  private SQLCheck createInternalWorkflowWithNoFooCheck(CheckerSQLBuilder builder, IColumnPropertyInfo column) {
    StringBuilder sb = new StringBuilder();
    sb.append( "SELECT " );
    sb.append( builder.getIDFieldName() );
    sb.append( " FROM " );
    sb.append( builder.getTableName( Workflow.TYPE.get() ) );
    sb.append( " WHERE " );
    // The property is mapped to its physical column name, so the SQL follows the table metadata
    // rather than the property name.
    sb.append( TableMetadata.getColumnMetadata(column).getColumnName() );
    sb.append( " IS NULL" );

    // The message key is filled with the property name, so each check's report names the column
    // that is missing.
    return new SQLCheck(
        sb.toString(),
        DisplayKey.get( "Java.Web.ConsistencyCheck.InternalWorkflowWithNoFoo",
                        column.getName() ),
        false,
        null,
        null,
        Workflow.TYPE.get(),
        null );
  }

}
