package com.elnovio.pl.system.locale;

/**
 * Display key constants for the internal tools database table info and instrumentation info pages.
 */
public abstract class PLDisplayKeys {
	  /**
	   * Every constant's name is its key string with each dot turned into an underscore. For
	   * example, "Web.InternalTools.InfoPages.DatabaseTableInfo.Download" becomes
	   * Web_InternalTools_InfoPages_DatabaseTableInfo_Download. Keep the two in step when adding
	   * or renaming. Only the string argument is passed to key, so renaming a field leaves that
	   * value unchanged, while editing the string changes it for every caller of the field.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_DatabaseSchemaVerification_NoErrors
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.DatabaseSchemaVerification.NoErrors");
	  
	  /**
	   * The four DatabaseSchemaVerification keys share the path prefix
	   * "Web.InternalTools.InfoPages.DatabaseTableInfo.DatabaseSchemaVerification". Their field
	   * names share the matching underscore form.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_DatabaseSchemaVerification_NotYetVerified
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.DatabaseSchemaVerification.NotYetVerified");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_DatabaseSchemaVerification_ErrorMessage
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.DatabaseSchemaVerification.ErrorMessage");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_DatabaseSchemaVerification_Verify 
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.DatabaseSchemaVerification.Verify");

	  /**
	   * DatabaseTableInfo.Download sits directly under DatabaseTableInfo, not under
	   * DatabaseSchemaVerification, even though it is declared next to those keys.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Download 
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Download");
	  
	  /**
	   * FKConstraint.* keys share the "DatabaseTableInfo.FKConstraint" path. FKConstraints, with
	   * the trailing s, is a different key and not their parent.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_FKConstraint_Constraint
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.FKConstraint.Constraint");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_FKConstraint_ForeignKeyColumn
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.FKConstraint.ForeignKeyColumn");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_FKConstraint_ReferencedTableColumn
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.FKConstraint.ReferencedTableColumn");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_FKConstraint_Table
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.FKConstraint.Table");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_FKConstraints
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.FKConstraints");
	  
	  /**
	   * The Index.* keys from here through Index.Unique share the "DatabaseTableInfo.Index" path.
	   * Indexes, declared after them, is a different string and not their parent.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Index_Clustered
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Index.Clustered");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Index_Description
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Index.Description");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Index_ExpectedToBeCovering
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Index.ExpectedToBeCovering");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Index_Extension
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Index.Extension");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Index_Index
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Index.Index");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Index_KeyColumns
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Index.KeyColumns");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Index_NumKeyColumns
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Index.NumKeyColumns");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Index_Table
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Index.Table");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Index_Unique
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Index.Unique");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Indexes
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Indexes");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_IndexesWithSharedPrefixes
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.IndexesWithSharedPrefixes");

	  /**
	   * IndexesWithSharedPrefixes is declared just above as a key in its own right, and it is also
	   * the parent path of ColumnName and TableNameFilter below.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_IndexesWithSharedPrefixes_ColumnName
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.IndexesWithSharedPrefixes.ColumnName");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_IndexesWithSharedPrefixes_TableNameFilter
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.IndexesWithSharedPrefixes.TableNameFilter");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_NoPartitionedIndexesFound
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.NoPartitionedIndexesFound");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PartitionedIndexes
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PartitionedIndexes");

	  /**
	   * PKConstraint.* keys share the "DatabaseTableInfo.PKConstraint" path. PKConstraints, with
	   * the trailing s, is a different key and not their parent.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PKConstraint_Constraint
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PKConstraint.Constraint");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PKConstraint_KeyColumn
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PKConstraint.KeyColumn");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PKConstraint_ReferencingColumns
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PKConstraint.ReferencingColumns");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PKConstraint_Table
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PKConstraint.Table");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PKConstraints
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PKConstraints");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PossiblyRedundantBackingFKIndex
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PossiblyRedundantBackingFKIndex");

	  /**
	   * PossiblyRedundantBackingFKIndex is both a key of its own and the parent path of the five
	   * keys that follow.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PossiblyRedundantBackingFKIndex_BackingIndex
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PossiblyRedundantBackingFKIndex.BackingIndex");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PossiblyRedundantBackingFKIndex_CandidateReplacement
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PossiblyRedundantBackingFKIndex.CandidateReplacement");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PossiblyRedundantBackingFKIndex_FilterBy
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PossiblyRedundantBackingFKIndex.FilterBy");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PossiblyRedundantBackingFKIndex_ReferencedPK
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PossiblyRedundantBackingFKIndex.ReferencedPK");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PossiblyRedundantBackingFKIndex_ReferencingColumn
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PossiblyRedundantBackingFKIndex.ReferencingColumn");
	  
	  /**
	   * RowsNotAvailable is its own key under DatabaseTableInfo and is not a child of Rows. Its
	   * path contains no dot between Rows and NotAvailable.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_RowsNotAvailable
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.RowsNotAvailable");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows");
	  
	  /**
	   * "Rows" is declared above as a key of its own and is also the parent path of this and the
	   * following Rows.* keys. A path here can be both a leaf and a prefix. Deleting the parent
	   * constant leaves the children declared, and deleting a child leaves the parent.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_AndMinMaxRowLengths
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.AndMinMaxRowLengths");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_MaxLength
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.MaxLength");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_MinLength
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.MinLength");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_NumColumns
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.NumColumns");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_NumNullableColumns
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.NumNullableColumns");

	  /**
	   * Rows.NumColumns and Rows.NumberOfColumns are two different strings held by two constants.
	   * Pointing a caller at one instead of the other changes the string it hands to key.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_NumberOfColumns
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.NumberOfColumns");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_SubType
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.SubType");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_Table
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.Table");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_SelectTable 
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.SelectTable");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_TablesWithUnusedColumns
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.TablesWithUnusedColumns");

	  /**
	   * TablesWithUnusedColumns is both a key of its own and the parent path of the three keys
	   * that follow.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_TablesWithUnusedColumns_DropUnusedColumnsSQL
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.TablesWithUnusedColumns.DropUnusedColumnsSQL");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_TablesWithUnusedColumns_NumberOfUnusedColumns
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.TablesWithUnusedColumns.NumberOfUnusedColumns");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_TablesWithUnusedColumns_TableName
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.TablesWithUnusedColumns.TableName");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_ViewDatabaseInfo 
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.ViewDatabaseInfo");


	  /**
	   * DisablePaging and EnablePaging sit directly under InfoPages. Their paths name neither
	   * DatabaseTableInfo nor InstrumentationInfo.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DisablePaging = key("Web.InternalTools.InfoPages.DisablePaging");

	  public static final DisplayKey Web_InternalTools_InfoPages_EnablePaging = key("Web.InternalTools.InfoPages.EnablePaging");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo = key("Web.InternalTools.InfoPages.InstrumentationInfo");

	  /**
	   * InstrumentationInfo is declared just above as a key of its own, and it is the parent path
	   * of every InstrumentationInfo.* key down to TotalNumberOfTasks.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_AWRSnapshots = key("Web.InternalTools.InfoPages.InstrumentationInfo.AWRSnapshots");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_AppServerName = key("Web.InternalTools.InfoPages.InstrumentationInfo.AppServerName");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_AppServers = key("Web.InternalTools.InfoPages.InstrumentationInfo.AppServers");

	  /**
	   * Description also ends the InstrumentedJobTaskLV and InstrumentedJobThreadLV keys further
	   * down. Each is a separate string, so the three can be changed independently.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_Description = key("Web.InternalTools.InfoPages.InstrumentationInfo.Description");

	  /**
	   * This key shares its last segment with DatabaseTableInfo.Download, but the two strings
	   * differ in their page segment. Editing one constant leaves the other untouched.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_Download = key("Web.InternalTools.InfoPages.InstrumentationInfo.Download");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_DownloadAll = key("Web.InternalTools.InfoPages.InstrumentationInfo.DownloadAll");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_EndTime = key("Web.InternalTools.InfoPages.InstrumentationInfo.EndTime");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_ExecDuration = key("Web.InternalTools.InfoPages.InstrumentationInfo.ExecDuration");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_FailedOps = key("Web.InternalTools.InfoPages.InstrumentationInfo.FailedOps");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_ID = key("Web.InternalTools.InfoPages.InstrumentationInfo.ID");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_InstrumentedJavaTask = key("Web.InternalTools.InfoPages.InstrumentationInfo.InstrumentedJavaTask");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_InstrumentedJobAppServer = key("Web.InternalTools.InfoPages.InstrumentationInfo.InstrumentedJobAppServer");

	  /**
	   * InstrumentedJobAppServer and InstrumentedJobAppServerCard are two keys whose strings
	   * differ only by the Card suffix.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_InstrumentedJobAppServerCard = key("Web.InternalTools.InfoPages.InstrumentationInfo.InstrumentedJobAppServerCard");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_InstrumentedJob = key("Web.InternalTools.InfoPages.InstrumentationInfo.InstrumentedJob");

	  /**
	   * InstrumentedJob and InstrumentedJobCard are two keys whose strings differ only by the Card
	   * suffix.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_InstrumentedJobCard = key("Web.InternalTools.InfoPages.InstrumentationInfo.InstrumentedJobCard");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_InstrumentedJobID = key("Web.InternalTools.InfoPages.InstrumentationInfo.InstrumentedJobID");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_InstrumentedJobTask = key("Web.InternalTools.InfoPages.InstrumentationInfo.InstrumentedJobTask");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_InstrumentedJobThread = key("Web.InternalTools.InfoPages.InstrumentationInfo.InstrumentedJobThread");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_InstrumentedSQLTask = key("Web.InternalTools.InfoPages.InstrumentationInfo.InstrumentedSQLTask");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_OpsPerformed = key("Web.InternalTools.InfoPages.InstrumentationInfo.OpsPerformed");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_ProcessHistoryID = key("Web.InternalTools.InfoPages.InstrumentationInfo.ProcessHistoryID");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_StartTime = key("Web.InternalTools.InfoPages.InstrumentationInfo.StartTime");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_Subtype = key("Web.InternalTools.InfoPages.InstrumentationInfo.Subtype");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_TotalNumberOfTasks = key("Web.InternalTools.InfoPages.InstrumentationInfo.TotalNumberOfTasks");

	  /**
	   * From here the segment after InfoPages is InstrumentedJobTaskLV rather than
	   * InstrumentationInfo. Keys with the same last segment in the two groups, such as StartTime
	   * or Subtype, are distinct strings.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_AffectedRowCount = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.AffectedRowCount");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_AppServerID = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.AppServerID");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_Description = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.Description");

	  /**
	   * EndTime, StartTime and ExecDuration appear under InstrumentationInfo,
	   * InstrumentedJobTaskLV and, for EndTime, InstrumentedJobThreadLV. Each occurrence is a
	   * separate constant with its own path.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_EndTime = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.EndTime");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_ExecDuration = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.ExecDuration");

	  // InstrumentedJobTaskLV
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_ExecutionOrder = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.ExecutionOrder");

	  // InstrumentedJobTaskLV
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_FiftiethPercentile = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.FiftiethPercentile");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_ID = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.ID");

	  /**
	   * Mean and the three percentile keys around it are separate strings. Their names carry no
	   * numeric value, and nothing in this class computes one.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_Mean = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.Mean");

	  // InstrumentedJobTaskLV
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_NinetiethPercentile = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.NinetiethPercentile");

	  // InstrumentedJobTaskLV
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_NinetyNinthPercentile = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.NinetyNinthPercentile");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_Requests = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.Requests");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_RequestsPerSecond = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.RequestsPerSecond");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_SQLText = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.SQLText");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_StartTime = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.StartTime");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_StatementType = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.StatementType");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_Subtype = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.Subtype");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_TableName = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.TableName");

	  // InstrumentedJobTaskLV
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_TestName = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.TestName");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_Thread = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.Thread");

	  // InstrumentedJobThreadLV
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobThreadLV_AppServerID = key("Web.InternalTools.InfoPages.InstrumentedJobThreadLV.AppServerID");

	  /**
	   * Keys under InstrumentedJobThreadLV follow the same name-to-string rule as the rest of the
	   * class. AppServerID, Description and EndTime here differ from the InstrumentedJobTaskLV
	   * keys of the same leaf name only in the group segment.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobThreadLV_Description = key("Web.InternalTools.InfoPages.InstrumentedJobThreadLV.Description");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobThreadLV_EndTime = key("Web.InternalTools.InfoPages.InstrumentedJobThreadLV.EndTime");
	}
