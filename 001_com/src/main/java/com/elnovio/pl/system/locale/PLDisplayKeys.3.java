package com.elnovio.pl.system.locale;

/**
 * Holds one constant per display key and only static fields, so nothing here needs an instance.
 * Each field name is its key path with every dot turned into an underscore, for example
 * "Web.InternalTools.InfoPages.DBInfo" becomes Web_InternalTools_InfoPages_DBInfo. Keep the two in
 * step when adding or renaming a key, because callers find a key by field name while the string is
 * what gets passed to key().
 */
abstract public class PLDisplayKeys {

  // Web.InternalTools.DBConsistCheckRun.* display keys
  public static final DisplayKey Web_InternalTools_DBConsistCheckRun_SelectedTableGroups = key("Web.InternalTools.DBConsistCheckRun.SelectedTableGroups");
  public static final DisplayKey Web_InternalTools_DBConsistCheckRun_SelectedTables = key("Web.InternalTools.DBConsistCheckRun.SelectedTables");
  public static final DisplayKey Web_InternalTools_DBConsistCheckRun_SpecifyTablegroups = key("Web.InternalTools.DBConsistCheckRun.SpecifyTablegroups");
  public static final DisplayKey Web_InternalTools_DBConsistCheckRun_SpecifyTables = key("Web.InternalTools.DBConsistCheckRun.SpecifyTables");
  public static final DisplayKey Web_InternalTools_DBConsistCheckRun_SubmitRun = key("Web.InternalTools.DBConsistCheckRun.SubmitRun");
  public static final DisplayKey Web_InternalTools_DBConsistCheckRun_TableName = key("Web.InternalTools.DBConsistCheckRun.TableName");
  public static final DisplayKey Web_InternalTools_DBConsistCheckRun_ThreadName = key("Web.InternalTools.DBConsistCheckRun.ThreadName");
  public static final DisplayKey Web_InternalTools_DBConsistCheckRun_TotalChecks = key("Web.InternalTools.DBConsistCheckRun.TotalChecks");
  public static final DisplayKey Web_InternalTools_DBConsistCheckRun_UpToRuns = key("Web.InternalTools.DBConsistCheckRun.UpToRuns");
  public static final DisplayKey Web_InternalTools_DBConsistCheckRun_Version = key("Web.InternalTools.DBConsistCheckRun.Version");

  // Web.InternalTools.DBConsistencyCheckBatchProcess.* display keys
  public static final DisplayKey Web_InternalTools_DBConsistencyCheckBatchProcess_BadFirstArg = key("Web.InternalTools.DBConsistencyCheckBatchProcess.BadFirstArg");
  public static final DisplayKey Web_InternalTools_DBConsistencyCheckBatchProcess_BadSecondArg = key("Web.InternalTools.DBConsistencyCheckBatchProcess.BadSecondArg");
  public static final DisplayKey Web_InternalTools_DBConsistencyCheckBatchProcess_WrongNumArgs = key("Web.InternalTools.DBConsistencyCheckBatchProcess.WrongNumArgs");

  /**
   * These three keys sit directly under Web.InternalTools, outside any subgroup, and follow the
   * same naming rule.
   */
  public static final DisplayKey Web_InternalTools_DatabaseStorage = key("Web.InternalTools.DatabaseStorage");
  public static final DisplayKey Web_InternalTools_Description = key("Web.InternalTools.Description");
  public static final DisplayKey Web_InternalTools_Dictionary = key("Web.InternalTools.Dictionary");

  // Web.InternalTools.InfoPages.* display keys
  public static final DisplayKey Web_InternalTools_InfoPages_Archive = key("Web.InternalTools.InfoPages.Archive");
  /**
   * "ArchivingInfo" is a key of its own and also the parent path of the keys below it. Removing
   * this constant does not remove those keys, and removing them does not remove this one.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_ArchiveInfo = key("Web.InternalTools.InfoPages.ArchiveInfo");
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo = key("Web.InternalTools.InfoPages.ArchivingInfo");
  /**
   * The lower-case "validate" appears in both the string and the field name, unlike its siblings.
   * Any change of case has to be made in both places so the naming rule still holds.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo_validateDomainGraphTablesShouldReferOnlyToAdminAndDomainTables = key("Web.InternalTools.InfoPages.ArchivingInfo.validateDomainGraphTablesShouldReferOnlyToAdminAndDomainTables");
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo_ValidateNoEntityOutsideOfDomainGraphShouldPointToDomainGraph = key("Web.InternalTools.InfoPages.ArchivingInfo.ValidateNoEntityOutsideOfDomainGraphShouldPointToDomainGraph");
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo_ValidateNullLinksCannotMakeNodeUnreachable = key("Web.InternalTools.InfoPages.ArchivingInfo.ValidateNullLinksCannotMakeNodeUnreachable");
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo_Graphs = key("Web.InternalTools.InfoPages.ArchivingInfo.Graphs");
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo_GraphLegend = key("Web.InternalTools.InfoPages.ArchivingInfo.GraphLegend");
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo_DomainGraphInPdfFormat = key("Web.InternalTools.InfoPages.ArchivingInfo.DomainGraphInPdfFormat");
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo_AdminGraphInDotFormat = key("Web.InternalTools.InfoPages.ArchivingInfo.AdminGraphInDotFormat");
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo_DomainGraphInDotFormat = key("Web.InternalTools.InfoPages.ArchivingInfo.DomainGraphInDotFormat");
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo_DomainGraphPdfNotGenerated = key("Web.InternalTools.InfoPages.ArchivingInfo.DomainGraphPdfNotGenerated");
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo_DotFormatInstructions = key("Web.InternalTools.InfoPages.ArchivingInfo.DotFormatInstructions");
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo_Warnings = key("Web.InternalTools.InfoPages.ArchivingInfo.Warnings");
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo_WarningsNone = key("Web.InternalTools.InfoPages.ArchivingInfo.WarningsNone");
  /**
   * "CacheInfo" is both a key and the parent path of the long run of keys that follows, the same
   * pattern as ArchivingInfo.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo = key("Web.InternalTools.InfoPages.CacheInfo");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_AgeDistribution = key("Web.InternalTools.InfoPages.CacheInfo.AgeDistribution");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_AgeDistributionByTime = key("Web.InternalTools.InfoPages.CacheInfo.AgeDistributionByTime");
  /**
   * The trailing "0" is part of the key string and of the field name alike, so it has to stay in
   * both.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_AgeDistributionTime0 = key("Web.InternalTools.InfoPages.CacheInfo.AgeDistributionTime0");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_AgeDistributionTitle = key("Web.InternalTools.InfoPages.CacheInfo.AgeDistributionTitle");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_AreYouSureYouWantToClearTheCache = key("Web.InternalTools.InfoPages.CacheInfo.AreYouSureYouWantToClearTheCache");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_ArrayTotals = key("Web.InternalTools.InfoPages.CacheInfo.ArrayTotals");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_AutoRefresh = key("Web.InternalTools.InfoPages.CacheInfo.AutoRefresh");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_CacheFullInfo = key("Web.InternalTools.InfoPages.CacheInfo.CacheFullInfo");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_CacheSize = key("Web.InternalTools.InfoPages.CacheInfo.CacheSize");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_CsvOutputTitle = key("Web.InternalTools.InfoPages.CacheInfo.CsvOutputTitle");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_CumulativeHitPercentage = key("Web.InternalTools.InfoPages.CacheInfo.CumulativeHitPercentage");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_CumulativeNumHits = key("Web.InternalTools.InfoPages.CacheInfo.CumulativeNumHits");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_CumulativeMissPercentage = key("Web.InternalTools.InfoPages.CacheInfo.CumulativeMissPercentage");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_CumulativeNumMisses = key("Web.InternalTools.InfoPages.CacheInfo.CumulativeNumMisses");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Details = key("Web.InternalTools.InfoPages.CacheInfo.Details");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_EvictInformation = key("Web.InternalTools.InfoPages.CacheInfo.EvictInformation");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_EvictTimeDistributionDueToReap = key("Web.InternalTools.InfoPages.CacheInfo.EvictTimeDistributionDueToReap");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_EvictTimeDistributionWhenCacheFull = key("Web.InternalTools.InfoPages.CacheInfo.EvictTimeDistributionWhenCacheFull");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_HistoricalPerformance = key("Web.InternalTools.InfoPages.CacheInfo.HistoricalPerformance");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_HitsAndMisses = key("Web.InternalTools.InfoPages.CacheInfo.HitsAndMisses");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_InCache = key("Web.InternalTools.InfoPages.CacheInfo.InCache");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_LastWeekDays = key("Web.InternalTools.InfoPages.CacheInfo.LastWeekDays");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_MaxCacheSpace = key("Web.InternalTools.InfoPages.CacheInfo.MaxCacheSpace");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_MedianAge = key("Web.InternalTools.InfoPages.CacheInfo.MedianAge");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_MissInformation = key("Web.InternalTools.InfoPages.CacheInfo.MissInformation");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Now = key("Web.InternalTools.InfoPages.CacheInfo.Now");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_NumEvictsDueToCacheFull = key("Web.InternalTools.InfoPages.CacheInfo.NumEvictsDueToCacheFull");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_NumEvictsDueToReaping = key("Web.InternalTools.InfoPages.CacheInfo.NumEvictsDueToReaping");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_PageLoadedAt = key("Web.InternalTools.InfoPages.CacheInfo.PageLoadedAt");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_ReturnToGlobalView = key("Web.InternalTools.InfoPages.CacheInfo.ReturnToGlobalView");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Size = key("Web.InternalTools.InfoPages.CacheInfo.Size");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_SpaceRetained = key("Web.InternalTools.InfoPages.CacheInfo.SpaceRetained");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Summary = key("Web.InternalTools.InfoPages.CacheInfo.Summary");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_TimeOfDay = key("Web.InternalTools.InfoPages.CacheInfo.TimeOfDay");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Timestamp = key("Web.InternalTools.InfoPages.CacheInfo.Timestamp");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_TodayRollup = key("Web.InternalTools.InfoPages.CacheInfo.TodayRollup");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_TotalInCache = key("Web.InternalTools.InfoPages.CacheInfo.TotalInCache");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Totals = key("Web.InternalTools.InfoPages.CacheInfo.Totals");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_TotalMisses = key("Web.InternalTools.InfoPages.CacheInfo.TotalMisses");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Trace = key("Web.InternalTools.InfoPages.CacheInfo.Trace");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_UserCaches = key("Web.InternalTools.InfoPages.CacheInfo.UserCaches");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_UserGroupCache = key("Web.InternalTools.InfoPages.CacheInfo.UserGroupCache");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_UserVisibleQueueCache = key("Web.InternalTools.InfoPages.CacheInfo.UserVisibleQueueCache");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_WhatIsInTheCache = key("Web.InternalTools.InfoPages.CacheInfo.WhatIsInTheCache");
  /**
   * Wrapping the initializer across two lines does not change the rule that the field name mirrors
   * the string.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_WhatIsInTheCacheTitle =
      key("Web.InternalTools.InfoPages.CacheInfo.WhatIsInTheCacheTitle");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Yesterday = key("Web.InternalTools.InfoPages.CacheInfo.Yesterday");
  /**
   * From here the CacheInfo keys are no longer in alphabetical order. Each initializer reads only
   * its own string literal and no field refers to another, so a new key can go anywhere in the
   * group without changing any value.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_NumAsPartAndPercentage = key("Web.InternalTools.InfoPages.CacheInfo.NumAsPartAndPercentage");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Evictions = key("Web.InternalTools.InfoPages.CacheInfo.Evictions");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_NumInsertsWhenCacheIsFull = key("Web.InternalTools.InfoPages.CacheInfo.NumInsertsWhenCacheIsFull");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Time = key("Web.InternalTools.InfoPages.CacheInfo.Time");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Count = key("Web.InternalTools.InfoPages.CacheInfo.Count");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Frequency = key("Web.InternalTools.InfoPages.CacheInfo.Frequency");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_HitPercentage = key("Web.InternalTools.InfoPages.CacheInfo.HitPercentage");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Hits = key("Web.InternalTools.InfoPages.CacheInfo.Hits");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_MissPercentage = key("Web.InternalTools.InfoPages.CacheInfo.MissPercentage");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Misses = key("Web.InternalTools.InfoPages.CacheInfo.Misses");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_NumHits = key("Web.InternalTools.InfoPages.CacheInfo.NumHits");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_NumMisses = key("Web.InternalTools.InfoPages.CacheInfo.NumMisses");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_NumTimesNoneToEvictWhenFull = key("Web.InternalTools.InfoPages.CacheInfo.NumTimesNoneToEvictWhenFull");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_TotalEvictions = key("Web.InternalTools.InfoPages.CacheInfo.TotalEvictions");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_StaleTime = key("Web.InternalTools.InfoPages.CacheInfo.StaleTime");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_NumMissesBecauseEvictedDueToReap = key("Web.InternalTools.InfoPages.CacheInfo.NumMissesBecauseEvictedDueToReap");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_NumMissesBecauseEvictedWhenCacheFull = key("Web.InternalTools.InfoPages.CacheInfo.NumMissesBecauseEvictedWhenCacheFull");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_NumEvictsWithinActiveTime = key("Web.InternalTools.InfoPages.CacheInfo.NumEvictsWithinActiveTime");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_UserCacheRowLabel = key("Web.InternalTools.InfoPages.CacheInfo.UserCacheRowLabel");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Age = key("Web.InternalTools.InfoPages.CacheInfo.Age");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Entities = key("Web.InternalTools.InfoPages.CacheInfo.Entities");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Entity = key("Web.InternalTools.InfoPages.CacheInfo.Entity");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Percentage = key("Web.InternalTools.InfoPages.CacheInfo.Percentage");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Requests = key("Web.InternalTools.InfoPages.CacheInfo.Requests");
  /**
   * This is a separate key directly under InfoPages, not a child of CacheInfo, because there is no
   * dot between "CacheInfo" and "Detail".
   */
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfoDetail = key("Web.InternalTools.InfoPages.CacheInfoDetail");
  /**
   * No constant exists for a bare "DBCatalogStatistics" key, only for paths beneath it. This
   * differs from ArchivingInfo and CacheInfo, which have both.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DBCatalogStatistics_AllDensitiesStepCatalogStatistics =
      key("Web.InternalTools.InfoPages.DBCatalogStatistics.AllDensitiesStepCatalogStatistics");
  public static final DisplayKey Web_InternalTools_InfoPages_DBCatalogStatistics_HistogramName = key("Web.InternalTools.InfoPages.DBCatalogStatistics.HistogramName");
  public static final DisplayKey Web_InternalTools_InfoPages_DBCatalogStatistics_HistogramStepCatalogStatistics =
      key("Web.InternalTools.InfoPages.DBCatalogStatistics.HistogramStepCatalogStatistics");
  public static final DisplayKey Web_InternalTools_InfoPages_DBCatalogStatistics_IndexStepCatalogStatistics = key("Web.InternalTools.InfoPages.DBCatalogStatistics.IndexStepCatalogStatistics");
  public static final DisplayKey Web_InternalTools_InfoPages_DBCatalogStatistics_OutOfDateHistogramsOnStagingTables =
      key("Web.InternalTools.InfoPages.DBCatalogStatistics.OutOfDateHistogramsOnStagingTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DBCatalogStatistics_OutOfDateHistogramsOnTypelistTables =
      key("Web.InternalTools.InfoPages.DBCatalogStatistics.OutOfDateHistogramsOnTypelistTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DBCatalogStatistics_OutOfDateIndexesOnStagingTables =
      key("Web.InternalTools.InfoPages.DBCatalogStatistics.OutOfDateIndexesOnStagingTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DBCatalogStatistics_OutOfDateIndexesOnTypelistTables =
      key("Web.InternalTools.InfoPages.DBCatalogStatistics.OutOfDateIndexesOnTypelistTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DBCatalogStatistics_TableNameAndCount = key("Web.InternalTools.InfoPages.DBCatalogStatistics.TableNameAndCount");
  public static final DisplayKey Web_InternalTools_InfoPages_DBCatalogStatistics_ViewStatistics = key("Web.InternalTools.InfoPages.DBCatalogStatistics.ViewStatistics");
  public static final DisplayKey Web_InternalTools_InfoPages_DBInfo = key("Web.InternalTools.InfoPages.DBInfo");
  public static final DisplayKey Web_InternalTools_InfoPages_DBParameters = key("Web.InternalTools.InfoPages.DBParameters");
  public static final DisplayKey Web_InternalTools_InfoPages_DBTableInfo = key("Web.InternalTools.InfoPages.DBTableInfo");
  public static final DisplayKey Web_InternalTools_InfoPages_DDInfo = key("Web.InternalTools.InfoPages.DDInfo");
  /**
   * "DMVInfo" has only a Title child here, while DBInfo, DBParameters, DBTableInfo and DDInfo are
   * bare keys. Use the full path with ".Title" when referring to it.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DMVInfo_Title = key("Web.InternalTools.InfoPages.DMVInfo.Title");
}
