package com.elnovio.pl.system.locale;

import java.util.HashMap;

/**
 * Holds the platform's display keys as static constants, each built by key() from a dotted key
 * string. Java runs static initializers top to bottom, so every constant must be declared below
 * _allKeys. A constant placed above it would call key() before the map is assigned. The JVM runs
 * this initialization once per class loader and finishes it before any other thread can read a
 * constant. The class is abstract, so it cannot be instantiated directly; everything in it is used
 * through the static fields.
 */
public abstract class PLDisplayKeys
{
  // registry of every key created through key(); must be initialized before any key is created
  private static HashMap _allKeys = new HashMap<>();

  //================================================================================================================
  // buttons

  public static final DisplayKey         Button_Add =
          key("Button.Add");

  /**
   * Naming rule followed by every entry: the constant name is the key string with each dot
   * replaced by an underscore. For example, "Button.Shuttle.Add" becomes Button_Shuttle_Add. Keep
   * new entries to this rule so a key string can be read straight from its constant and back.
   */
  public static final DisplayKey         Button_Activate =
          key("Button.Activate");

  public static final DisplayKey         Button_Cancel =
          key("Button.Cancel");

  public static final DisplayKey         Button_Clear =
          key("Button.Clear");

  public static final DisplayKey         Button_Close =
          key("Button.Close");

  public static final DisplayKey         Button_Collapse =
          key("Button.Collapse");

  public static final DisplayKey         Button_Done =
          key("Button.Done");

  public static final DisplayKey         Button_Download =
          key("Button.Download");

  public static final DisplayKey         Button_Edit =
          key("Button.Edit");

  public static final DisplayKey         Button_Execute =
          key("Button.Execute");

  public static final DisplayKey         Button_Expand =
          key("Button.Expand");

  public static final DisplayKey         Button_Filter =
          key("Button.Filter");

  public static final DisplayKey         Button_Next =
          key("Button.Next");

  public static final DisplayKey         Button_OK =
          key("Button.OK");

  public static final DisplayKey         Button_Previous =
          key("Button.Previous");

  public static final DisplayKey         Button_Print =
          key("Button.Print");

  public static final DisplayKey         Button_Refresh =
          key("Button.Refresh");

  public static final DisplayKey         Button_Remove =
          key("Button.Remove");

  public static final DisplayKey         Button_Reset =
          key("Button.Reset");

  public static final DisplayKey         Button_Restart =
          key("Button.Restart");

  public static final DisplayKey         Button_RestartAll =
          key("Button.RestartAll");

  public static final DisplayKey         Button_RestartMessagingEngine =
          key("Button.RestartMessagingEngine");

  public static final DisplayKey         Button_Resume =
          key("Button.Resume");

  public static final DisplayKey         Button_ResumeAll =
          key("Button.ResumeAll");

  public static final DisplayKey         Button_Save =
          key("Button.Save");

  public static final DisplayKey         Button_Search =
          key("Button.Search");

  public static final DisplayKey         Button_Select =
          key("Button.Select");

  public static final DisplayKey         Button_Shuttle_Add =
          key("Button.Shuttle.Add");

  public static final DisplayKey         Button_Shuttle_Remove =
          key("Button.Shuttle.Remove");

  public static final DisplayKey         Button_SpellCheck =
          key("Button.SpellCheck");

  public static final DisplayKey         Button_Suspend =
          key("Button.Suspend");

  public static final DisplayKey         Button_Update =
          key("Button.Update");

  public static final DisplayKey         Button_Upload =
          key("Button.Upload");

  public static final DisplayKey         Button_AddressBook_Search =
          key("Button.AddressBook.Search");

  public static final DisplayKey         Button_AddressBook_View =
          key("Button.AddressBook.View");

  public static final DisplayKey         Button_Details =
          key("Button.Details");

  public static final DisplayKey         Button_Assign =
          key("Button.Assign");

  public static final DisplayKey         Button_Delete =
          key("Button.Delete");

  public static final DisplayKey         Button_Deactivate =
          key("Button.Deactivate");

  public static final DisplayKey         Button_Disable =
          key("Button.Disable");

  public static final DisplayKey         Button_Enable =
          key("Button.Enable");

  public static final DisplayKey         Button_ShowDocument =
          key("Button.ShowDocument");

  public static final DisplayKey         Button_AddressAutoFill_Cancel =
          key("Button.AddressAutoFill.Cancel");

  public static final DisplayKey         Button_AddressAutoFill_Use =
          key("Button.AddressAutoFill.Use");

  public static final DisplayKey         Button_Contact_CopyFromAddressBook =
          key("Button.Contact.CopyFromAddressBook");

  public static final DisplayKey         Button_Contact_ViewAddressBook =
          key("Button.Contact.ViewAddressBook");

  public static final DisplayKey         Button_CreateNew =
          key("Button.CreateNew");

  public static final DisplayKey         Button_DiscardBrokenLink =
          key("Button.DiscardBrokenLink");

  public static final DisplayKey         Button_EnterNew =
          key("Button.EnterNew");

  public static final DisplayKey         Button_Finish =
          key("Button.Finish");

  public static final DisplayKey         Button_Hide =
          key("Button.Hide");

  public static final DisplayKey         Button_LinkToAddressBook =
          key("Button.LinkToAddressBook");

  public static final DisplayKey         Button_RelinkToAddressBook =
          key("Button.RelinkToAddressBook");

  public static final DisplayKey         Button_ResetSearchCriteria =
          key("Button.ResetSearchCriteria");

  public static final DisplayKey         Button_Search_Users =
          key("Button.Search.Users");

  public static final DisplayKey         Button_SelectPolicy =
          key("Button.SelectPolicy");

  public static final DisplayKey         Button_UnHide =
          key("Button.UnHide");

  public static final DisplayKey         Button_Wizard_Add =
          key("Button.Wizard.Add");

  //================================================================================================================
  // dialog texts

  public static final DisplayKey         Error_GeneralNoPermissionPopup_Text =
          key("Error.GeneralNoPermissionPopup.Text");

  //================================================================================================================
  // general errors


  public static final DisplayKey         Error_Document_FailedToInitializeDocumentAssistant =
          key("Error.Document.FailedToInitializeDocumentAssistant");

  public static final DisplayKey         Error_Document_FailedToLoadControl =
          key("Error.Document.FailedToLoadControl");

  public static final DisplayKey         Error_GeneralNoPermission_Text =
          key("Error.GeneralNoPermission.Text");

  /**
   * Entries from here on are not grouped by the section headings. Buttons, admin messages and
   * labels are mixed under "general errors". Find an entry by its key prefix rather than by
   * section. Declaration order only fixes the order in which key() is called during class
   * initialization.
   */
  public static final DisplayKey         Approval_AdapterFailure =
          key("Approval.AdapterFailure");

  public static final DisplayKey         Approval_AdapterNull =
          key("Approval.AdapterNull");

  public static final DisplayKey         Approval_CancelOthersBatch =
          key("Approval.CancelOthersBatch");

  public static final DisplayKey         Approval_NoApprovingUser =
          key("Approval.NoApprovingUser");

  public static final DisplayKey         Approval_NoAuthority =
          key("Approval.NoAuthority");

  public static final DisplayKey         Approval_ResubmitNoAuthority =
          key("Approval.ResubmitNoAuthority");


  /**
   * The two text-direction keys below are defined as a pair. Adding a constant for one direction
   * without the other leaves that pair incomplete.
   */
  public static final DisplayKey         Java_Admin_LeftToRight =
          key("Java.Admin.LeftToRight");
  public static final DisplayKey         Java_Admin_RightToLeft =
          key("Java.Admin.RightToLeft");

  public static final DisplayKey         Java_Admin_Role_DuplicateUserError =
          key("Java.Admin.Role.DuplicateUserError");
  public static final DisplayKey         Java_Admin_Role_DuplicateName =
          key("Java.Admin.Role.DuplicateName");

  public static final DisplayKey         Java_Admin_User_DuplicateAttributeError =
          key("Java.Admin.User.DuplicateAttributeError");

  public static final DisplayKey         Java_Admin_GroupDetail_Basic_InvalidParentGroup =
          key("Java.Admin.GroupDetail.Basic.InvalidParentGroup");

  public static final DisplayKey         Java_Admin_Group_DuplicateUsers =
      key("Java.Admin.Group.DuplicateUsers");

  public static final DisplayKey         Java_Admin_Group_InvalidBackupUser =
      key("Java.Admin.Group.InvalidBackupUser");

  public static final DisplayKey         Java_AddressBook_Error_Adapter_NullResult =
          key("Java.AddressBook.Error.Adapter.NullResult");

  public static final DisplayKey         Java_AddressBook_Error_Context_General =
          key("Java.AddressBook.Error.Context.General");

  public static final DisplayKey         Java_AddressBook_Error_Context_RelatedContacts =
          key("Java.AddressBook.Error.Context.RelatedContacts");

  public static final DisplayKey         Java_AddressBook_Error_Context_SOAPException =
          key("Java.AddressBook.Error.Context.SOAPException");

  public static final DisplayKey         Java_AddressBook_Error_Context_Sync =
          key("Java.AddressBook.Error.Context.Sync");

  public static final DisplayKey         Button_SkipBlocking =
          key("Button.SkipBlocking");

  /**
   * A tooltip key extends its button's key with ".Tooltip". "Button.SkipBlocking" and
   * "Button.SkipBlocking.Tooltip" are two distinct keys, so each needs its own constant.
   */
  public static final DisplayKey         Button_SkipBlocking_Tooltip =
          key("Button.SkipBlocking.Tooltip");

  public static final DisplayKey         Java_Activities_Error_CannotPerformAction =
          key("Java.Activities.Error.CannotPerformAction");

  public static final DisplayKey         JSP_Title_OnVacation =
          key("JSP.Title.OnVacation");

  public static final DisplayKey         Button_Resync =
          key("Button.Resync");

  public static final DisplayKey         Button_Resync_Tooltip =
          key("Button.Resync.Tooltip");

  public static final DisplayKey         Button_Retry =
          key("Button.Retry");

  public static final DisplayKey         Button_Retry_Tooltip =
          key("Button.Retry.Tooltip");

  public static final DisplayKey         Button_Skip =
          key("Button.Skip");

  public static final DisplayKey         Button_Skip_Tooltip =
          key("Button.Skip.Tooltip");

  public static final DisplayKey         Java_AboutDialog_SchemaVersion =
          key("Java.AboutDialog.SchemaVersion");

  public static final DisplayKey         Error_Document_FailedToUpload =
          key("Error.Document.FailedToUpload");

  public static final DisplayKey         Error_Email_InvalidDocument =
          key("Error.Email.InvalidDocument");

  public static final DisplayKey         Button_Search_Contacts =
          key("Button.Search.Contacts");

  public static final DisplayKey         Java_Activity_ClosedStatus =
          key("Java.Activity.ClosedStatus");

  public static final DisplayKey         Java_Activity_AssignedByUser_SystemUser =
          key("Java.Activity.AssignedByUser.SystemUser");

  public static final DisplayKey         Button_Continue =
          key("Button.Continue");

  public static final DisplayKey         Java_AddressBook_Error_ConcurrentDataChange =
          key("Java.AddressBook.Error.ConcurrentDataChange");

  public static final DisplayKey         Button_Complete =
          key("Button.Complete");

  public static final DisplayKey         Java_Admin_BusinessWeek_DuplicateName =
          key("Java.Admin.BusinessWeek.DuplicateName");

  public static final DisplayKey         Java_Admin_AuthorityLimitProfile_InvalidName =
          key("Java.Admin.AuthorityLimitProfile.InvalidName");

  public static final DisplayKey         Java_Admin_AuthorityLimitProfile_DuplicateName =
          key("Java.Admin.AuthorityLimitProfile.DuplicateName");

  public static final DisplayKey         Java_Admin_DataChanged =
          key("Java.Admin.DataChanged");

  public static final DisplayKey         Java_Admin_Cancel =
          key("Java.Admin.Cancel");

  public static final DisplayKey         Java_Admin_Rules_NewRulesetDialog_Title =
          key("Java.Admin.Rules.NewRulesetDialog.Title");

  public static final DisplayKey         Java_Admin_Rules_NewRulesetDialog_RulesetName =
          key("Java.Admin.Rules.NewRulesetDialog.RulesetName");

  public static final DisplayKey         Java_Admin_Rules_NewRulesetDialog_RulesetEntity =
          key("Java.Admin.Rules.NewRulesetDialog.RulesetEntity");

  public static final DisplayKey         Java_Admin_Rules_NewRulesetDialog_CreateRulesetButton =
          key("Java.Admin.Rules.NewRulesetDialog.CreateRulesetButton");

  public static final DisplayKey         Java_AboutDialog_ConfigEnv =
          key("Java.AboutDialog.ConfigEnv");
  public static final DisplayKey         Java_AboutDialog_ServerInstance =
          key("Java.AboutDialog.ServerInstance");
  public static final DisplayKey         Java_AboutDialog_PlatformVersion =
          key("Java.AboutDialog.PlatformVersion");

  public static final DisplayKey         Java_AddressBook_Info_AddressBookUpdatedSuccessfully =
          key("Java.AddressBook.Info.AddressBookUpdatedSuccessfully");

  public static final DisplayKey         Java_ABContactContact_Exception_RetiredTargetContactNotAllowed =
          key("Java.ABContactContact.Exception.RetiredTargetContactNotAllowed");
  public static final DisplayKey         Java_AddressBookException_AdapterError =
          key("Java.AddressBookException.AdapterError");
  public static final DisplayKey         Java_AddressBookException_AdapterUnavailable =
          key("Java.AddressBookException.AdapterUnavailable");
  /**
   * The lower-case "lookup" segment is copied exactly from the key string. Constant names keep the
   * string's case, segment by segment, rather than being normalised.
   */
  public static final DisplayKey         Java_AddressBookLibrary_lookup_ContactNotFound =
          key("Java.AddressBookLibrary.lookup.ContactNotFound");
  public static final DisplayKey         Java_AddressBook_Error_Context_AdapterUnavailable =
          key("Java.AddressBook.Error.Context.AdapterUnavailable");
  public static final DisplayKey         Java_AddressBook_Error_Context_ExecuteQuery =
          key("Java.AddressBook.Error.Context.ExecuteQuery");

  public static final DisplayKey         Java_Admin_Integration_NoBatchServer =
          key("Java.Admin.Integration.NoBatchServer");
  public static final DisplayKey         Java_Admin_Integration_Timeout =
          key("Java.Admin.Integration.Timeout");
  public static final DisplayKey         Java_Admin_Integration_ErrorTitle =
          key("Java.Admin.Integration.ErrorTitle");

  public static final DisplayKey    Java_AddressBook_Error_NotInSync =
      key("Java.AddressBook.Error.NotInSync");

  public static final DisplayKey    Java_AddressBook_Error_Delete =
      key("Java.AddressBook.Error.Delete");

  public static final DisplayKey Java_Admin_Regions_InvalidZones =
      key( "Java.Admin.Regions.InvalidZones" );

  public static final DisplayKey Java_Admin_Regions_SelectProvince =
      key( "Java.Admin.Regions.SelectProvince" );

  public static final DisplayKey Java_Admin_Regions_SelectState =
      key( "Java.Admin.Regions.SelectState" );

  public static final DisplayKey Java_Admin_Attributes_DuplicateAttribute =
      key( "Java.Admin.Attributes.DuplicateAttribute" );

  public static final DisplayKey Java_Admin_Group_DuplicateGroup =
      key( "Java.Admin.Group.DuplicateGroup" );

  /**
   * The upper-case segment appears verbatim in both the constant name and the key string. Changing
   * its case in only one of them breaks the name-to-key mirroring.
   */
  public static final DisplayKey Java_Admin_Group_ROOTGROUPEX =
      key( "Java.Admin.Group.ROOTGROUPEX" );

  public static final DisplayKey Java_Admin_Group_CIRCULAREX =
      key( "Java.Admin.Group.CIRCULAREX" );

  public static final DisplayKey Java_Admin_Group_OrphanedUsers =
      key( "Java.Admin.Group.OrphanedUsers" );

  public static final DisplayKey Java_Admin_Group_DuplicateRegions =
      key( "Java.Admin.Group.DuplicateRegions" );

  public static final DisplayKey Java_Admin_Regions_DuplicateRegion =
      key( "Java.Admin.Regions.DuplicateRegion" );

  public static final DisplayKey Java_Admin_User_ERRORTITLE =
      key( "Java.Admin.User.ERRORTITLE" );

  public static final DisplayKey Java_Admin_User_DuplicateUsername =
      key( "Java.Admin.User.DuplicateUsername" );

  public static final DisplayKey Java_Admin_User_PASSWORDMMEX =
      key( "Java.Admin.User.PASSWORDMMEX" );

  public static final DisplayKey Java_Admin_User_BASPASSWORDEX =
      key( "Java.Admin.User.BASPASSWORDEX" );

  public static final DisplayKey Java_Admin_User_DuplicateRoleError =
      key( "Java.Admin.User.DuplicateRoleError" );

  public static final DisplayKey Java_Admin_User_InvalidGroupAdd =
      key( "Java.Admin.User.InvalidGroupAdd" );

  public static final DisplayKey Java_Admin_User_PasswordEmpty =
      key( "Java.Admin.User.PasswordEmpty" );

  public static final DisplayKey Java_Admin_User_PasswordTooLong =
      key( "Java.Admin.User.PasswordTooLong" );

  public static final DisplayKey Java_Admin_User_PasswordTooShort =
      key( "Java.Admin.User.PasswordTooShort" );

  public static final DisplayKey Java_Admin_BusinessWeeks_SelectProvince =
      key( "Java.Admin.BusinessWeeks.SelectProvince" );

  public static final DisplayKey Java_Admin_BusinessWeeks_SelectState =
      key( "Java.Admin.BusinessWeeks.SelectState" );

  public static final DisplayKey Java_Admin_Holidays_SelectProvince =
      key( "Java.Admin.Holidays.SelectProvince" );

  public static final DisplayKey Java_Admin_Holidays_SelectState =
      key( "Java.Admin.Holidays.SelectState" );

  public static final DisplayKey Java_Admin_ImportResults_ParserError =
      key( "Java.Admin.ImportResults.ParserError" );

  public static final DisplayKey Java_Admin_ImportData_ArrayDifferences =
      key( "Java.Admin.ImportData.ArrayDifferences" );

  public static final DisplayKey Java_Admin_ImportData_Error =
      key( "Java.Admin.ImportData.Error" );

  public static final DisplayKey Java_Admin_ImportData_NoDataFound =
      key( "Java.Admin.ImportData.NoDataFound" );

  public static final DisplayKey Java_Admin_Regions_InvalidPostalCodeFormat =
      key( "Java.Admin.Regions.InvalidPostalCodeFormat" );

  public static final DisplayKey Java_Admin_Regions_TooManySelected =
      key( "Java.Admin.Regions.TooManySelected" );

  public static final DisplayKey Error_Document_InvalidRepletID =
      key( "Error.Document.InvalidRepletID" );

  public static final DisplayKey Java_Admin_RemoveZone =
      key( "Java.Admin.RemoveZone" );

  public static final DisplayKey Java_Admin_AddZone =
      key( "Java.Admin.AddZone" );

  public static final DisplayKey Java_Admin_RemoveZipCode =
      key( "Java.Admin.RemoveZipCode" );

  public static final DisplayKey Java_Admin_AddZipCode =
      key( "Java.Admin.AddZipCode" );



  public static final DisplayKey Java_AddressBook_Info_Geocode_RealCenter =
      key("Java.AddressBook.Info.Geocode.RealCenter");

  public static final DisplayKey Java_AddressBook_Error_Geocode_BadDirections =
      key("Java.AddressBook.Error.Geocode.BadDirections");

  public static final DisplayKey Java_AddressBook_Error_Geocode_Generic =
      key("Java.AddressBook.Error.Geocode.Generic");

  public static final DisplayKey Java_AddressBook_Error_Geocode_NoNearest =
      key("Java.AddressBook.Error.Geocode.NoNearest");

  public static final DisplayKey Java_AddressBook_Error_Geocode_InsufficientInformation =
      key("Java.AddressBook.Error.Geocode.InsufficientInformation");

  public static final DisplayKey Java_AddressBook_Error_Geocode_BadCenter =
      key("Java.AddressBook.Error.Geocode.BadCenter");

  public static final DisplayKey Java_AddressBook_Error_Geocode_FewerNearest =
      key("Java.AddressBook.Error.Geocode.FewerNearest");

  public static final DisplayKey Java_AddressBook_Error_Geocode_ABDemoAdapterNotAllowed =
      key("Java.AddressBook.Error.Geocode.ABDemoAdapterNotAllowed");

  public static final DisplayKey Java_AddressBook_Directions_Miles =
      key("Java.AddressBook.Directions.Miles");

  public static final DisplayKey Java_AddressBook_Directions_Kilometers =
      key("Java.AddressBook.Directions.Kilometers");

  public static final DisplayKey Java_AddressBook_Directions_Min =
      key("Java.AddressBook.Directions.Min");

  public static final DisplayKey Java_AddressBook_Directions_Mi =
      key("Java.AddressBook.Directions.Mi");

  public static final DisplayKey Java_AddressBook_Directions_Km =
      key("Java.AddressBook.Directions.Km");

  public static final DisplayKey Java_AddressBook_Directions_M =
      key("Java.AddressBook.Directions.M");

  public static final DisplayKey Java_AddressBook_Directions_Ft =
      key("Java.AddressBook.Directions.Ft");

  public static final DisplayKey Java_AddressBook_Directions_Closest =
      key("Java.AddressBook.Directions.Closest");

  /**
   * There are separate keys for the single and plural forms. Nothing in this class picks between
   * them, so the caller chooses which constant fits the count.
   */
  public static final DisplayKey Java_AddressBook_Directions_Minute =
      key("Java.AddressBook.Directions.Minute");

  public static final DisplayKey Java_AddressBook_Directions_Minutes =
      key("Java.AddressBook.Directions.Minutes");

  public static final DisplayKey Java_AddressBook_Directions_Feet =
      key("Java.AddressBook.Directions.Feet");

  public static final DisplayKey Java_AddressBook_Directions_Meters =
      key("Java.AddressBook.Directions.Meters");

  public static final DisplayKey Java_AddressBook_Search_Person =
      key("Java.AddressBook.Search.Person");

  public static final DisplayKey Java_AddressBook_Search_Company =
      key("Java.AddressBook.Search.Company");

  public static final DisplayKey Java_Activity_CannotSkipMandatory =
      key("Java.Activity.CannotSkipMandatory");

  public static final DisplayKey Java_Activity_ClosedStatusNoUser =
        key("Java.Activity.ClosedStatusNoUser");

  public static final DisplayKey Java_AboutDialog_Title =
        key("Java.AboutDialog.Title");
  public static final DisplayKey Java_AboutDialog_AppVersion =
        key("Java.AboutDialog.AppVersion");
  public static final DisplayKey Java_AboutDialog_On =
        key("Java.AboutDialog.On");
  public static final DisplayKey Java_AboutDialog_Off =
        key("Java.AboutDialog.Off");
  public static final DisplayKey Java_AboutDialog_PreviewWarning =
        key("Java.AboutDialog.PreviewWarning");

  public static final DisplayKey Java_Admin_AuthorityLimits_Custom =
      key("Java.Admin.AuthorityLimits.Custom");

  public static final DisplayKey Java_Admin_Rules_ScriptParameter_InvalidDecimal =
        key("Java.Admin.Rules.ScriptParameter.InvalidDecimal");
  public static final DisplayKey Java_Admin_Rules_EditScriptParameters_Title =
        key("Java.Admin.Rules.EditScriptParameters.Title");

  public static final DisplayKey Java_Admin_User_CurrentPasswordIncorrect =
        key("Java.Admin.User.CurrentPasswordIncorrect");
  public static final DisplayKey Java_Admin_User_AuthorityLimitError =
        key("Java.Admin.User.AuthorityLimitError");
  
  public static final DisplayKey Java_Admin_Workflow_Manage_Active =
        key("Java.Admin.Workflow.Manage.Active");
  /**
   * The extra space before "=" has no effect. The key string still follows the naming rule.
   */
  public static final DisplayKey Java_Admin_Workflow_Manage_Executed  =
        key("Java.Admin.Workflow.Manage.Executed");
  public static final DisplayKey Java_Admin_Workflow_Manage_AllCompleted =
        key("Java.Admin.Workflow.Manage.AllCompleted");
  public static final DisplayKey Java_Admin_Workflow_Manage_AllError =
        key("Java.Admin.Workflow.Manage.AllError");
  public static final DisplayKey Java_Admin_Workflow_Manage_AllSuspended =
        key("Java.Admin.Workflow.Manage.AllSuspended");
  
  public static final DisplayKey Java_Admin_Regions_Search_SpecifyZoneCodeAndType =
        key("Java.Admin.Regions.Search.SpecifyZoneCodeAndType");
}
