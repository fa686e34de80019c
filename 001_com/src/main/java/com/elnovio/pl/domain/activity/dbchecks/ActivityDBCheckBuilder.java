/*
 * Builds SQL checks that return IDs of activity rows breaking two rules: the approved field set on
 * a non-approval activity, and a related-activity edge row owned by an activity that is not an
 * assignment review. The same check list is built from either the standard or the staging SQL
 * builder and then passed to the base class, as consistency checks or as loader integrity checks.
 * The related-activity check is included only when the builder leaves the activity table name
 * unchanged.
 */
package com.elnovio.pl.domain.activity.dbchecks;

import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.system.database.checker.CheckerSQLBuilder;
import com.elnovio.pl.system.database.checker.CheckerSelectBuilder;
import com.elnovio.pl.system.database.checker.CheckerWhereClauseBuilder;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.checker.StagingCheckerSQLBuilder;
import com.elnovio.pl.system.database.checker.StandardCheckerSQLBuilder;
import com.elnovio.pl.system.database.checker.TableName;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class adds DB-level consistency checks and loader integrity checks for activities.
 */
public class ActivityDBCheckBuilder extends DBCheckBuilderBase
{

  /**
   * Shared instance used in place of creating new builders.
   */
  public static final ActivityDBCheckBuilder INSTANCE = new ActivityDBCheckBuilder();

  public static final String ONLY_APPROVAL_ACTIVITIES_CAN_HAVE_APPROVED_FIELD_SET = "Only approval activities can have the approved field set";
  public static final String ONLY_ASSIGNMENT_REVIEW_ACTIVITIES_SHOULD_HAVE_RELATEDACTIVITYID_SET = "Only assignment review activities should have the RelatedActivityID field set";

  public void buildConsistencyChecks( ConsistencyCheckList checkList )
  {
    CheckerSQLBuilder builder = StandardCheckerSQLBuilder.INSTANCE;
    List sqlChecks = getChecks( builder );
    // The base class turns the standard-builder checks into entries of checkList.
    buildConsistencyChecks(checkList, sqlChecks);
  }

  public void buildLoaderIntegrityChecks( DBStagingTable table, List<LoaderSQLIntegrityCheck> sqlChecks, LoaderIntegrityCheckContainerContext lvcc )
  {
    CheckerSQLBuilder builder = StagingCheckerSQLBuilder.INSTANCE;
    // Checks are rebuilt with the staging builder and appended to sqlChecks through the base
    // class.
    List sqlChecks2 = getChecks(builder);
    buildIntegrityChecks(sqlChecks, sqlChecks2);
  }

  /**
   * Each check gets its own CheckerSelectBuilder, because adding tables and predicates changes the
   * builder; sharing one would merge both queries.
   */
  private List getChecks( CheckerSQLBuilder builder )
  {
    List sqlChecks = new ArrayList();
    sqlChecks.add( createApprovedIsOnlyNonNullForApprovalActivities( new CheckerSelectBuilder( builder ) ) );
    // the related activity check is only added when the builder keeps the activity table name unchanged
    if ( builder.transformTableName(TableMetadata.getTableName(ActivityBase.TYPE.get()))
                  .equals(TableMetadata.getTableName(ActivityBase.TYPE.get())) )
    {
      // If transformTableName returns a different name for the activity table, this is skipped and
      // the list holds only the approved check.
      sqlChecks.add( createReleatedActivityIdIsOnlyNonNullForAssignmentReviewActivies( new CheckerSelectBuilder( builder ) ) );
    }
    return sqlChecks;    
  }

  /**
   * Selects activity IDs whose type passes addApprovalTypesPredicate and whose approved column is
   * not null; every row returned is a violation.
   */
  private SQLCheck createApprovedIsOnlyNonNullForApprovalActivities( CheckerSelectBuilder selectBuilder )
  {
    TableName activityTable = selectBuilder.addTable( ActivityBase.TYPE.get() , "a" );
    CheckerWhereClauseBuilder whereBuilder = selectBuilder.getWhereClauseBuilder();

    selectBuilder.addSelectColumn( activityTable.getIDFieldName() );
    addApprovalTypesPredicate( whereBuilder, activityTable );
    whereBuilder.addColumnIsNotNullPredicate( activityTable , ActivityBase.APPROVED_PROP.get() );

    // The message comes from getApprovalCheckErrorMessage, so a subclass override changes what is
    // reported.
    SQLCheck sqlCheck = new SQLCheck( selectBuilder.getSQL() , getApprovalCheckErrorMessage(), false , null, null, ActivityBase.TYPE.get() , null  );
    return sqlCheck;
  }

  protected String getApprovalCheckErrorMessage()
  {
    return ONLY_APPROVAL_ACTIVITIES_CAN_HAVE_APPROVED_FIELD_SET;
  }

  /**
   * By default this keeps rows whose type is anything other than approval; subclasses may replace
   * the predicate.
   */
  protected void addApprovalTypesPredicate(CheckerWhereClauseBuilder whereBuilder, TableName activityTable)
  {
    whereBuilder.addColumnNotEqualsTypeKeyPredicate(activityTable , ActivityBase.TYPE_PROP.get() , ActivityType.TC_APPROVAL.get() );
  }

  /**
   * Joins the related-activity edge table (b) to the activity table (a) through the edge's Owner
   * column, so any activity that is not an assignment review but owns an edge row is returned.
   */
  private SQLCheck createReleatedActivityIdIsOnlyNonNullForAssignmentReviewActivies( CheckerSelectBuilder selectBuilder )
  {
    TableName activityTable = selectBuilder.addTable( ActivityBase.TYPE.get() , "a" );
    IEntityType relatedActivityType = ActivityBase.RELATEDACTIVITY_PROP.get().asEdgeLink().getJoinTableType();
    TableName relatedActivityEdgeTable = selectBuilder.addTable( relatedActivityType , "b" );
    // Owner is looked up by name on the join table type and cast to an entity property for the
    // join.
    IEntityPropertyInfo ownerIDColumn = (IEntityPropertyInfo) relatedActivityType.getTypeInfo().getProperty( "Owner" );

    CheckerWhereClauseBuilder whereBuilder = selectBuilder.getWhereClauseBuilder();

    selectBuilder.addSelectColumn( activityTable.getIDFieldName() );
    whereBuilder.addColumnNotEqualsTypeKeyPredicate( activityTable , ActivityBase.TYPE_PROP.get() , ActivityType.TC_ASSIGNMENTREVIEW.get() );
    whereBuilder.addFKPKJoinPredicate( relatedActivityEdgeTable , ownerIDColumn , activityTable );

    // Unlike the approval check, this message is a fixed constant with no override hook.
    SQLCheck sqlCheck = new SQLCheck( selectBuilder.getSQL() , ONLY_ASSIGNMENT_REVIEW_ACTIVITIES_SHOULD_HAVE_RELATEDACTIVITYID_SET , false , null, null , ActivityBase.TYPE.get() , null  );
    return sqlCheck;
  }
}
