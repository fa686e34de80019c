package com.elnovio.pl.system.locale;

import java.util.HashMap;

/**
 * Display key constants; every key is created through {@link #key(String)} and registered
 * in the shared key map.
 */
public abstract class PLDisplayKeys {
  /**
   * This map is created in its own initializer, which Java runs in textual order before the
   * constant initializers below. If the declaration were moved beneath them, every key() call
   * would pass null instead of the map. Being static, it is one instance shared with any subclass
   * that declares keys.
   */
  private static HashMap _allKeys = new HashMap();

  /**
   * Each field name is its key string with the dots turned into underscores, for example
   * "Web.InternalTools.ViewLogs.MaxLines" becomes Web_InternalTools_ViewLogs_MaxLines; a new
   * constant should keep the two in step. Entries are listed in case-sensitive character order of
   * the key string, uppercase before lowercase and '.' before letters, so UpLink comes before
   * UpdateAllDates and Reload.WorkflowEngine before ReloadUI. Every constant is built exactly
   * once, during class initialization; if any single key() call throws, initialization of the
   * whole class fails and none of these constants can be used.
   */
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_StepName = key("Web.InternalTools.InfoPages.UpgradeInfo.StepName");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_StepNumber = key("Web.InternalTools.InfoPages.UpgradeInfo.StepNumber");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_StmtType = key("Web.InternalTools.InfoPages.UpgradeInfo.StmtType");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_StorageInfo = key("Web.InternalTools.InfoPages.UpgradeInfo.StorageInfo");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_TableName = key("Web.InternalTools.InfoPages.UpgradeInfo.TableName");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_TableRegistry = key("Web.InternalTools.InfoPages.UpgradeInfo.TableRegistry");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_TargetChunkSize = key("Web.InternalTools.InfoPages.UpgradeInfo.TargetChunkSize");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_TargetMajorVersion = key("Web.InternalTools.InfoPages.UpgradeInfo.TargetMajorVersion");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_TargetMinorVersion = key("Web.InternalTools.InfoPages.UpgradeInfo.TargetMinorVersion");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_TargetPlatformVersion = key("Web.InternalTools.InfoPages.UpgradeInfo.TargetPlatformVersion");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_UpdateStmt = key("Web.InternalTools.InfoPages.UpgradeInfo.UpdateStmt");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_UpgradeDatabaseStorageInfo = key("Web.InternalTools.InfoPages.UpgradeInfo.UpgradeDatabaseStorageInfo");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_UpgradeRowCounts = key("Web.InternalTools.InfoPages.UpgradeInfo.UpgradeRowCounts");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_UpgradeSteps = key("Web.InternalTools.InfoPages.UpgradeInfo.UpgradeSteps");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_VersionTrigger = key("Web.InternalTools.InfoPages.UpgradeInfo.VersionTrigger");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_VersionTriggerStatements = key("Web.InternalTools.InfoPages.UpgradeInfo.VersionTriggerStatements");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_VersionTriggers = key("Web.InternalTools.InfoPages.UpgradeInfo.VersionTriggers");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_VersionTriggersAndStatements = key("Web.InternalTools.InfoPages.UpgradeInfo.VersionTriggersAndStatements");
  public final static DisplayKey Web_InternalTools_InfoPages_Welcome = key("Web.InternalTools.InfoPages.Welcome");
  public final static DisplayKey Web_InternalTools_JProfiler = key("Web.InternalTools.JProfiler");
  public final static DisplayKey Web_InternalTools_JProfiler_dump = key("Web.InternalTools.JProfiler.dump");
  public final static DisplayKey Web_InternalTools_JProfiler_startcpu = key("Web.InternalTools.JProfiler.startcpu");
  public final static DisplayKey Web_InternalTools_JProfiler_startmemory = key("Web.InternalTools.JProfiler.startmemory");
  public final static DisplayKey Web_InternalTools_JProfiler_startthread = key("Web.InternalTools.JProfiler.startthread");
  public final static DisplayKey Web_InternalTools_JProfiler_stop = key("Web.InternalTools.JProfiler.stop");
  public final static DisplayKey Web_InternalTools_JProfiler_stopAndRestartCPUAndThread = key("Web.InternalTools.JProfiler.stopAndRestartCPUAndThread");
  public final static DisplayKey Web_InternalTools_Link = key("Web.InternalTools.Link");
  public final static DisplayKey Web_InternalTools_LocationsAccessed = key("Web.InternalTools.LocationsAccessed");
  public final static DisplayKey Web_InternalTools_LocationsAccessed_ID = key("Web.InternalTools.LocationsAccessed.ID");
  public final static DisplayKey Web_InternalTools_LocationsAccessed_Locations = key("Web.InternalTools.LocationsAccessed.Locations");
  public final static DisplayKey Web_InternalTools_LocationsAccessed_NumVisits = key("Web.InternalTools.LocationsAccessed.NumVisits");
  public final static DisplayKey Web_InternalTools_LocationsAccessed_Sections = key("Web.InternalTools.LocationsAccessed.Sections");
  public final static DisplayKey Web_InternalTools_LocationsAccessed_Type = key("Web.InternalTools.LocationsAccessed.Type");
  public final static DisplayKey Web_InternalTools_LogDisplay = key("Web.InternalTools.LogDisplay");
  public final static DisplayKey Web_InternalTools_MBean_Back = key("Web.InternalTools.MBean.Back");
  public final static DisplayKey Web_InternalTools_MBean_BeanName = key("Web.InternalTools.MBean.BeanName");
  public final static DisplayKey Web_InternalTools_MBean_MBean = key("Web.InternalTools.MBean.MBean");
  public final static DisplayKey Web_InternalTools_MBean_MBeans = key("Web.InternalTools.MBean.MBeans");
  public final static DisplayKey Web_InternalTools_MBean_PropertyName = key("Web.InternalTools.MBean.PropertyName");
  public final static DisplayKey Web_InternalTools_MBean_Value = key("Web.InternalTools.MBean.Value");
  public final static DisplayKey Web_InternalTools_ObjectGraph_From = key("Web.InternalTools.ObjectGraph.From");
  public final static DisplayKey Web_InternalTools_ObjectGraph_LinkName = key("Web.InternalTools.ObjectGraph.LinkName");
  public final static DisplayKey Web_InternalTools_ObjectGraph_Menu = key("Web.InternalTools.ObjectGraph.Menu");
  public final static DisplayKey Web_InternalTools_ObjectGraph_Name = key("Web.InternalTools.ObjectGraph.Name");
  public final static DisplayKey Web_InternalTools_ObjectGraph_Parent = key("Web.InternalTools.ObjectGraph.Parent");
  public final static DisplayKey Web_InternalTools_ObjectGraph_Refresh = key("Web.InternalTools.ObjectGraph.Refresh");
  public final static DisplayKey Web_InternalTools_ObjectGraph_Root = key("Web.InternalTools.ObjectGraph.Root");
  public final static DisplayKey Web_InternalTools_ObjectGraph_To = key("Web.InternalTools.ObjectGraph.To");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_AggregatedQueries = key("Web.InternalTools.Profiler.ViewType.AggregatedQueries");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_Chrono = key("Web.InternalTools.Profiler.ViewType.Chrono");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_Elapsed = key("Web.InternalTools.Profiler.ViewType.Elapsed");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_GroupFrames = key("Web.InternalTools.Profiler.ViewType.GroupFrames");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_GroupStacks = key("Web.InternalTools.Profiler.ViewType.GroupStacks");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_RuleExecution = key("Web.InternalTools.Profiler.ViewType.RuleExecution");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_SearchByQuery = key("Web.InternalTools.Profiler.ViewType.SearchByQuery");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_StackQuerySummary = key("Web.InternalTools.Profiler.ViewType.StackQuerySummary");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_StacksGrouped = key("Web.InternalTools.Profiler.ViewType.StacksGrouped");
  public final static DisplayKey Web_InternalTools_Reload = key("Web.InternalTools.Reload");
  public final static DisplayKey Web_InternalTools_Reload_ClearGosuTemplateCache = key("Web.InternalTools.Reload.ClearGosuTemplateCache");
  public final static DisplayKey Web_InternalTools_Reload_DisplayNames = key("Web.InternalTools.Reload.DisplayNames");
  public final static DisplayKey Web_InternalTools_Reload_GSTemplates = key("Web.InternalTools.Reload.GSTemplates");
  public final static DisplayKey Web_InternalTools_Reload_PCF = key("Web.InternalTools.Reload.PCF");
  public final static DisplayKey Web_InternalTools_Reload_WorkflowEngine = key("Web.InternalTools.Reload.WorkflowEngine");
  public final static DisplayKey Web_InternalTools_ReloadUI = key("Web.InternalTools.ReloadUI");
  public final static DisplayKey Web_InternalTools_ReloadUI_Message = key("Web.InternalTools.ReloadUI.Message");
  public final static DisplayKey Web_InternalTools_ReloadUI_Reload = key("Web.InternalTools.ReloadUI.Reload");
  public final static DisplayKey Web_InternalTools_SampleData = key("Web.InternalTools.SampleData");
  public final static DisplayKey Web_InternalTools_SampleData_ClickToCreate = key("Web.InternalTools.SampleData.ClickToCreate");
  public final static DisplayKey Web_InternalTools_SampleData_Created = key("Web.InternalTools.SampleData.Created");
  public final static DisplayKey Web_InternalTools_SampleDataParams = key("Web.InternalTools.SampleDataParams");
  public final static DisplayKey Web_InternalTools_SampleDataParams_GenData = key("Web.InternalTools.SampleDataParams.GenData");
  public final static DisplayKey Web_InternalTools_ServerToolsDisclaimer = key("Web.InternalTools.ServerToolsDisclaimer");
  public final static DisplayKey Web_InternalTools_SetLogLevel = key("Web.InternalTools.SetLogLevel");
  public final static DisplayKey Web_InternalTools_SetLogLevel_Categories = key("Web.InternalTools.SetLogLevel.Categories");
  public final static DisplayKey Web_InternalTools_SetLogLevel_LevelNotSelected = key("Web.InternalTools.SetLogLevel.LevelNotSelected");
  public final static DisplayKey Web_InternalTools_SetLogLevel_LevelText = key("Web.InternalTools.SetLogLevel.LevelText");
  public final static DisplayKey Web_InternalTools_SetLogLevel_Levels = key("Web.InternalTools.SetLogLevel.Levels");
  public final static DisplayKey Web_InternalTools_SetLogLevel_SetLevel = key("Web.InternalTools.SetLogLevel.SetLevel");
  public final static DisplayKey Web_InternalTools_SmokeTests = key("Web.InternalTools.SmokeTests");
  public final static DisplayKey Web_InternalTools_SmokeTests_Delay = key("Web.InternalTools.SmokeTests.Delay");
  public final static DisplayKey Web_InternalTools_SmokeTests_Loops = key("Web.InternalTools.SmokeTests.Loops");
  public final static DisplayKey Web_InternalTools_SmokeTests_Message = key("Web.InternalTools.SmokeTests.Message");
  public final static DisplayKey Web_InternalTools_SmokeTests_OfferToStop = key("Web.InternalTools.SmokeTests.OfferToStop");
  public final static DisplayKey Web_InternalTools_SmokeTests_Run = key("Web.InternalTools.SmokeTests.Run");
  public final static DisplayKey Web_InternalTools_SmokeTests_RunAll = key("Web.InternalTools.SmokeTests.RunAll");
  public final static DisplayKey Web_InternalTools_SmokeTests_RunChecked = key("Web.InternalTools.SmokeTests.RunChecked");
  public final static DisplayKey Web_InternalTools_SmokeTests_RunScratchScript = key("Web.InternalTools.SmokeTests.RunScratchScript");
  public final static DisplayKey Web_InternalTools_SmokeTests_ScratchPage = key("Web.InternalTools.SmokeTests.ScratchPage");
  public final static DisplayKey Web_InternalTools_SmokeTests_ScratchScript = key("Web.InternalTools.SmokeTests.ScratchScript");
  public final static DisplayKey Web_InternalTools_SmokeTests_Search = key("Web.InternalTools.SmokeTests.Search");
  public final static DisplayKey Web_InternalTools_SmokeTests_SearchString = key("Web.InternalTools.SmokeTests.SearchString");
  public final static DisplayKey Web_InternalTools_SmokeTests_TreeView = key("Web.InternalTools.SmokeTests.TreeView");
  public final static DisplayKey Web_InternalTools_UnsupportedToolsDisclaimer = key("Web.InternalTools.UnsupportedToolsDisclaimer");
  public final static DisplayKey Web_InternalTools_UpLink = key("Web.InternalTools.UpLink");
  public final static DisplayKey Web_InternalTools_UpdateAllDates = key("Web.InternalTools.UpdateAllDates");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_LastMessage = key("Web.InternalTools.UpdateAllDates.LastMessage");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_LastUpdate = key("Web.InternalTools.UpdateAllDates.LastUpdate");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_Messages = key("Web.InternalTools.UpdateAllDates.Messages");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_TransactionSize = key("Web.InternalTools.UpdateAllDates.TransactionSize");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_UpdateDates = key("Web.InternalTools.UpdateAllDates.UpdateDates");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_UpdateDays = key("Web.InternalTools.UpdateAllDates.UpdateDays");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_ZeroOffsetError = key("Web.InternalTools.UpdateAllDates.ZeroOffsetError");
  public final static DisplayKey Web_InternalTools_Verification = key("Web.InternalTools.Verification");
  public final static DisplayKey Web_InternalTools_Verification_Failed = key("Web.InternalTools.Verification.Failed");
  public final static DisplayKey Web_InternalTools_Verification_Message = key("Web.InternalTools.Verification.Message");
  public final static DisplayKey Web_InternalTools_Verification_Succeeded = key("Web.InternalTools.Verification.Succeeded");
  public final static DisplayKey Web_InternalTools_Verification_VerifyAll = key("Web.InternalTools.Verification.VerifyAll");
  public final static DisplayKey Web_InternalTools_ViewLogs = key("Web.InternalTools.ViewLogs");
  public final static DisplayKey Web_InternalTools_ViewLogs_LogFile = key("Web.InternalTools.ViewLogs.LogFile");
  public final static DisplayKey Web_InternalTools_ViewLogs_LogFilterRegex = key("Web.InternalTools.ViewLogs.LogFilterRegex");
  public final static DisplayKey Web_InternalTools_ViewLogs_MaxLines = key("Web.InternalTools.ViewLogs.MaxLines");
  public final static DisplayKey Web_InternalTools_ViewLogs_MaxLinesNotSpecifiedMsg = key("Web.InternalTools.ViewLogs.MaxLinesNotSpecifiedMsg");
  public final static DisplayKey Web_InternalTools_ViewLogs_MaxLinesTooBigMsg = key("Web.InternalTools.ViewLogs.MaxLinesTooBigMsg");
  public final static DisplayKey Web_InternalTools_ViewLogs_MaxLinesTooSmallMsg = key("Web.InternalTools.ViewLogs.MaxLinesTooSmallMsg");
  public final static DisplayKey Web_InternalTools_ViewLogs_ViewLogs = key("Web.InternalTools.ViewLogs.ViewLogs");
  public final static DisplayKey Web_InternalTools_WorkQueueInfo_StatisticsTitle = key("Web.InternalTools.WorkQueueInfo.StatisticsTitle");
  public final static DisplayKey Web_InternalTools_WorkQueueInfo_Title = key("Web.InternalTools.WorkQueueInfo.Title");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_Action = key("Web.InternalTools.WorkQueueLv.Action");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_AvailableCount = key("Web.InternalTools.WorkQueueLv.AvailableCount");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_CheckedOutCount = key("Web.InternalTools.WorkQueueLv.CheckedOutCount");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_DownloadHistory = key("Web.InternalTools.WorkQueueLv.DownloadHistory");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_FailedCount = key("Web.InternalTools.WorkQueueLv.FailedCount");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_Restart = key("Web.InternalTools.WorkQueueLv.Restart");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_RunWriter = key("Web.InternalTools.WorkQueueLv.RunWriter");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_Stop = key("Web.InternalTools.WorkQueueLv.Stop");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_Waken = key("Web.InternalTools.WorkQueueLv.Waken");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_WorkQueueName = key("Web.InternalTools.WorkQueueLv.WorkQueueName");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_WorkersRunningCount = key("Web.InternalTools.WorkQueueLv.WorkersRunningCount");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_WriterStatus = key("Web.InternalTools.WorkQueueLv.WriterStatus");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_WriterStatus_LastExecuted = key("Web.InternalTools.WorkQueueLv.WriterStatus.LastExecuted");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_WriterStatus_Message = key("Web.InternalTools.WorkQueueLv.WriterStatus.Message");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_WriterStatus_NeverExecuted = key("Web.InternalTools.WorkQueueLv.WriterStatus.NeverExecuted");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_WriterStatus_Started = key("Web.InternalTools.WorkQueueLv.WriterStatus.Started");
  public final static DisplayKey Web_LoadErrorRowsLV_LoadErrorRowsLV = key("Web.LoadErrorRowsLV.LoadErrorRowsLV");
  public final static DisplayKey Web_LoadErrorRowsLV_Luwid = key("Web.LoadErrorRowsLV.Luwid");
  public final static DisplayKey Web_LoadErrorRowsLV_RowNumber = key("Web.LoadErrorRowsLV.RowNumber");
  public final static DisplayKey Web_LoadErrorsInfo_Count = key("Web.LoadErrorsInfo.Count");
  public final static DisplayKey Web_LoadErrorsInfo_Errormessage = key("Web.LoadErrorsInfo.Errormessage");
  public final static DisplayKey Web_LoadErrorsInfo_Errortype = key("Web.LoadErrorsInfo.Errortype");
  public final static DisplayKey Web_LoadErrorsInfo_LUWID = key("Web.LoadErrorsInfo.LUWID");
  public final static DisplayKey Web_LoadErrorsInfo_LoadErrorsInfo = key("Web.LoadErrorsInfo.LoadErrorsInfo");
  public final static DisplayKey Web_LoadErrorsInfo_Query = key("Web.LoadErrorsInfo.Query");
  public final static DisplayKey Web_LoadErrorsInfo_Tablename = key("Web.LoadErrorsInfo.Tablename");
  public final static DisplayKey Web_Login_InvalidUsernamePassword = key("Web.Login.InvalidUsernamePassword");
  public final static DisplayKey Web_PrintValue = key("Web.PrintValue");
  public final static DisplayKey Web_QuickJump = key("Web.QuickJump");
  public final static DisplayKey Web_QuickJump_Run = key("Web.QuickJump.Run");
  public final static DisplayKey Web_TabBar_More = key("Web.TabBar.More");
  public final static DisplayKey Web_UserSearch_NotEnoughInfo = key("Web.UserSearch.NotEnoughInfo");

  /**
   * The class is abstract with a protected constructor, so it is never instantiated on its own; it
   * only serves as a base, and subclasses in any package can call key(). A subclass's static keys
   * are built after this class is initialized, because Java initializes a superclass before its
   * subclass, so _allKeys is already set when they call key().
   */
  protected PLDisplayKeys() {}

  /**
   * This returns the field itself, not a copy, so any change a caller makes is seen by every later
   * key() call and by every other caller. It is package-private, so only classes in this package
   * can reach it. The map is a raw HashMap, so the types of its entries are not checked at compile
   * time.
   */
  static HashMap getAllBaseKeys() { return _allKeys; }
  
  // Creates a display key registered in the shared key map.
  protected final static DisplayKey key(String keyData) {
    // The same map instance is handed to every key, and what the DisplayKey constructor does with
    // it is decided there. No check is made here on keyData, so a null, empty or already used
    // string is passed on unchanged.
    return new DisplayKey(_allKeys, keyData);
  }
}
