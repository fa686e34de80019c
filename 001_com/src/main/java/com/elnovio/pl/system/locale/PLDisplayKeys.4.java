package com.elnovio.pl.system.locale;

/**
 * Every constant is a public static final field set by calling key with a dotted string. Each
 * field name is that string with dots turned into underscores, for example
 * "Web.InternalTools.InfoPages.DatabaseParameters.Download" becomes
 * Web_InternalTools_InfoPages_DatabaseParameters_Download. Keep that pattern for new keys so a
 * field can be found from its string and the string from its field. The class is abstract, so it
 * cannot be instantiated directly, and all access goes through the static fields.
 */
public abstract class PLDisplayKeys {
//
// Display keys for the data distribution info pages
//

  public static final DisplayKey Web_InternalTools_InfoPages_DataDistributionInfo
    = key("Web.InternalTools.InfoPages.DataDistributionInfo");
  /**
   * Children of the page title above use the segment "DataDistribution", not
   * "DataDistributionInfo", so they are not nested under the title key's string. Match this
   * prefix, not the title's, when adding keys to this group.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_Add
    = key("Web.InternalTools.InfoPages.DataDistribution.Add");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_AppSpecific
    = key("Web.InternalTools.InfoPages.DataDistribution.AppSpecific");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_StartTime
    = key("Web.InternalTools.InfoPages.DataDistribution.StartTime");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_EndTime
    = key("Web.InternalTools.InfoPages.DataDistribution.EndTime");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_SubmitJob
    = key("Web.InternalTools.InfoPages.DataDistribution.SubmitJob");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_TablesToAnalyze
    = key("Web.InternalTools.InfoPages.DataDistribution.TablesToAnalyze");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_MainTable
    = key("Web.InternalTools.InfoPages.DataDistribution.MainTable");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_StagingTable
    = key("Web.InternalTools.InfoPages.DataDistribution.StagingTable");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_TableChosen
    = key("Web.InternalTools.InfoPages.DataDistribution.TableChosen");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_Description
    = key("Web.InternalTools.InfoPages.DataDistribution.Description");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_AvailDists
    = key("Web.InternalTools.InfoPages.DataDistribution.AvailDists");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_NoMinMaxDates
    = key("Web.InternalTools.InfoPages.DataDistribution.NoMinMaxDates");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_NumberThreads
    = key("Web.InternalTools.InfoPages.DataDistribution.NumberThreads");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_NumberThreadsHelp
    = key("Web.InternalTools.InfoPages.DataDistribution.NumberThreadsHelp");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectBeanVersions
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectBeanVersions");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_Remove
    = key("Web.InternalTools.InfoPages.DataDistribution.Remove");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectAdHoc
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectAdHoc");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_NotAdHoc
    = key("Web.InternalTools.InfoPages.DataDistribution.NotAdHoc");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectAppSpecific
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectAppSpecific");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectArrays
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectArrays");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectAssignForKeys
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectAssignForKeys");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectAssignables
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectAssignables");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectBlobs
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectBlobs");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectClobs
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectClobs");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectMinAndMaxDates
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectMinAndMaxDates");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectBooleans
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectBooleans");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectForKeys
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectForKeys");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectNullableColumns
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectNullableColumns");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectRevisions
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectRevisions");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectStagingTables
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectStagingTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_NotTypeListTables
    = key("Web.InternalTools.InfoPages.DataDistribution.NotTypeListTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectTypeKeys
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectTypeKeys");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_CollectTypeLists
    = key("Web.InternalTools.InfoPages.DataDistribution.CollectTypeLists");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_SelectedTables
    = key("Web.InternalTools.InfoPages.DataDistribution.SelectedTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_RunningBatchProcess
    = key("Web.InternalTools.InfoPages.DataDistribution.RunningBatchProcess");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_BatchParams
    = key("Web.InternalTools.InfoPages.DataDistribution.BatchParams");
  /**
   * AllTables and NotAllTables also exist under DatabaseStorage with the same leaf names. The page
   * segment is what separates them, so take care not to reference the wrong group.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_AllTables
    = key("Web.InternalTools.InfoPages.DataDistribution.AllTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_NotAllTables
    = key("Web.InternalTools.InfoPages.DataDistribution.NotAllTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_AvailableTables
    = key("Web.InternalTools.InfoPages.DataDistribution.AvailableTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_AdHoc
    = key("Web.InternalTools.InfoPages.DataDistribution.AdHoc");
  /**
   * The leaf here is AdHocDataDistValidationError. It shares only its start with AdHoc above, so
   * the two are separate keys rather than parent and child.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_AdHocDataDistValidationError
    = key("Web.InternalTools.InfoPages.DataDistribution.AdHocDataDistValidationError");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_PLOnly
    = key("Web.InternalTools.InfoPages.DataDistribution.PLOnly");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_Download
    = key("Web.InternalTools.InfoPages.DataDistribution.Download");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_DownloadZip
    = key("Web.InternalTools.InfoPages.DataDistribution.DownloadZip");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_MinMaxDates
    = key("Web.InternalTools.InfoPages.DataDistribution.MinMaxDates");
  /**
   * DownloadCombinedZip and DownloadComparisonZip sit beside DownloadZip and Download as four
   * separate keys. Each leaf name must stay unique within the DataDistribution group, or two
   * constants would share one string.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_DownloadCombinedZip
    = key("Web.InternalTools.InfoPages.DataDistribution.DownloadCombinedZip");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_DownloadComparisonZip
    = key("Web.InternalTools.InfoPages.DataDistribution.DownloadComparisonZip");

//
// Display keys for the database info pages
//

  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo
    = key("Web.InternalTools.InfoPages.DatabaseInfo");
  /**
   * "Web.InternalTools.InfoPages.DatabaseInfo" is both a key of its own and the prefix of every
   * key below it. Renaming the title string does not move its children; each child string must be
   * changed on its own.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_DBActivityStatsErrorMsg
    = key("Web.InternalTools.InfoPages.DatabaseInfo.DBActivityStatsErrorMsg");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_FootNote
    = key("Web.InternalTools.InfoPages.DatabaseInfo.FootNote");
  /**
   * SummaryLists and EntityLists share several leaf names (Executions, Gets, Reads, ElapsedTimes,
   * CPUTimes) but are separate keys. The middle segment is the only thing telling them apart, in
   * both the string and the field name.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_SummaryLists_Executions
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.SummaryLists.Executions");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_SummaryLists_Gets
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.SummaryLists.Gets");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_SummaryLists_Reads
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.SummaryLists.Reads");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_SummaryLists_ElapsedTimes
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.SummaryLists.ElapsedTimes");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_SummaryLists_CPUTimes
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.SummaryLists.CPUTimes");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_SummaryLists_BeanQueries
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.SummaryLists.BeanQueries");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_SummaryLists_QueryGenQueries
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.SummaryLists.QueryGenQueries");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_SummaryLists_TKDFQueries
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.SummaryLists.TKDFQueries");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_SummaryLists_Total
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.SummaryLists.Total");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_SummaryLists_Statistic
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.SummaryLists.Statistic");
  /**
   * This list repeats SummaryLists leaf names, but its order differs. Find a constant by its full
   * name, never by its position in the list.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_EntityLists_CPUTimes
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.EntityLists.CPUTimes");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_EntityLists_Entity
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.EntityLists.Entity");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_EntityLists_ElapsedTimes
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.EntityLists.ElapsedTimes");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_EntityLists_Reads
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.EntityLists.Reads");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_EntityLists_Executions
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.EntityLists.Executions");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_ActivityStats_EntityLists_Gets
    = key("Web.InternalTools.InfoPages.DatabaseInfo.ActivityStats.EntityLists.Gets");
  /**
   * StatisticsTable and TotalsTable are sibling groups under DatabaseInfo. Their leaf names begin
   * with Num, and no shown leaf appears in both groups.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_StatisticsTable_Entity
    = key("Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.Entity");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_StatisticsTable_NumBeanLoads
    = key("Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.NumBeanLoads");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_StatisticsTable_NumBeansLoaded
    = key("Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.NumBeansLoaded");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_StatisticsTable_NumColumnQueries
    = key("Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.NumColumnQueries");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_StatisticsTable_NumDeletes
    = key("Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.NumDeletes");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_StatisticsTable_NumFKRelatedToLoads
    = key("Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.NumFKRelatedToLoads");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_StatisticsTable_NumIDQuerys
    = key("Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.NumIDQuerys");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_StatisticsTable_NumInserts
    = key("Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.NumInserts");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_StatisticsTable_NumJoinArrayLoads
    = key("Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.NumJoinArrayLoads");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_StatisticsTable_NumRowsQueries
    = key("Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.NumRowsQueries");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_StatisticsTable_NumUpdates
    = key("Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.NumUpdates");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_StatisticsTable_NumVirtualArrayIDLoads
    = key("Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.NumVirtualArrayIDLoads");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_StatisticsTable_NumVirtualArrayLoads
    = key("Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.NumVirtualArrayLoads");
  /**
   * These are grouped under TotalsTable, apart from the StatisticsTable keys above. A new total
   * belongs here with the same TotalsTable segment.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumReadRequests
    = key("Web.InternalTools.InfoPages.DatabaseInfo.TotalsTable.NumReadRequests");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumWriteRequests
    = key("Web.InternalTools.InfoPages.DatabaseInfo.TotalsTable.NumWriteRequests");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumDeadlocks
    = key("Web.InternalTools.InfoPages.DatabaseInfo.TotalsTable.NumDeadlocks");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumLockTimeouts
    = key("Web.InternalTools.InfoPages.DatabaseInfo.TotalsTable.NumLockTimeouts");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumReadRetries
    = key("Web.InternalTools.InfoPages.DatabaseInfo.TotalsTable.NumReadRetries");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumSuccessfulReadRetries
    = key("Web.InternalTools.InfoPages.DatabaseInfo.TotalsTable.NumSuccessfulReadRetries");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumReadSurrenders
    = key("Web.InternalTools.InfoPages.DatabaseInfo.TotalsTable.NumReadSurrenders");

//
// Display keys for the database parameter pages
//

  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseParameters
    = key("Web.InternalTools.InfoPages.DatabaseParameters");
  /**
   * Download appears as a leaf under DataDistribution, DatabaseParameters and DatabaseStorage.
   * Each one is a separate key and field told apart only by its page segment.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseParameters_Download
    = key("Web.InternalTools.InfoPages.DatabaseParameters.Download");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseParameters_ParametersNotAvailable
    = key("Web.InternalTools.InfoPages.DatabaseParameters.ParametersNotAvailable");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseParameters_Parameters
    = key("Web.InternalTools.InfoPages.DatabaseParameters.Parameters");

//
// Display keys for the database storage pages
//

  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage
    = key("Web.InternalTools.InfoPages.DatabaseStorage");
  /**
   * The storage keys start at the bare "DatabaseStorage" title key above. Every child extends that
   * prefix by one more segment.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_DataCompressionAllTables
    = key("Web.InternalTools.InfoPages.DatabaseStorage.DataCompressionAllTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_EstimateCompression
    = key("Web.InternalTools.InfoPages.DatabaseStorage.EstimateCompression");
  /**
   * This pair mirrors the DataDistribution AllTables and NotAllTables keys. These are distinct
   * strings, so editing one group leaves the other unchanged.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_NotAllTables
    = key("Web.InternalTools.InfoPages.DatabaseStorage.NotAllTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_AllTables
    = key("Web.InternalTools.InfoPages.DatabaseStorage.AllTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_PickerLabel
    = key("Web.InternalTools.InfoPages.DatabaseStorage.PickerLabel");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_SelectStorageSetToDisplay
    = key("Web.InternalTools.InfoPages.DatabaseStorage.SelectStorageSetToDisplay");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_CompressionIncludeWithReport
    = key("Web.InternalTools.InfoPages.DatabaseStorage.CompressionIncludeWithReport");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_Download
    = key("Web.InternalTools.InfoPages.DatabaseStorage.Download");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_AnalysisLevels
    = key("Web.InternalTools.InfoPages.DatabaseStorage.AnalysisLevels");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_CompressionLevels
    = key("Web.InternalTools.InfoPages.DatabaseStorage.CompressionLevels");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_CompressionSamplingPercentage
    = key("Web.InternalTools.InfoPages.DatabaseStorage.CompressionSamplingPercentage");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_CompressionRatio
    = key("Web.InternalTools.InfoPages.DatabaseStorage.CompressionRatio");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_Display
    = key("Web.InternalTools.InfoPages.DatabaseStorage.Display");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_EstimateCompressionRunAlone
    = key("Web.InternalTools.InfoPages.DatabaseStorage.EstimateCompressionRunAlone");
  /**
   * These two keys use the segment "DatabaseTableInfo", not "DatabaseStorage", even though they
   * sit in the storage block. Group them by their string, not by their position in the file.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo");
  /**
   * This key is nested one level deeper than its siblings, with DatabaseSchemaVerification between
   * the page segment and Download. The field name follows the same nesting.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_DatabaseSchemaVerification_Download
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.DatabaseSchemaVerification.Download");

}
