package com.elnovio.pl.system.locale;

/**
 * Holds only static DisplayKey constants, one per key string. Being abstract, it cannot be created
 * with new, so every use goes through the static fields. Java initializes these fields in textual
 * order the first time the class is used, calling key once per field. If any of those calls
 * throws, class initialization fails with ExceptionInInitializerError, and every later access to
 * any field here fails with NoClassDefFoundError. One failing key therefore makes all keys in this
 * class unusable.
 */
public abstract class PLDisplayKeys
{
  /**
   * Each field name is its key string with every dot replaced by an underscore, since a Java
   * identifier cannot hold a dot. For example, "Java.Web.Wizard.Continue" becomes
   * Java_Web_Wizard_Continue. None of the key strings here contains an underscore, so a field name
   * maps back to exactly one key string. A key with its own underscore would break that, because
   * "A.B_C" and "A_B.C" would both give A_B_C. The annotation silences the IDE's
   * unused-declaration inspection for this one field; javac ignores suppression names it does not
   * know. Every field below repeats the annotation because it covers only the declaration it sits
   * on.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_ConsistencyCheck_SameStagingTableSpecifiedTwice = key( "Java.Web.ConsistencyCheck.SameStagingTableSpecifiedTwice" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_ConsistencyCheck_SameTableSpecifiedTwice = key( "Java.Web.ConsistencyCheck.SameTableSpecifiedTwice" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_ConsistencyCheck_SameTypelistTableSpecifiedTwice = key( "Java.Web.ConsistencyCheck.SameTypelistTableSpecifiedTwice" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_ConsistencyCheck_StagingTableShouldExistInDataModel = key( "Java.Web.ConsistencyCheck.StagingTableShouldExistInDataModel" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_ConsistencyCheck_TableExistsButShouldBeATypelistTable = key( "Java.Web.ConsistencyCheck.TableExistsButShouldBeATypelistTable" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_ConsistencyCheck_TableExistsButShouldNotBeaTypelistTable = key( "Java.Web.ConsistencyCheck.TableExistsButShouldNotBeaTypelistTable" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_ConsistencyCheck_TableShouldExistInDataModel = key( "Java.Web.ConsistencyCheck.TableShouldExistInDataModel" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_ConsistencyCheck_TypeCode = key( "Java.Web.ConsistencyCheck.TypeCode" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_ConsistencyCheck_TypelistTableShouldExistInDataModel = key( "Java.Web.ConsistencyCheck.TypelistTableShouldExistInDataModel" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Image_Error_AltText = key( "Java.Web.Image.Error.AltText" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Image_Search_AltText = key( "Java.Web.Image.Search.AltText" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Image_SortPrimaryAscending_AltText = key( "Java.Web.Image.SortPrimaryAscending.AltText" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Image_SortPrimaryDescending_AltText = key( "Java.Web.Image.SortPrimaryDescending.AltText" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Image_SortSecondaryAscending_AltText = key( "Java.Web.Image.SortSecondaryAscending.AltText" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Image_SortSecondaryDescending_AltText = key( "Java.Web.Image.SortSecondaryDescending.AltText" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Image_TreeTableCollapse_AltText = key( "Java.Web.Image.TreeTableCollapse.AltText" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Image_TreeTableExpand_AltText = key( "Java.Web.Image.TreeTableExpand.AltText" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Image_WebButtonDropdown_AltText = key( "Java.Web.Image.WebButtonDropdown.AltText" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Validation_NoIssues = key( "Java.Web.Validation.NoIssues" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Value_ConfirmChange = key( "Java.Web.Value.ConfirmChange" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Wizard_Continue = key( "Java.Web.Wizard.Continue" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkItemFilter_AllActive = key( "Java.WorkItemFilter.AllActive" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkItemFilter_AllErrors = key( "Java.WorkItemFilter.AllErrors" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkItemFilter_AllFailures = key( "Java.WorkItemFilter.AllFailures" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkItemFilter_AllProblems = key( "Java.WorkItemFilter.AllProblems" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_AbstractActivity_NameLength = key( "Java.Workflow.AbstractActivity.NameLength" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_AbstractActivity_NoPattern = key( "Java.Workflow.AbstractActivity.NoPattern" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_AbstractActivity_Null = key( "Java.Workflow.AbstractActivity.Null" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Activity_AtLeastOne = key( "Java.Workflow.Activity.AtLeastOne" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Activity_DisplayName = key( "Java.Workflow.Activity.DisplayName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Activity_Duplicate = key( "Java.Workflow.Activity.Duplicate" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_AutoStep_AtLeastOne = key( "Java.Workflow.AutoStep.AtLeastOne" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_AutoStep_IfRequired = key( "Java.Workflow.AutoStep.IfRequired" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_AutoStep_Last = key( "Java.Workflow.AutoStep.Last" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Branch_Start_DisplayName = key( "Java.Workflow.Branch.Start.DisplayName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Context_DisplayName = key( "Java.Workflow.Context.DisplayName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Context_DuplicateSymbol = key( "Java.Workflow.Context.DuplicateSymbol" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Definition_NotFound = key( "Java.Workflow.Definition.NotFound" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Delete_ById_Error = key( "Java.Workflow.Delete.ById.Error" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Delete_Old_Error = key( "Java.Workflow.Delete.Old.Error" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Delete_Retired_Error = key( "Java.Workflow.Delete.Retired.Error" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_InvalidStateChangeRequested = key( "Java.Workflow.InvalidStateChangeRequested" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Log_Advance = key( "Java.Workflow.Log.Advance" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Log_Entered_Step = key( "Java.Workflow.Log.Entered.Step" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Log_Exception_Location = key( "Java.Workflow.Log.Exception.Location" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Log_Exception_Message = key( "Java.Workflow.Log.Exception.Message" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Log_Executed_Branch = key( "Java.Workflow.Log.Executed.Branch" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Log_Finished = key( "Java.Workflow.Log.Finished" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Log_Generated_Activity = key( "Java.Workflow.Log.Generated.Activity" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Log_Generated_Event = key( "Java.Workflow.Log.Generated.Event" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Log_Generated_Notification = key( "Java.Workflow.Log.Generated.Notification" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Log_OrphanRestarted = key( "Java.Workflow.Log.OrphanRestarted" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Log_Started = key( "Java.Workflow.Log.Started" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Manual_AtLeastOne = key( "Java.Workflow.Manual.AtLeastOne" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_MessageStep_DestinationId = key( "Java.Workflow.MessageStep.DestinationId" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_MessageStep_DestinationNotFound = key( "Java.Workflow.MessageStep.DestinationNotFound" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_MessageStep_EventName = key( "Java.Workflow.MessageStep.EventName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Notification_DisplayName = key( "Java.Workflow.Notification.DisplayName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Script_Enter_DisplayName = key( "Java.Workflow.Script.Enter.DisplayName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Script_Exit_DisplayName = key( "Java.Workflow.Script.Exit.DisplayName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Script_Finish_DisplayName = key( "Java.Workflow.Script.Finish.DisplayName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Script_Init_DisplayName = key( "Java.Workflow.Script.Init.DisplayName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Step_Definition_NotFound = key( "Java.Workflow.Step.Definition.NotFound" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Symbol_DisplayName = key( "Java.Workflow.Symbol.DisplayName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Symbol_Expression = key( "Java.Workflow.Symbol.Expression" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Symbol_ExpressionType = key( "Java.Workflow.Symbol.ExpressionType" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Symbol_InvalidType = key( "Java.Workflow.Symbol.InvalidType" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Symbol_Name = key( "Java.Workflow.Symbol.Name" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Symbol_Value = key( "Java.Workflow.Symbol.Value" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Trigger_Invalid = key( "Java.Workflow.Trigger.Invalid" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Trigger_Unavaliable = key( "Java.Workflow.Trigger.Unavaliable" );
  /**
   * "Java.WorkflowAssert" comes after every "Java.Workflow." key because the dot sorts before any
   * letter. The same rule puts each "Java.WorkflowStep" key after all "Java.Workflow.Step" keys.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowAssert_EmptyCondition = key( "Java.WorkflowAssert.EmptyCondition" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowEvent_BlankEventName = key( "Java.WorkflowEvent.BlankEventName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowEvent_EntityNotEntity = key( "Java.WorkflowEvent.EntityNotEntity" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowEvent_EntityNotFound = key( "Java.WorkflowEvent.EntityNotFound" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowEvent_EventNameSize = key( "Java.WorkflowEvent.EventNameSize" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowEvent_EventNotFound = key( "Java.WorkflowEvent.EventNotFound" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowEvent_NoEventsOnEntity = key( "Java.WorkflowEvent.NoEventsOnEntity" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowProcess_Locale_Expression = key( "Java.WorkflowProcess.Locale.Expression" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowProcess_Locale_Type = key( "Java.WorkflowProcess.Locale.Type" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowProcess_NoOutcome = key( "Java.WorkflowProcess.NoOutcome" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowProcess_SubType_Abstract = key( "Java.WorkflowProcess.SubType.Abstract" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowProcess_SubType_Error = key( "Java.WorkflowProcess.SubType.Error" );
  /**
   * The field name and the key string share this spelling letter for letter. The same holds for
   * the other keys in this group. Changing one without the other breaks the name-to-key mirror
   * that the other fields keep.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowScript_Exppression_Boolean = key( "Java.WorkflowScript.Exppression.Boolean" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowScript_Exppression_Comments = key( "Java.WorkflowScript.Exppression.Comments" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowScript_Exppression_ElementName_AssertCondition = key( "Java.WorkflowScript.Exppression.ElementName.AssertCondition" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowScript_Exppression_ElementName_GoIfCondition = key( "Java.WorkflowScript.Exppression.ElementName.GoIfCondition" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowScript_Exppression_ElementName_TriggerAvailable = key( "Java.WorkflowScript.Exppression.ElementName.TriggerAvailable" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowScript_Exppression_ElementName_TriggerPermission = key( "Java.WorkflowScript.Exppression.ElementName.TriggerPermission" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowScript_Exppression_Gosu = key( "Java.WorkflowScript.Exppression.Gosu" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowScript_Gosu = key( "Java.WorkflowScript.Gosu" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowStep_BlankID = key( "Java.WorkflowStep.BlankID" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowStep_Branch_Next = key( "Java.WorkflowStep.Branch.Next" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowStep_DuplicateBranch = key( "Java.WorkflowStep.DuplicateBranch" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowStep_DuplicateEvent = key( "Java.WorkflowStep.DuplicateEvent" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowStep_DuplicateLocale = key( "Java.WorkflowStep.DuplicateLocale" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowStep_Localization = key( "Java.WorkflowStep.Localization" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowStep_MaxIDLength = key( "Java.WorkflowStep.MaxIDLength" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowTimeout_Absolute_Gosu = key( "Java.WorkflowTimeout.Absolute.Gosu" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowTimeout_Absolute_Type = key( "Java.WorkflowTimeout.Absolute.Type" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowTimeout_Both = key( "Java.WorkflowTimeout.Both" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowTimeout_Delta_Gosu = key( "Java.WorkflowTimeout.Delta.Gosu" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowTimeout_Neitier = key( "Java.WorkflowTimeout.Neitier" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowTriggerAvailable_Empty = key( "Java.WorkflowTriggerAvailable.Empty" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowValidationException_ActivityApproval = key( "Java.WorkflowValidationException.ActivityApproval" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowValidationException_ActivityDecline = key( "Java.WorkflowValidationException.ActivityDecline" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowValidationException_ActivityRequestChanges = key( "Java.WorkflowValidationException.ActivityRequestChanges" );
  /**
   * "Java.Workflows" sorts after "Java.WorkflowValidationException" because lowercase s comes
   * after uppercase V.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflows_Error = key( "Java.Workflows.Error" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflows_Started = key( "Java.Workflows.Started" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflows_Waiting = key( "Java.Workflows.Waiting" );
  /**
   * Digits may appear inside a key segment, and the field name keeps them in place.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflows_Waiting5Days = key( "Java.Workflows.Waiting5Days" );
  /**
   * "Javascript" follows every "Java." key because lowercase s sorts after the dot.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Javascript_Calendar_Date = key( "Javascript.Calendar.Date" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Javascript_Calendar_Time = key( "Javascript.Calendar.Time" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Javascript_Calendar_Today = key( "Javascript.Calendar.Today" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Javascript_Calendar_ValidDateCharacters = key( "Javascript.Calendar.ValidDateCharacters" );
  /**
   * This is the only key with a single segment and no dots. Its field name is therefore the key
   * string unchanged.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey LITERAL = key( "LITERAL" );
  /**
   * The "Validator" keys sort after "LITERAL" because uppercase V comes after uppercase L. Within
   * this group, the order follows the second segment in the same character order.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_Account = key( "Validator.Account" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_AddressLine = key( "Validator.AddressLine" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_ClaimNumber = key( "Validator.ClaimNumber" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_CoName = key( "Validator.CoName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_CreditCardNumber = key( "Validator.CreditCardNumber" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_DaysWorkedWeek = key( "Validator.DaysWorkedWeek" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_DunAndBradstreetNumber = key( "Validator.DunAndBradstreetNumber" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_Email = key( "Validator.Email" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_EmploymentClassification = key( "Validator.EmploymentClassification" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_ExchangeRate = key( "Validator.ExchangeRate" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_Exmod = key( "Validator.Exmod" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_FEIN = key( "Validator.FEIN" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_FirstName = key( "Validator.FirstName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_HoursWorkedDay = key( "Validator.HoursWorkedDay" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_LastName = key( "Validator.LastName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_LoadFactor = key( "Validator.LoadFactor" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_Money = key( "Validator.Money" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_NonNegativeMoney = key( "Validator.NonNegativeMoney" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_Phone = key( "Validator.Phone" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_PolicyNumber = key( "Validator.PolicyNumber" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_PositiveInteger = key( "Validator.PositiveInteger" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_PositiveMoney = key( "Validator.PositiveMoney" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_PostalCode = key( "Validator.PostalCode" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_ProrationFactor = key( "Validator.ProrationFactor" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_Rate = key( "Validator.Rate" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_RatingLineBasisAmount = key( "Validator.RatingLineBasisAmount" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_Risk = key( "Validator.Risk" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_SSN = key( "Validator.SSN" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_Speed = key( "Validator.Speed" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_VIN = key( "Validator.VIN" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Validator_Year = key( "Validator.Year" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Velocity_DatePicker_Help = key( "Velocity.DatePicker.Help" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Velocity_Print_RootStart_LoggedInUser = key( "Velocity.Print.RootStart.LoggedInUser" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Velocity_Print_RootStart_Page = key( "Velocity.Print.RootStart.Page" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Address_AutoFill_AddressField_InvalidFormat = key( "Web.Address.AutoFill.AddressField.InvalidFormat" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Address_AutoFill_AddressField_Warning = key( "Web.Address.AutoFill.AddressField.Warning" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Address_AutoFill_CityState_NotEnoughInfo = key( "Web.Address.AutoFill.CityState.NotEnoughInfo" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Address_AutoFill_CityState_Warning = key( "Web.Address.AutoFill.CityState.Warning" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Address_AutoFill_County_Warning = key( "Web.Address.AutoFill.County.Warning" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Address_AutoFill_PostalCode_NotEnoughInfo = key( "Web.Address.AutoFill.PostalCode.NotEnoughInfo" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Address_AutoFill_PostalCode_Warning = key( "Web.Address.AutoFill.PostalCode.Warning" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Admin_RoleDetail_Error_DuplicatePermissions = key( "Web.Admin.RoleDetail.Error.DuplicatePermissions" );
  /**
   * This key is also the leading part of the longer "Web.Dictionary." keys. Shorter keys come
   * first because a string sorts before any longer string that begins with it. Both this field and
   * the longer ones exist as separate constants.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary = key( "Web.Dictionary" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Details_Attributes = key( "Web.Dictionary.Details.Attributes" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Details_Description = key( "Web.Dictionary.Details.Description" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Details_Supertype = key( "Web.Dictionary.Details.Supertype" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Details_TableName = key( "Web.Dictionary.Details.TableName" );
  /**
   * The field name keeps every segment of the key, so keys that share a long prefix differ only in
   * their last part. Here, the entries from Assignable through ViewEntity all share
   * "Web.Dictionary.Entities.Attributes".
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Entities_Attributes_Assignable = key( "Web.Dictionary.Entities.Attributes.Assignable" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Entities_Attributes_Extendable = key( "Web.Dictionary.Entities.Attributes.Extendable" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Entities_Attributes_Extension = key( "Web.Dictionary.Entities.Attributes.Extension" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Entities_Attributes_Keyable = key( "Web.Dictionary.Entities.Attributes.Keyable" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Entities_Attributes_NonPersistent = key( "Web.Dictionary.Entities.Attributes.NonPersistent" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Entities_Attributes_Purgeable = key( "Web.Dictionary.Entities.Attributes.Purgeable" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Entities_Attributes_Retireable = key( "Web.Dictionary.Entities.Attributes.Retireable" );
  /**
   * "RevisionDependent" sorts before "Validatable", and "Retireable" before "RevisionDependent",
   * because each pair is compared character by character from the left, and the first difference
   * decides.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Entities_Attributes_RevisionDependent = key( "Web.Dictionary.Entities.Attributes.RevisionDependent" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Entities_Attributes_Validatable = key( "Web.Dictionary.Entities.Attributes.Validatable" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Entities_Attributes_ViewEntity = key( "Web.Dictionary.Entities.Attributes.ViewEntity" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Entities_Name = key( "Web.Dictionary.Entities.Name" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_EntityDetail = key( "Web.Dictionary.EntityDetail" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_EntityDictionary = key( "Web.Dictionary.EntityDictionary" );
  /**
   * The last field sorts after the "Web.Dictionary.Entities" keys because uppercase F comes after
   * uppercase E. A new key that sorts past this point goes after this field, just before the
   * closing brace.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Filters_AllProps = key( "Web.Dictionary.Filters.AllProps" );
}
