/*
 * Defines one shared registry of display-text lookup keys. Each public constant is produced by the
 * protected static key() factory at the end of the class, which wraps the dotted string it is
 * given in a new DisplayKey and stores that object in the private static map under the same
 * string. All of these fields are static and final, so Java builds every one of them during class
 * initialization, in declaration order, the first time any static member of the class is used.
 * getAllBaseKeys hands the map itself to code in the same package. The class is abstract with a
 * protected constructor, so it is extended rather than instantiated.
 */
package com.elnovio.pl.system.locale;

import java.util.HashMap;

/**
 * Holds no instance state, because every member that carries data is static and shared by all code
 * that loads the class. Subclasses can call the protected key() factory from their own static
 * initializers. Java initializes this class before any subclass, so the shared map and every key
 * below already exist when a subclass adds its own keys, and those keys then land in the same map
 * that getAllBaseKeys returns.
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
   * In this section each string passed to key() is the field name with every underscore turned
   * into a dot, so Button_Activate is stored under "Button.Activate". Keeping that pairing lets a
   * reader find the constant from its text key and back again, but nothing in the code enforces
   * it.
   */
  public static final DisplayKey         Button_Activate =
          key("Button.Activate");

  /**
   * The field and the map point at one object: after initialization,
   * getAllBaseKeys().get("Button.Cancel") returns this exact DisplayKey, as long as no later key()
   * call passes the same string.
   */
  public static final DisplayKey         Button_Cancel =
          key("Button.Cancel");

  /**
   * Renaming the Java field leaves the stored key unchanged. Only editing the string literal moves
   * this constant to a different map entry, and any code that looks the key up by its text must
   * then use the new string.
   */
  public static final DisplayKey         Button_Clear =
          key("Button.Clear");

  /**
   * Declaration order decides only the order in which DisplayKey objects are built and put into
   * the map. HashMap keeps no insertion order, so moving this field elsewhere in the class does
   * not change what getAllBaseKeys returns or how it iterates.
   */
  public static final DisplayKey         Button_Close =
          key("Button.Close");

  /**
   * Each key() call runs its own new, so two different constants are never the same reference,
   * while every read of Button_Collapse returns one and the same object.
   */
  public static final DisplayKey         Button_Collapse =
          key("Button.Collapse");

  /**
   * Map lookups use String equality, which is exact and case-sensitive, so only the string
   * "Button.Done" finds this entry; a variant such as "button.done" gets null from the map.
   */
  public static final DisplayKey         Button_Done =
          key("Button.Done");

  /**
   * The key is registered as a side effect of class initialization, not of reading this field.
   * Touching any static member of the class, getAllBaseKeys included, runs every key() call in the
   * file, so Button_Download is in the map even if no code ever reads the field.
   */
  public static final DisplayKey         Button_Download =
          key("Button.Download");

  /**
   * Counting from Button_Add, this is the ninth key() call, and all nine strings so far differ, so
   * right after it runs the map holds exactly nine entries and no put has replaced an earlier one.
   */
  public static final DisplayKey         Button_Edit =
          key("Button.Edit");

  /**
   * Two references keep this DisplayKey reachable: the final static field and the map value under
   * "Button.Execute". Removing the entry through the map that getAllBaseKeys returns would not
   * clear the field, which goes on holding the same object.
   */
  public static final DisplayKey         Button_Execute =
          key("Button.Execute");

  /**
   * Button_Expand and Button_Collapse are independent entries with independent strings. Nothing in
   * this class pairs them, so adding, renaming or dropping one leaves the other untouched.
   */
  public static final DisplayKey         Button_Expand =
          key("Button.Expand");

  /**
   * Being final, the field cannot be reassigned once its initializer has run; to tie it to a
   * different key, the string literal itself has to change.
   */
  public static final DisplayKey         Button_Filter =
          key("Button.Filter");

  /**
   * Button_Next and the Button_Previous key a few fields below are separate registrations. The map
   * has no notion of pairs or sequences, only one string-to-object entry per distinct string.
   */
  public static final DisplayKey         Button_Next =
          key("Button.Next");

  /**
   * The segment after the dot is copied verbatim, capitals included, so this entry is keyed
   * "Button.OK"; a lookup for "Button.Ok" misses it because the map compares whole strings
   * exactly.
   */
  public static final DisplayKey         Button_OK =
          key("Button.OK");

  /**
   * Each of these declarations is one static field initializer, and Java runs them in order as
   * part of the class's single initialization step. An exception thrown from key() anywhere here
   * aborts that step: the first use of the class fails with ExceptionInInitializerError and later
   * uses with NoClassDefFoundError.
   */
  public static final DisplayKey         Button_Previous =
          key("Button.Previous");

  /**
   * key() performs no escaping or validation on its argument, so whatever is written between the
   * quotes, dots included, becomes the map key exactly as typed.
   */
  public static final DisplayKey         Button_Print =
          key("Button.Print");

  /**
   * The map grows by one for each key() call whose string has not been registered before, and
   * stays the same size when the string is already present.
   */
  public static final DisplayKey         Button_Refresh =
          key("Button.Refresh");

  /**
   * "Button.Remove" and the later "Button.Shuttle.Remove" share their first and last segments but
   * are different strings. They land in two separate map entries, and neither lookup finds the
   * other.
   */
  public static final DisplayKey         Button_Remove =
          key("Button.Remove");

  /**
   * "Button.Reset" is a complete key on its own. The later "Button.ResetSearchCriteria" starts
   * with the same characters, but the map matches whole strings, so the two never collide.
   */
  public static final DisplayKey         Button_Reset =
          key("Button.Reset");

  /**
   * Nothing derives Button_RestartAll from Button_Restart: each string is spelled out in full. A
   * change to one literal has to be repeated by hand on any related key that should change with
   * it.
   */
  public static final DisplayKey         Button_Restart =
          key("Button.Restart");

  public static final DisplayKey         Button_RestartAll =
          key("Button.RestartAll");

  /**
   * The code never splits the string on dots, so a long segment such as "RestartMessagingEngine"
   * is just more characters of one key.
   */
  public static final DisplayKey         Button_RestartMessagingEngine =
          key("Button.RestartMessagingEngine");

  /**
   * Button_Resume and the Button_Suspend key further down are unrelated entries. Grouping by
   * meaning in this file comes from position alone, not from any structure in the map.
   */
  public static final DisplayKey         Button_Resume =
          key("Button.Resume");

  public static final DisplayKey         Button_ResumeAll =
          key("Button.ResumeAll");

  /**
   * The only input this class gives a DisplayKey is the string passed to its constructor; no other
   * data travels with the key from here.
   */
  public static final DisplayKey         Button_Save =
          key("Button.Save");

  /**
   * "Button.Search" is registered here as a key of its own, and further down "Button.Search.Users"
   * and "Button.Search.Contacts" use it as a prefix. The map is flat, so those longer keys neither
   * depend on nor replace this one.
   */
  public static final DisplayKey         Button_Search =
          key("Button.Search");

  /**
   * "Button.Select" and the later "Button.SelectPolicy" are separate whole-string entries; their
   * shared beginning means nothing to the map.
   */
  public static final DisplayKey         Button_Select =
          key("Button.Select");

  /**
   * A three-segment string is still a single map key. The map gains "Button.Shuttle.Add" only, and
   * no entry for "Button.Shuttle" is created, so looking up that prefix returns null.
   */
  public static final DisplayKey         Button_Shuttle_Add =
          key("Button.Shuttle.Add");

  public static final DisplayKey         Button_Shuttle_Remove =
          key("Button.Shuttle.Remove");

  /**
   * "Button.SpellCheck" keeps its inner capital letter, and the field name mirrors it, so
   * searching the code for either form finds the other once underscores and dots are swapped.
   */
  public static final DisplayKey         Button_SpellCheck =
          key("Button.SpellCheck");

  public static final DisplayKey         Button_Suspend =
          key("Button.Suspend");

  /**
   * Button_Update and Button_Upload have strings that differ by only a few letters yet are
   * separate entries. If an edit made one literal equal to the other, the later key() call would
   * replace the earlier map entry, while both fields kept their own objects.
   */
  public static final DisplayKey         Button_Update =
          key("Button.Update");

  public static final DisplayKey         Button_Upload =
          key("Button.Upload");

  /**
   * This key and Button_Search share the last segment "Search" but differ in the middle one, so
   * they are two entries; the final segment alone never identifies a key.
   */
  public static final DisplayKey         Button_AddressBook_Search =
          key("Button.AddressBook.Search");

  public static final DisplayKey         Button_AddressBook_View =
          key("Button.AddressBook.View");

  public static final DisplayKey         Button_Details =
          key("Button.Details");

  /**
   * "Button.Assign" adds one more two-segment entry; two-segment and deeper keys sit side by side
   * in the same flat map.
   */
  public static final DisplayKey         Button_Assign =
          key("Button.Assign");

  public static final DisplayKey         Button_Delete =
          key("Button.Delete");

  /**
   * "Button.Deactivate" and the earlier "Button.Activate" are independent strings; no code here
   * derives one from the other.
   */
  public static final DisplayKey         Button_Deactivate =
          key("Button.Deactivate");

  /**
   * Button_Disable and Button_Enable are registered one right after the other, Disable first.
   * Since HashMap does not keep that order, iterating the map from getAllBaseKeys may list them
   * either way round.
   */
  public static final DisplayKey         Button_Disable =
          key("Button.Disable");

  public static final DisplayKey         Button_Enable =
          key("Button.Enable");

  public static final DisplayKey         Button_ShowDocument =
          key("Button.ShowDocument");

  /**
   * Both AddressAutoFill button keys share the middle segment "AddressAutoFill". The map treats
   * that shared part as plain characters, so a caller that wants every key of such a group has to
   * filter the strings itself, for example by prefix.
   */
  public static final DisplayKey         Button_AddressAutoFill_Cancel =
          key("Button.AddressAutoFill.Cancel");

  public static final DisplayKey         Button_AddressAutoFill_Use =
          key("Button.AddressAutoFill.Use");

  /**
   * "Button.Contact.CopyFromAddressBook" sits under a "Contact" segment, while
   * Button_LinkToAddressBook below has none. How deep a key goes follows only the literal written
   * here.
   */
  public static final DisplayKey         Button_Contact_CopyFromAddressBook =
          key("Button.Contact.CopyFromAddressBook");

  public static final DisplayKey         Button_Contact_ViewAddressBook =
          key("Button.Contact.ViewAddressBook");

  /**
   * Button_CreateNew and Button_EnterNew below register different strings, so each has its own
   * entry and its own DisplayKey object.
   */
  public static final DisplayKey         Button_CreateNew =
          key("Button.CreateNew");

  public static final DisplayKey         Button_DiscardBrokenLink =
          key("Button.DiscardBrokenLink");

  public static final DisplayKey         Button_EnterNew =
          key("Button.EnterNew");

  /**
   * "Button.Finish", the earlier "Button.Done" and the later "Button.Complete" are three distinct
   * strings and therefore three distinct entries; the map never merges keys.
   */
  public static final DisplayKey         Button_Finish =
          key("Button.Finish");

  /**
   * "Button.Hide" and the later "Button.UnHide" differ by the "Un" prefix and the capital H after
   * it, and a lookup must reproduce that capitalization exactly.
   */
  public static final DisplayKey         Button_Hide =
          key("Button.Hide");

  /**
   * "Button.LinkToAddressBook" and "Button.RelinkToAddressBook" share most of their characters,
   * but the map compares whole strings, so each has its own entry.
   */
  public static final DisplayKey         Button_LinkToAddressBook =
          key("Button.LinkToAddressBook");

  public static final DisplayKey         Button_RelinkToAddressBook =
          key("Button.RelinkToAddressBook");

  public static final DisplayKey         Button_ResetSearchCriteria =
          key("Button.ResetSearchCriteria");

  /**
   * "Button.Search.Users" and the later "Button.Search.Contacts" extend "Button.Search" with a
   * third segment. Each is a separate key that leaves the two-segment "Button.Search" entry
   * unchanged.
   */
  public static final DisplayKey         Button_Search_Users =
          key("Button.Search.Users");

  public static final DisplayKey         Button_SelectPolicy =
          key("Button.SelectPolicy");

  public static final DisplayKey         Button_UnHide =
          key("Button.UnHide");

  /**
   * This is the last key() call in the buttons section, and all 58 strings registered so far
   * differ, so the map holds 58 entries once it has run. Later constants such as
   * Button_SkipBlocking and Button_Continue also use the "Button." prefix, so this section does
   * not hold every button key.
   */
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

  /**
   * The section headings are plain comments: this group mixes strings starting with "Error.",
   * "Approval." and "Java.". What a lookup by string depends on is the text of the key, not its
   * place in the file.
   */
  public static final DisplayKey         Error_Document_FailedToLoadControl =
          key("Error.Document.FailedToLoadControl");

  /**
   * "Error.GeneralNoPermission.Text" differs from the earlier
   * "Error.GeneralNoPermissionPopup.Text" only by the "Popup" part. Both are kept as separate map
   * entries with separate DisplayKey objects.
   */
  public static final DisplayKey         Error_GeneralNoPermission_Text =
          key("Error.GeneralNoPermission.Text");

  /**
   * The Approval keys have two segments and no "Java." or "Error." prefix. The prefix is whatever
   * the literal says, because key() adds none of its own.
   */
  public static final DisplayKey         Approval_AdapterFailure =
          key("Approval.AdapterFailure");

  public static final DisplayKey         Approval_AdapterNull =
          key("Approval.AdapterNull");

  public static final DisplayKey         Approval_CancelOthersBatch =
          key("Approval.CancelOthersBatch");

  public static final DisplayKey         Approval_NoApprovingUser =
          key("Approval.NoApprovingUser");

  /**
   * "Approval.NoAuthority" and the "Approval.ResubmitNoAuthority" key that follows end the same
   * way but are separate whole-string keys.
   */
  public static final DisplayKey         Approval_NoAuthority =
          key("Approval.NoAuthority");

  public static final DisplayKey         Approval_ResubmitNoAuthority =
          key("Approval.ResubmitNoAuthority");


  /**
   * Java_Admin_LeftToRight and Java_Admin_RightToLeft are written with no blank line between them,
   * but layout has no effect: each is its own static final field with its own key() call.
   */
  public static final DisplayKey         Java_Admin_LeftToRight =
          key("Java.Admin.LeftToRight");
  public static final DisplayKey         Java_Admin_RightToLeft =
          key("Java.Admin.RightToLeft");

  /**
   * "Java.Admin.Role.DuplicateUserError" and "Java.Admin.Role.DuplicateName" share the
   * "Java.Admin.Role" prefix. The map stores only the full strings, never the shared prefix.
   */
  public static final DisplayKey         Java_Admin_Role_DuplicateUserError =
          key("Java.Admin.Role.DuplicateUserError");
  public static final DisplayKey         Java_Admin_Role_DuplicateName =
          key("Java.Admin.Role.DuplicateName");

  /**
   * This key sits under "Java.Admin.User", as does the later Java_Admin_User_DuplicateRoleError.
   * They are still two independent entries, registered at different points of initialization.
   */
  public static final DisplayKey         Java_Admin_User_DuplicateAttributeError =
          key("Java.Admin.User.DuplicateAttributeError");

  /**
   * The string here has five segments. key() treats depth and length alike and stores the literal
   * whole, with no parsing.
   */
  public static final DisplayKey         Java_Admin_GroupDetail_Basic_InvalidParentGroup =
          key("Java.Admin.GroupDetail.Basic.InvalidParentGroup");

  /**
   * The continuation line is indented differently from the fields above, which has no effect; the
   * field is initialized in declaration order like the others.
   */
  public static final DisplayKey         Java_Admin_Group_DuplicateUsers =
      key("Java.Admin.Group.DuplicateUsers");

  public static final DisplayKey         Java_Admin_Group_InvalidBackupUser =
      key("Java.Admin.Group.InvalidBackupUser");

  /**
   * The keys in this run begin with "Java.AddressBook.Error.", and more Java.AddressBook keys
   * appear in later groups. Collecting all of them means filtering the map by prefix, not reading
   * one block of the file.
   */
  public static final DisplayKey         Java_AddressBook_Error_Adapter_NullResult =
          key("Java.AddressBook.Error.Adapter.NullResult");

  public static final DisplayKey         Java_AddressBook_Error_Context_General =
          key("Java.AddressBook.Error.Context.General");

  public static final DisplayKey         Java_AddressBook_Error_Context_RelatedContacts =
          key("Java.AddressBook.Error.Context.RelatedContacts");

  /**
   * The segment "SOAPException" is kept in capitals as written; key() does not interpret the
   * string in any way.
   */
  public static final DisplayKey         Java_AddressBook_Error_Context_SOAPException =
          key("Java.AddressBook.Error.Context.SOAPException");

  public static final DisplayKey         Java_AddressBook_Error_Context_Sync =
          key("Java.AddressBook.Error.Context.Sync");

  /**
   * "Button.SkipBlocking" and the next key, "Button.SkipBlocking.Tooltip", are separate entries.
   * The tooltip key is the button key's whole text plus ".Tooltip", but the map holds no link
   * between them, so changing one literal does not update the other.
   */
  public static final DisplayKey         Button_SkipBlocking =
          key("Button.SkipBlocking");

  public static final DisplayKey         Button_SkipBlocking_Tooltip =
          key("Button.SkipBlocking.Tooltip");

  public static final DisplayKey         Java_Activities_Error_CannotPerformAction =
          key("Java.Activities.Error.CannotPerformAction");

  public static final DisplayKey         JSP_Title_OnVacation =
          key("JSP.Title.OnVacation");

  /**
   * Button_Resync, Button_Retry and Button_Skip are each followed by a matching ".Tooltip" key.
   * That pairing lives only in these literals and has to be kept by hand when one side is renamed.
   */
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

  /**
   * Java_AboutDialog_SchemaVersion is one of several "Java.AboutDialog." keys spread across this
   * file, and each is registered where it appears, not together with the others.
   */
  public static final DisplayKey         Java_AboutDialog_SchemaVersion =
          key("Java.AboutDialog.SchemaVersion");

  /**
   * Error_Document_FailedToUpload shares the "Error.Document." prefix with the two document errors
   * near the top of this group, but it is registered much later in the initialization sequence.
   */
  public static final DisplayKey         Error_Document_FailedToUpload =
          key("Error.Document.FailedToUpload");

  public static final DisplayKey         Error_Email_InvalidDocument =
          key("Error.Email.InvalidDocument");

  /**
   * "Button.Search.Contacts" is the second key built on "Button.Search". Together with
   * Button_Search_Users it gives two three-segment entries beside the two-segment one.
   */
  public static final DisplayKey         Button_Search_Contacts =
          key("Button.Search.Contacts");

  /**
   * "Java.Activity.ClosedStatus" and the later "Java.Activity.ClosedStatusNoUser" differ by a
   * suffix. Because the map matches whole strings, looking up the shorter one never returns the
   * longer one's object.
   */
  public static final DisplayKey         Java_Activity_ClosedStatus =
          key("Java.Activity.ClosedStatus");

  /**
   * The string has four segments, with "SystemUser" last. The mixed case inside each segment is
   * part of the key and has to match exactly.
   */
  public static final DisplayKey         Java_Activity_AssignedByUser_SystemUser =
          key("Java.Activity.AssignedByUser.SystemUser");

  /**
   * Button_Continue is another "Button." key well outside the buttons section; where it sits in
   * the file has no bearing on how it is stored.
   */
  public static final DisplayKey         Button_Continue =
          key("Button.Continue");

  public static final DisplayKey         Java_AddressBook_Error_ConcurrentDataChange =
          key("Java.AddressBook.Error.ConcurrentDataChange");

  public static final DisplayKey         Button_Complete =
          key("Button.Complete");

  /**
   * Duplicate-name keys exist for several admin areas, such as Role, BusinessWeek and
   * AuthorityLimitProfile. Each is its own string, and the map has no shared entry for them.
   */
  public static final DisplayKey         Java_Admin_BusinessWeek_DuplicateName =
          key("Java.Admin.BusinessWeek.DuplicateName");

  /**
   * "Java.Admin.AuthorityLimitProfile.InvalidName" and the DuplicateName key that follows share
   * their first three segments; only the last one tells them apart.
   */
  public static final DisplayKey         Java_Admin_AuthorityLimitProfile_InvalidName =
          key("Java.Admin.AuthorityLimitProfile.InvalidName");

  public static final DisplayKey         Java_Admin_AuthorityLimitProfile_DuplicateName =
          key("Java.Admin.AuthorityLimitProfile.DuplicateName");

  /**
   * "Java.Admin.DataChanged" and "Java.Admin.Cancel" have three segments. Shorter and longer keys
   * under "Java.Admin" coexist in one flat map.
   */
  public static final DisplayKey         Java_Admin_DataChanged =
          key("Java.Admin.DataChanged");

  public static final DisplayKey         Java_Admin_Cancel =
          key("Java.Admin.Cancel");

  /**
   * The four NewRulesetDialog keys share the prefix "Java.Admin.Rules.NewRulesetDialog.". Each
   * still costs one key() call, one new DisplayKey and one map entry.
   */
  public static final DisplayKey         Java_Admin_Rules_NewRulesetDialog_Title =
          key("Java.Admin.Rules.NewRulesetDialog.Title");

  public static final DisplayKey         Java_Admin_Rules_NewRulesetDialog_RulesetName =
          key("Java.Admin.Rules.NewRulesetDialog.RulesetName");

  public static final DisplayKey         Java_Admin_Rules_NewRulesetDialog_RulesetEntity =
          key("Java.Admin.Rules.NewRulesetDialog.RulesetEntity");

  public static final DisplayKey         Java_Admin_Rules_NewRulesetDialog_CreateRulesetButton =
          key("Java.Admin.Rules.NewRulesetDialog.CreateRulesetButton");

  /**
   * Java_AboutDialog_ConfigEnv, ServerInstance and PlatformVersion are written without blank lines
   * between them; as elsewhere, each pair of lines is one independent field.
   */
  public static final DisplayKey         Java_AboutDialog_ConfigEnv =
          key("Java.AboutDialog.ConfigEnv");
  public static final DisplayKey         Java_AboutDialog_ServerInstance =
          key("Java.AboutDialog.ServerInstance");
  public static final DisplayKey         Java_AboutDialog_PlatformVersion =
          key("Java.AboutDialog.PlatformVersion");

  public static final DisplayKey         Java_AddressBook_Info_AddressBookUpdatedSuccessfully =
          key("Java.AddressBook.Info.AddressBookUpdatedSuccessfully");

  /**
   * The segment "ABContactContact" is used as it stands; key() runs no checks on the text and
   * stores it unchanged.
   */
  public static final DisplayKey         Java_ABContactContact_Exception_RetiredTargetContactNotAllowed =
          key("Java.ABContactContact.Exception.RetiredTargetContactNotAllowed");
  /**
   * "Java.AddressBookException.AdapterError" uses "AddressBookException" as one segment. A prefix
   * filter on "Java.AddressBook" without a trailing dot matches this key, but one on
   * "Java.AddressBook." does not, since the character after "AddressBook" here is "E".
   */
  public static final DisplayKey         Java_AddressBookException_AdapterError =
          key("Java.AddressBookException.AdapterError");
  public static final DisplayKey         Java_AddressBookException_AdapterUnavailable =
          key("Java.AddressBookException.AdapterUnavailable");
  /**
   * The segment "lookup" starts with a lower-case letter, and the field name keeps it that way, so
   * the field-to-string mapping is still a plain swap of underscores for dots.
   */
  public static final DisplayKey         Java_AddressBookLibrary_lookup_ContactNotFound =
          key("Java.AddressBookLibrary.lookup.ContactNotFound");
  public static final DisplayKey         Java_AddressBook_Error_Context_AdapterUnavailable =
          key("Java.AddressBook.Error.Context.AdapterUnavailable");
  public static final DisplayKey         Java_AddressBook_Error_Context_ExecuteQuery =
          key("Java.AddressBook.Error.Context.ExecuteQuery");

  /**
   * The three Integration keys share the "Java.Admin.Integration." prefix and are registered back
   * to back.
   */
  public static final DisplayKey         Java_Admin_Integration_NoBatchServer =
          key("Java.Admin.Integration.NoBatchServer");
  public static final DisplayKey         Java_Admin_Integration_Timeout =
          key("Java.Admin.Integration.Timeout");
  public static final DisplayKey         Java_Admin_Integration_ErrorTitle =
          key("Java.Admin.Integration.ErrorTitle");

  /**
   * The wider gap between type and name is cosmetic; the declaration is the same public static
   * final field as the rest.
   */
  public static final DisplayKey    Java_AddressBook_Error_NotInSync =
      key("Java.AddressBook.Error.NotInSync");

  public static final DisplayKey    Java_AddressBook_Error_Delete =
      key("Java.AddressBook.Error.Delete");

  /**
   * Spaces inside the parentheses of key( ... ) do not reach the string. Only the characters
   * between the quotes are passed, so the entry is keyed "Java.Admin.Regions.InvalidZones" with no
   * surrounding spaces.
   */
  public static final DisplayKey Java_Admin_Regions_InvalidZones =
      key( "Java.Admin.Regions.InvalidZones" );

  /**
   * SelectProvince and SelectState keys exist for Regions, BusinessWeeks and Holidays alike, each
   * pair under its own prefix. That makes six separate entries rather than two shared ones.
   */
  public static final DisplayKey Java_Admin_Regions_SelectProvince =
      key( "Java.Admin.Regions.SelectProvince" );

  public static final DisplayKey Java_Admin_Regions_SelectState =
      key( "Java.Admin.Regions.SelectState" );

  public static final DisplayKey Java_Admin_Attributes_DuplicateAttribute =
      key( "Java.Admin.Attributes.DuplicateAttribute" );

  public static final DisplayKey Java_Admin_Group_DuplicateGroup =
      key( "Java.Admin.Group.DuplicateGroup" );

  /**
   * The upper-case last segment "ROOTGROUPEX" is stored exactly as written, and a lookup must
   * repeat it in the same case.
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

  /**
   * "Java.Admin.User.ERRORTITLE" has an all-capitals segment next to mixed-case ones under the
   * same prefix. The map gives case no special treatment, so both styles simply coexist.
   */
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

  /**
   * PasswordEmpty, PasswordTooLong and PasswordTooShort are three separate strings; nothing in
   * this class relates them to any length value.
   */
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

  /**
   * "Java.Admin.ImportResults.ParserError" is under "ImportResults", while the next three keys are
   * under "ImportData". The two prefixes differ, so a filter on one does not return the other.
   */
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

  /**
   * Error_Document_InvalidRepletID is placed among admin keys but uses the "Error.Document."
   * prefix. Its position in the file does not group it with the other document errors in the map.
   */
  public static final DisplayKey Error_Document_InvalidRepletID =
      key( "Error.Document.InvalidRepletID" );

  /**
   * RemoveZone, AddZone, RemoveZipCode and AddZipCode sit directly under "Java.Admin" with three
   * segments each, unlike the four-segment Regions keys around them.
   */
  public static final DisplayKey Java_Admin_RemoveZone =
      key( "Java.Admin.RemoveZone" );

  public static final DisplayKey Java_Admin_AddZone =
      key( "Java.Admin.AddZone" );

  public static final DisplayKey Java_Admin_RemoveZipCode =
      key( "Java.Admin.RemoveZipCode" );

  public static final DisplayKey Java_Admin_AddZipCode =
      key( "Java.Admin.AddZipCode" );



  /**
   * The Geocode keys are split between "Java.AddressBook.Info.Geocode." for this one and
   * "Java.AddressBook.Error.Geocode." for the rest, so a prefix filter on either misses the other.
   */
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

  /**
   * The last segment "ABDemoAdapterNotAllowed" is used as it stands; key() only stores it.
   */
  public static final DisplayKey Java_AddressBook_Error_Geocode_ABDemoAdapterNotAllowed =
      key("Java.AddressBook.Error.Geocode.ABDemoAdapterNotAllowed");

  /**
   * "Java.AddressBook.Directions.Miles" and the later ".Mi" key are separate entries. The shorter
   * string is not a prefix lookup and does not find the longer one, because map keys are compared
   * in full.
   */
  public static final DisplayKey Java_AddressBook_Directions_Miles =
      key("Java.AddressBook.Directions.Miles");

  public static final DisplayKey Java_AddressBook_Directions_Kilometers =
      key("Java.AddressBook.Directions.Kilometers");

  /**
   * Min, Minute and Minutes are three separate Directions keys, and each lookup string picks
   * exactly one of them.
   */
  public static final DisplayKey Java_AddressBook_Directions_Min =
      key("Java.AddressBook.Directions.Min");

  public static final DisplayKey Java_AddressBook_Directions_Mi =
      key("Java.AddressBook.Directions.Mi");

  public static final DisplayKey Java_AddressBook_Directions_Km =
      key("Java.AddressBook.Directions.Km");

  /**
   * "Java.AddressBook.Directions.M" has a one-letter last segment. Short segments are as valid as
   * long ones, since key() accepts any string.
   */
  public static final DisplayKey Java_AddressBook_Directions_M =
      key("Java.AddressBook.Directions.M");

  public static final DisplayKey Java_AddressBook_Directions_Ft =
      key("Java.AddressBook.Directions.Ft");

  public static final DisplayKey Java_AddressBook_Directions_Closest =
      key("Java.AddressBook.Directions.Closest");

  public static final DisplayKey Java_AddressBook_Directions_Minute =
      key("Java.AddressBook.Directions.Minute");

  public static final DisplayKey Java_AddressBook_Directions_Minutes =
      key("Java.AddressBook.Directions.Minutes");

  /**
   * Directions.Feet and Directions.Ft are two entries, as are Meters and M, and Kilometers and Km.
   * Each pair is tied together only by its spelling and where it is written.
   */
  public static final DisplayKey Java_AddressBook_Directions_Feet =
      key("Java.AddressBook.Directions.Feet");

  public static final DisplayKey Java_AddressBook_Directions_Meters =
      key("Java.AddressBook.Directions.Meters");

  /**
   * "Java.AddressBook.Search.Person" and the ".Company" key after it sit under
   * "Java.AddressBook.Search". That is different from "Button.AddressBook.Search" near the top,
   * because the first segment differs.
   */
  public static final DisplayKey Java_AddressBook_Search_Person =
      key("Java.AddressBook.Search.Person");

  public static final DisplayKey Java_AddressBook_Search_Company =
      key("Java.AddressBook.Search.Company");

  /**
   * "Java.Activity.CannotSkipMandatory" joins the other Java.Activity keys spread through this
   * file; only their common prefix links them.
   */
  public static final DisplayKey Java_Activity_CannotSkipMandatory =
      key("Java.Activity.CannotSkipMandatory");

  /**
   * This is the longer sibling of Java_Activity_ClosedStatus. The two must stay distinct strings,
   * because with identical literals the second key() call would replace the first map entry.
   */
  public static final DisplayKey Java_Activity_ClosedStatusNoUser =
        key("Java.Activity.ClosedStatusNoUser");

  /**
   * These five AboutDialog keys and the four earlier ones give nine entries under
   * "Java.AboutDialog.", registered in three separate runs at different points of initialization.
   */
  public static final DisplayKey Java_AboutDialog_Title =
        key("Java.AboutDialog.Title");
  public static final DisplayKey Java_AboutDialog_AppVersion =
        key("Java.AboutDialog.AppVersion");
  /**
   * "Java.AboutDialog.On" and ".Off" are separate entries; nothing here maps a boolean to either
   * one.
   */
  public static final DisplayKey Java_AboutDialog_On =
        key("Java.AboutDialog.On");
  public static final DisplayKey Java_AboutDialog_Off =
        key("Java.AboutDialog.Off");
  public static final DisplayKey Java_AboutDialog_PreviewWarning =
        key("Java.AboutDialog.PreviewWarning");

  /**
   * "Java.Admin.AuthorityLimits.Custom" uses "AuthorityLimits", a different segment from the
   * "AuthorityLimitProfile" keys above. The two sets share only the characters
   * "Java.Admin.AuthorityLimit", not a common dotted prefix.
   */
  public static final DisplayKey Java_Admin_AuthorityLimits_Custom =
      key("Java.Admin.AuthorityLimits.Custom");

  /**
   * The Rules keys here use both "ScriptParameter" and "EditScriptParameters" as their third
   * segment, so they fall under two different sub-prefixes.
   */
  public static final DisplayKey Java_Admin_Rules_ScriptParameter_InvalidDecimal =
        key("Java.Admin.Rules.ScriptParameter.InvalidDecimal");
  public static final DisplayKey Java_Admin_Rules_EditScriptParameters_Title =
        key("Java.Admin.Rules.EditScriptParameters.Title");

  public static final DisplayKey Java_Admin_User_CurrentPasswordIncorrect =
        key("Java.Admin.User.CurrentPasswordIncorrect");
  public static final DisplayKey Java_Admin_User_AuthorityLimitError =
        key("Java.Admin.User.AuthorityLimitError");
  
  /**
   * The five Workflow.Manage keys are registered in a row. Each is one entry, and none refers to
   * another.
   */
  public static final DisplayKey Java_Admin_Workflow_Manage_Active =
        key("Java.Admin.Workflow.Manage.Active");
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

  /**
   * "Java.Currency.StorageScaleExceedsMoneyScale" is the only key in this file under
   * "Java.Currency.".
   */
  public static final DisplayKey Java_Currency_StorageScaleExceedsMoneyScale =
        key("Java.Currency.StorageScaleExceedsMoneyScale");

  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_ConsistencyCheck_SameStagingTableSpecifiedTwice = key( "Java.Web.ConsistencyCheck.SameStagingTableSpecifiedTwice" );
  /**
   * Each annotation applies only to the single declaration after it, so every one-line field in
   * this run needs its own copy.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_ConsistencyCheck_SameTableSpecifiedTwice = key( "Java.Web.ConsistencyCheck.SameTableSpecifiedTwice" );
  /**
   * "Java.Web.ConsistencyCheck.SameTypelistTableSpecifiedTwice" and its two neighbours differ only
   * in the middle of the last segment; each is a full, separate string.
   */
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
  /**
   * "Java.Web.ConsistencyCheck.TypeCode" is one of nine ConsistencyCheck keys registered back to
   * back, and they share only their prefix.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_ConsistencyCheck_TypeCode = key( "Java.Web.ConsistencyCheck.TypeCode" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_ConsistencyCheck_TypelistTableShouldExistInDataModel = key( "Java.Web.ConsistencyCheck.TypelistTableShouldExistInDataModel" );
  /**
   * The Java.Web.Image keys all end in ".AltText". That common last segment is part of each
   * string, not a separate entry.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Image_Error_AltText = key( "Java.Web.Image.Error.AltText" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Web_Image_Search_AltText = key( "Java.Web.Image.Search.AltText" );
  /**
   * The sort keys come in four combinations, Primary or Secondary with Ascending or Descending,
   * and each is spelled out as its own literal; no code assembles them from parts.
   */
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
  /**
   * The four WorkItemFilter keys share the prefix "Java.WorkItemFilter." and are otherwise
   * independent.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkItemFilter_AllActive = key( "Java.WorkItemFilter.AllActive" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkItemFilter_AllErrors = key( "Java.WorkItemFilter.AllErrors" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkItemFilter_AllFailures = key( "Java.WorkItemFilter.AllFailures" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkItemFilter_AllProblems = key( "Java.WorkItemFilter.AllProblems" );
  /**
   * The workflow keys that follow use several second segments, such as Workflow, WorkflowEvent and
   * WorkflowStep. Those are different strings, so the prefix "Java.Workflow." matches only the
   * first kind.
   */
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
  /**
   * "Java.Workflow.Definition.NotFound" and the later "Java.Workflow.Step.Definition.NotFound" end
   * alike but differ in the middle, so they are two keys.
   */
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
  /**
   * The Workflow.Log keys run from Advance to Started. Each is registered separately in
   * declaration order, which here is alphabetical, although nothing in the code requires that.
   */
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
  /**
   * "Java.Workflow.MessageStep.DestinationId" and ".DestinationNotFound" begin alike but are
   * distinct whole-string entries.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_MessageStep_DestinationId = key( "Java.Workflow.MessageStep.DestinationId" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_MessageStep_DestinationNotFound = key( "Java.Workflow.MessageStep.DestinationNotFound" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_MessageStep_EventName = key( "Java.Workflow.MessageStep.EventName" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflow_Notification_DisplayName = key( "Java.Workflow.Notification.DisplayName" );
  /**
   * The four Workflow.Script keys, Enter, Exit, Finish and Init, each end in ".DisplayName"; that
   * shared ending does not make them one entry.
   */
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
  /**
   * The six Workflow.Symbol keys follow one another, and changing a literal here changes only that
   * one entry.
   */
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
   * "Java.WorkflowAssert.EmptyCondition" is the only key in this file with the
   * "Java.WorkflowAssert." prefix.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowAssert_EmptyCondition = key( "Java.WorkflowAssert.EmptyCondition" );
  /**
   * The six WorkflowEvent keys sit under "Java.WorkflowEvent.". A filter on "Java.Workflow." does
   * not match them, because the character after "Workflow" here is "E" rather than a dot.
   */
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
  /**
   * "Java.WorkflowProcess.Locale.Expression" and ".Type" share their first three segments; only
   * the fourth tells them apart.
   */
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
   * Seven keys share the prefix "Java.WorkflowScript.Exppression." exactly as written here, and
   * one more key shares only "Java.WorkflowScript.". Lookups by text must use the same spelling as
   * these literals.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowScript_Exppression_Boolean = key( "Java.WorkflowScript.Exppression.Boolean" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowScript_Exppression_Comments = key( "Java.WorkflowScript.Exppression.Comments" );
  /**
   * Four of these keys add an "ElementName" segment, giving five-segment strings. They coexist in
   * the flat map with the four-segment keys under the same prefix.
   */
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
  /**
   * The seven WorkflowStep keys are registered in a row under "Java.WorkflowStep.", and
   * Branch.Next is the only four-segment one among them.
   */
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
  /**
   * The five WorkflowTimeout keys mix three-segment entries such as ".Both" with four-segment ones
   * such as ".Absolute.Type"; differences in depth carry no meaning for the map.
   */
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
  /**
   * The three WorkflowValidationException keys each start their last segment with "Activity", yet
   * they are three separate strings.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowValidationException_ActivityApproval = key( "Java.WorkflowValidationException.ActivityApproval" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowValidationException_ActivityDecline = key( "Java.WorkflowValidationException.ActivityDecline" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_WorkflowValidationException_ActivityRequestChanges = key( "Java.WorkflowValidationException.ActivityRequestChanges" );
  /**
   * These four keys use the plural "Workflows" as their second segment. A filter on
   * "Java.Workflow." misses them, while one on "Java.Workflow" without the dot also picks up the
   * WorkflowEvent, WorkflowStep and other keys above.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflows_Error = key( "Java.Workflows.Error" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflows_Started = key( "Java.Workflows.Started" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflows_Waiting = key( "Java.Workflows.Waiting" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Java_Workflows_Waiting5Days = key( "Java.Workflows.Waiting5Days" );
  /**
   * These keys use "Javascript" as their first segment. A prefix filter on "Java." does not match
   * them, but one on "Java" without the dot does.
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
   * LITERAL is the one key in this file with no dot: the string passed to key() is exactly the
   * field name, stored as a single word.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey LITERAL = key( "LITERAL" );
  /**
   * The 31 Validator keys use the two-segment form "Validator." plus a name and are declared in
   * alphabetical order of that name. Upper-case names among them are stored as written.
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
  /**
   * "Validator.Money", ".NonNegativeMoney" and ".PositiveMoney" are three separate keys; nothing
   * in this class ranks or relates the conditions their names describe.
   */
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
  /**
   * The three Velocity keys use a first segment found nowhere else in this file, and two of them
   * share "Velocity.Print.RootStart.".
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Velocity_DatePicker_Help = key( "Velocity.DatePicker.Help" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Velocity_Print_RootStart_LoggedInUser = key( "Velocity.Print.RootStart.LoggedInUser" );
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Velocity_Print_RootStart_Page = key( "Velocity.Print.RootStart.Page" );
  /**
   * The seven Web.Address.AutoFill keys are grouped by a fourth segment, AddressField, CityState,
   * County or PostalCode, and each full string is one entry.
   */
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
   * "Web.Dictionary" is itself a key and also the prefix of the Web.Dictionary keys that follow.
   * As with "Button.Search", the short and long strings are independent entries.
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
   * The ten Entities.Attributes keys, from Assignable to ViewEntity, are five-segment strings,
   * each registered on its own.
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
  @SuppressWarnings({"UnusedDeclaration"})
  public static final DisplayKey Web_Dictionary_Filters_AllProps = key( "Web.Dictionary.Filters.AllProps" );

  // Web.InternalTools.DBConsistCheckRun.* display keys
  public static final DisplayKey Web_InternalTools_DBConsistCheckRun_SelectedTableGroups = key("Web.InternalTools.DBConsistCheckRun.SelectedTableGroups");
  /**
   * This run registers ten keys in all under "Web.InternalTools.DBConsistCheckRun.", one per line;
   * the map sees ten unrelated strings.
   */
  public static final DisplayKey Web_InternalTools_DBConsistCheckRun_SelectedTables = key("Web.InternalTools.DBConsistCheckRun.SelectedTables");
  /**
   * SpecifyTablegroups has a lower-case "g", while SelectedTableGroups above uses upper case, and
   * lookups must match each spelling as written.
   */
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
  /**
   * The three DBConsistencyCheckBatchProcess keys use the longer "DBConsistencyCheck" segment, not
   * "DBConsistCheck", so they sit under a different prefix from the run keys above.
   */
  public static final DisplayKey Web_InternalTools_DBConsistencyCheckBatchProcess_BadSecondArg = key("Web.InternalTools.DBConsistencyCheckBatchProcess.BadSecondArg");
  public static final DisplayKey Web_InternalTools_DBConsistencyCheckBatchProcess_WrongNumArgs = key("Web.InternalTools.DBConsistencyCheckBatchProcess.WrongNumArgs");

  /**
   * "Web.InternalTools.DatabaseStorage" differs from the later
   * "Web.InternalTools.InfoPages.DatabaseStorage" by the InfoPages segment, so the two are
   * separate entries.
   */
  public static final DisplayKey Web_InternalTools_DatabaseStorage = key("Web.InternalTools.DatabaseStorage");
  public static final DisplayKey Web_InternalTools_Description = key("Web.InternalTools.Description");
  /**
   * "Web.InternalTools.Dictionary" and the earlier "Web.Dictionary" share a last segment but not a
   * prefix, and the map holds both.
   */
  public static final DisplayKey Web_InternalTools_Dictionary = key("Web.InternalTools.Dictionary");

  // Web.InternalTools.InfoPages.* display keys
  public static final DisplayKey Web_InternalTools_InfoPages_Archive = key("Web.InternalTools.InfoPages.Archive");
  /**
   * "Web.InternalTools.InfoPages.Archive", ".ArchiveInfo" and ".ArchivingInfo" are three different
   * strings despite their similar endings.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_ArchiveInfo = key("Web.InternalTools.InfoPages.ArchiveInfo");
  public static final DisplayKey Web_InternalTools_InfoPages_ArchivingInfo = key("Web.InternalTools.InfoPages.ArchivingInfo");
  /**
   * This six-segment string has a last segment that starts with a lower-case "v", which the field
   * name copies; the next two ArchivingInfo keys start that segment with "V".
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
   * CacheInfo is a key of its own and the prefix of the large group that follows. Adding one more
   * key to the group means one more field and one more key() call, nothing else.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo = key("Web.InternalTools.InfoPages.CacheInfo");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_AgeDistribution = key("Web.InternalTools.InfoPages.CacheInfo.AgeDistribution");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_AgeDistributionByTime = key("Web.InternalTools.InfoPages.CacheInfo.AgeDistributionByTime");
  /**
   * The last segment "AgeDistributionTime0" ends in a digit. key() treats digits as ordinary
   * characters, so nothing is parsed from the string.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_AgeDistributionTime0 = key("Web.InternalTools.InfoPages.CacheInfo.AgeDistributionTime0");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_AgeDistributionTitle = key("Web.InternalTools.InfoPages.CacheInfo.AgeDistributionTitle");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_AreYouSureYouWantToClearTheCache = key("Web.InternalTools.InfoPages.CacheInfo.AreYouSureYouWantToClearTheCache");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_ArrayTotals = key("Web.InternalTools.InfoPages.CacheInfo.ArrayTotals");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_AutoRefresh = key("Web.InternalTools.InfoPages.CacheInfo.AutoRefresh");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_CacheFullInfo = key("Web.InternalTools.InfoPages.CacheInfo.CacheFullInfo");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_CacheSize = key("Web.InternalTools.InfoPages.CacheInfo.CacheSize");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_CsvOutputTitle = key("Web.InternalTools.InfoPages.CacheInfo.CsvOutputTitle");
  /**
   * Hit and miss keys come in several forms, such as CumulativeNumHits, NumHits and Hits, and each
   * form is its own string and its own entry.
   */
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
   * The initializer is split across two lines, which changes nothing: the expression is still
   * evaluated once, in declaration order.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_WhatIsInTheCacheTitle =
      key("Web.InternalTools.InfoPages.CacheInfo.WhatIsInTheCacheTitle");
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfo_Yesterday = key("Web.InternalTools.InfoPages.CacheInfo.Yesterday");
  /**
   * NumAsPartAndPercentage, Evictions and the keys after them come after Yesterday rather than in
   * alphabetical order. The map does not keep order, so their position matters only to readers of
   * this file.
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
   * "CacheInfoDetail" is a single segment, so this key does not start with
   * "Web.InternalTools.InfoPages.CacheInfo.", and a filter on that prefix leaves it out.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_CacheInfoDetail = key("Web.InternalTools.InfoPages.CacheInfoDetail");
  /**
   * The longer DBCatalogStatistics keys are split over two lines; the split has no effect on
   * evaluation.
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
  /**
   * DBInfo, DBParameters, DBTableInfo and DDInfo are four-segment keys, while the DMVInfo key adds
   * ".Title" as a fifth segment.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DBInfo = key("Web.InternalTools.InfoPages.DBInfo");
  public static final DisplayKey Web_InternalTools_InfoPages_DBParameters = key("Web.InternalTools.InfoPages.DBParameters");
  public static final DisplayKey Web_InternalTools_InfoPages_DBTableInfo = key("Web.InternalTools.InfoPages.DBTableInfo");
  public static final DisplayKey Web_InternalTools_InfoPages_DDInfo = key("Web.InternalTools.InfoPages.DDInfo");
  public static final DisplayKey Web_InternalTools_InfoPages_DMVInfo_Title = key("Web.InternalTools.InfoPages.DMVInfo.Title");
//
// Display keys for the data distribution info pages
//

  public static final DisplayKey Web_InternalTools_InfoPages_DataDistributionInfo
    = key("Web.InternalTools.InfoPages.DataDistributionInfo");
  /**
   * The page key "Web.InternalTools.InfoPages.DataDistributionInfo", just above, does not start
   * with "Web.InternalTools.InfoPages.DataDistribution.". A filter on that prefix therefore
   * returns the keys from this one onward but not the page key, and the leading "=" on the
   * continuation lines is layout only.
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
  /**
   * NoMinMaxDates here and MinMaxDates further down are two keys. Looking up one never finds the
   * other, because whole strings are compared.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_NoMinMaxDates
    = key("Web.InternalTools.InfoPages.DataDistribution.NoMinMaxDates");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_NumberThreads
    = key("Web.InternalTools.InfoPages.DataDistribution.NumberThreads");
  /**
   * NumberThreads and NumberThreadsHelp are a base key and a suffixed key, the same arrangement as
   * the button tooltip pairs, and they are linked only by their spelling.
   */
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
   * AllTables and NotAllTables occur under both DataDistribution and DatabaseStorage. The
   * different fourth segment keeps all four as separate entries.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_AllTables
    = key("Web.InternalTools.InfoPages.DataDistribution.AllTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_NotAllTables
    = key("Web.InternalTools.InfoPages.DataDistribution.NotAllTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_AvailableTables
    = key("Web.InternalTools.InfoPages.DataDistribution.AvailableTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_AdHoc
    = key("Web.InternalTools.InfoPages.DataDistribution.AdHoc");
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
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_DownloadCombinedZip
    = key("Web.InternalTools.InfoPages.DataDistribution.DownloadCombinedZip");
  /**
   * DownloadComparisonZip is the last DataDistribution key. With Download, DownloadZip and
   * DownloadCombinedZip it makes four download entries under that prefix.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DataDistribution_DownloadComparisonZip
    = key("Web.InternalTools.InfoPages.DataDistribution.DownloadComparisonZip");

//
// Display keys for the database info pages
//

  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo
    = key("Web.InternalTools.InfoPages.DatabaseInfo");
  /**
   * "Web.InternalTools.InfoPages.DatabaseInfo" is registered as its own key as well as being the
   * prefix of the keys that follow, like the other page keys in this part of the file.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_DBActivityStatsErrorMsg
    = key("Web.InternalTools.InfoPages.DatabaseInfo.DBActivityStatsErrorMsg");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseInfo_FootNote
    = key("Web.InternalTools.InfoPages.DatabaseInfo.FootNote");
  /**
   * The ActivityStats keys split into SummaryLists and EntityLists at the sixth segment, giving
   * seven-segment strings, and the map stores each one whole.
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
   * Thirteen StatisticsTable keys are registered in sequence under
   * "Web.InternalTools.InfoPages.DatabaseInfo.StatisticsTable.".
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
   * The seven TotalsTable keys end the DatabaseInfo group. NumReadRetries and
   * NumSuccessfulReadRetries differ by one word in the middle, which is enough to make separate
   * entries.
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
   * The DatabaseParameters group has four entries: the page key, plus Download,
   * ParametersNotAvailable and Parameters.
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
   * Several DatabaseStorage keys carry "Compression" in their last segment, among them
   * EstimateCompression, CompressionLevels and CompressionRatio. Each is a whole string, and there
   * is no shared compression entry.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_DataCompressionAllTables
    = key("Web.InternalTools.InfoPages.DatabaseStorage.DataCompressionAllTables");
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseStorage_EstimateCompression
    = key("Web.InternalTools.InfoPages.DatabaseStorage.EstimateCompression");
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
   * DatabaseTableInfo spells "Database" in full, unlike the DBTableInfo key above, so the two page
   * keys are different strings.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo");
  /**
   * The five DatabaseSchemaVerification keys have six segments and share the prefix up to that
   * segment; Download is the first of them.
   */
  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_DatabaseSchemaVerification_Download
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.DatabaseSchemaVerification.Download");
	  /**
	   * Tab characters in the indentation from here on are only whitespace, and the compiler reads
	   * these declarations the same as space-indented ones.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_DatabaseSchemaVerification_NoErrors
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.DatabaseSchemaVerification.NoErrors");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_DatabaseSchemaVerification_NotYetVerified
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.DatabaseSchemaVerification.NotYetVerified");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_DatabaseSchemaVerification_ErrorMessage
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.DatabaseSchemaVerification.ErrorMessage");

	  /**
	   * The trailing space after the field name, before the line break, has no effect on the
	   * declaration.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_DatabaseSchemaVerification_Verify 
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.DatabaseSchemaVerification.Verify");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Download 
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Download");
	  
	  /**
	   * "FKConstraint.Constraint" and the later "PKConstraint.Constraint" end the same but differ
	   * in the fifth segment, so they are two entries.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_FKConstraint_Constraint
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.FKConstraint.Constraint");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_FKConstraint_ForeignKeyColumn
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.FKConstraint.ForeignKeyColumn");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_FKConstraint_ReferencedTableColumn
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.FKConstraint.ReferencedTableColumn");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_FKConstraint_Table
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.FKConstraint.Table");
	  
	  /**
	   * FKConstraints, with a final "s", is a five-segment key next to the six-segment
	   * FKConstraint keys. The extra letter makes it a separate string rather than a dotted prefix
	   * of them.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_FKConstraints
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.FKConstraints");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Index_Clustered
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Index.Clustered");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Index_Description
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Index.Description");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Index_ExpectedToBeCovering
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Index.ExpectedToBeCovering");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Index_Extension
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Index.Extension");
	  
	  /**
	   * Index.Index repeats the same word as its last two segments; the map sees only the full
	   * string.
	   */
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
	   * IndexesWithSharedPrefixes is both a key and the prefix of ColumnName and TableNameFilter,
	   * three separate entries in all.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_IndexesWithSharedPrefixes_ColumnName
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.IndexesWithSharedPrefixes.ColumnName");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_IndexesWithSharedPrefixes_TableNameFilter
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.IndexesWithSharedPrefixes.TableNameFilter");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_NoPartitionedIndexesFound
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.NoPartitionedIndexesFound");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PartitionedIndexes
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PartitionedIndexes");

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
	  
	  /**
	   * PossiblyRedundantBackingFKIndex is registered as a key and then as the prefix of five
	   * longer keys, and each of the six is independent.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_PossiblyRedundantBackingFKIndex
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.PossiblyRedundantBackingFKIndex");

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
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_RowsNotAvailable
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.RowsNotAvailable");
	  
	  /**
	   * Rows is a key and the prefix of the eight Rows keys that follow. RowsNotAvailable, just
	   * above, is a separate key that does not start with "Rows.".
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_AndMinMaxRowLengths
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.AndMinMaxRowLengths");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_MaxLength
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.MaxLength");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_MinLength
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.MinLength");

	  /**
	   * Rows.NumColumns and Rows.NumberOfColumns are two different strings and so two entries; a
	   * lookup must name the exact one it wants.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_NumColumns
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.NumColumns");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_NumNullableColumns
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.NumNullableColumns");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_NumberOfColumns
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.NumberOfColumns");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_SubType
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.SubType");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_Table
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.Table");
	  
	  /**
	   * The declaration here is indented with a tab and its initializer line with spaces; mixed
	   * whitespace has no effect on compilation.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_SelectTable 
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.SelectTable");

	  /**
	   * TablesWithUnusedColumns is a key and the prefix of three more: DropUnusedColumnsSQL,
	   * NumberOfUnusedColumns and TableName.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_TablesWithUnusedColumns
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.TablesWithUnusedColumns");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_TablesWithUnusedColumns_DropUnusedColumnsSQL
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.TablesWithUnusedColumns.DropUnusedColumnsSQL");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_TablesWithUnusedColumns_NumberOfUnusedColumns
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.TablesWithUnusedColumns.NumberOfUnusedColumns");

	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_TablesWithUnusedColumns_TableName
	    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.TablesWithUnusedColumns.TableName");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_DatabaseTableInfo_ViewDatabaseInfo 
    = key("Web.InternalTools.InfoPages.DatabaseTableInfo.ViewDatabaseInfo");


	  /**
	   * DisablePaging and the EnablePaging key below sit directly under InfoPages with four
	   * segments each, and they share no entry.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_DisablePaging = key("Web.InternalTools.InfoPages.DisablePaging");

	  public static final DisplayKey Web_InternalTools_InfoPages_EnablePaging = key("Web.InternalTools.InfoPages.EnablePaging");

	  /**
	   * InstrumentationInfo is a key and the prefix of the 24 keys below it, from AWRSnapshots to
	   * TotalNumberOfTasks.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo = key("Web.InternalTools.InfoPages.InstrumentationInfo");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_AWRSnapshots = key("Web.InternalTools.InfoPages.InstrumentationInfo.AWRSnapshots");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_AppServerName = key("Web.InternalTools.InfoPages.InstrumentationInfo.AppServerName");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_AppServers = key("Web.InternalTools.InfoPages.InstrumentationInfo.AppServers");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_Description = key("Web.InternalTools.InfoPages.InstrumentationInfo.Description");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_Download = key("Web.InternalTools.InfoPages.InstrumentationInfo.Download");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_DownloadAll = key("Web.InternalTools.InfoPages.InstrumentationInfo.DownloadAll");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_EndTime = key("Web.InternalTools.InfoPages.InstrumentationInfo.EndTime");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_ExecDuration = key("Web.InternalTools.InfoPages.InstrumentationInfo.ExecDuration");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_FailedOps = key("Web.InternalTools.InfoPages.InstrumentationInfo.FailedOps");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_ID = key("Web.InternalTools.InfoPages.InstrumentationInfo.ID");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_InstrumentedJavaTask = key("Web.InternalTools.InfoPages.InstrumentationInfo.InstrumentedJavaTask");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_InstrumentedJobAppServer = key("Web.InternalTools.InfoPages.InstrumentationInfo.InstrumentedJobAppServer");

	  /**
	   * InstrumentedJobAppServerCard is declared before InstrumentedJob, out of alphabetical
	   * order. The map does not keep order, so this placement changes nothing at run time.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_InstrumentedJobAppServerCard = key("Web.InternalTools.InfoPages.InstrumentationInfo.InstrumentedJobAppServerCard");
	  
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentationInfo_InstrumentedJob = key("Web.InternalTools.InfoPages.InstrumentationInfo.InstrumentedJob");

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
	   * The InstrumentedJobTaskLV keys form their own prefix,
	   * "Web.InternalTools.InfoPages.InstrumentedJobTaskLV.", separate from InstrumentationInfo;
	   * the segment is used as it stands.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_AffectedRowCount = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.AffectedRowCount");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_AppServerID = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.AppServerID");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_Description = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.Description");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_EndTime = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.EndTime");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_ExecDuration = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.ExecDuration");

	  // InstrumentedJobTaskLV
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_ExecutionOrder = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.ExecutionOrder");

	  // InstrumentedJobTaskLV
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_FiftiethPercentile = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.FiftiethPercentile");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_ID = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.ID");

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

	  /**
	   * Thread is the last InstrumentedJobTaskLV key; the InstrumentedJobThreadLV keys that come
	   * next use a different prefix.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobTaskLV_Thread = key("Web.InternalTools.InfoPages.InstrumentedJobTaskLV.Thread");

	  // InstrumentedJobThreadLV
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobThreadLV_AppServerID = key("Web.InternalTools.InfoPages.InstrumentedJobThreadLV.AppServerID");

	  /**
	   * InstrumentedJobThreadLV.Description and InstrumentedJobTaskLV.Description end alike but
	   * differ in the fifth segment, so each has its own entry.
	   */
	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobThreadLV_Description = key("Web.InternalTools.InfoPages.InstrumentedJobThreadLV.Description");

	  public static final DisplayKey Web_InternalTools_InfoPages_InstrumentedJobThreadLV_EndTime = key("Web.InternalTools.InfoPages.InstrumentedJobThreadLV.EndTime");

  /**
   * From here on the modifiers are written "public final static" instead of "public static final";
   * Java accepts either order and the fields behave the same.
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
  /**
   * TargetMajorVersion, TargetMinorVersion and TargetPlatformVersion are three UpgradeInfo keys
   * whose strings differ in one word each.
   */
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_TargetPlatformVersion = key("Web.InternalTools.InfoPages.UpgradeInfo.TargetPlatformVersion");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_UpdateStmt = key("Web.InternalTools.InfoPages.UpgradeInfo.UpdateStmt");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_UpgradeDatabaseStorageInfo = key("Web.InternalTools.InfoPages.UpgradeInfo.UpgradeDatabaseStorageInfo");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_UpgradeRowCounts = key("Web.InternalTools.InfoPages.UpgradeInfo.UpgradeRowCounts");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_UpgradeSteps = key("Web.InternalTools.InfoPages.UpgradeInfo.UpgradeSteps");
  /**
   * VersionTrigger, VersionTriggerStatements, VersionTriggers and VersionTriggersAndStatements are
   * four distinct strings. Even where one spelling begins another, the map treats each as a whole
   * key.
   */
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_VersionTrigger = key("Web.InternalTools.InfoPages.UpgradeInfo.VersionTrigger");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_VersionTriggerStatements = key("Web.InternalTools.InfoPages.UpgradeInfo.VersionTriggerStatements");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_VersionTriggers = key("Web.InternalTools.InfoPages.UpgradeInfo.VersionTriggers");
  public final static DisplayKey Web_InternalTools_InfoPages_UpgradeInfo_VersionTriggersAndStatements = key("Web.InternalTools.InfoPages.UpgradeInfo.VersionTriggersAndStatements");
  /**
   * Welcome is the last key under "Web.InternalTools.InfoPages."; the keys after it sit directly
   * under "Web.InternalTools.".
   */
  public final static DisplayKey Web_InternalTools_InfoPages_Welcome = key("Web.InternalTools.InfoPages.Welcome");
  /**
   * This key and the six after it share the prefix written in this literal. Their last segments,
   * such as dump and the start and stop entries, keep their lower-case first letters.
   */
  public final static DisplayKey Web_InternalTools_JProfiler = key("Web.InternalTools.JProfiler");
  public final static DisplayKey Web_InternalTools_JProfiler_dump = key("Web.InternalTools.JProfiler.dump");
  public final static DisplayKey Web_InternalTools_JProfiler_startcpu = key("Web.InternalTools.JProfiler.startcpu");
  public final static DisplayKey Web_InternalTools_JProfiler_startmemory = key("Web.InternalTools.JProfiler.startmemory");
  public final static DisplayKey Web_InternalTools_JProfiler_startthread = key("Web.InternalTools.JProfiler.startthread");
  public final static DisplayKey Web_InternalTools_JProfiler_stop = key("Web.InternalTools.JProfiler.stop");
  public final static DisplayKey Web_InternalTools_JProfiler_stopAndRestartCPUAndThread = key("Web.InternalTools.JProfiler.stopAndRestartCPUAndThread");
  /**
   * "Web.InternalTools.Link" and the "Web.InternalTools.UpLink" key below are separate
   * three-segment keys.
   */
  public final static DisplayKey Web_InternalTools_Link = key("Web.InternalTools.Link");
  /**
   * LocationsAccessed is both a key and the prefix of five more: ID, Locations, NumVisits,
   * Sections and Type.
   */
  public final static DisplayKey Web_InternalTools_LocationsAccessed = key("Web.InternalTools.LocationsAccessed");
  public final static DisplayKey Web_InternalTools_LocationsAccessed_ID = key("Web.InternalTools.LocationsAccessed.ID");
  public final static DisplayKey Web_InternalTools_LocationsAccessed_Locations = key("Web.InternalTools.LocationsAccessed.Locations");
  public final static DisplayKey Web_InternalTools_LocationsAccessed_NumVisits = key("Web.InternalTools.LocationsAccessed.NumVisits");
  public final static DisplayKey Web_InternalTools_LocationsAccessed_Sections = key("Web.InternalTools.LocationsAccessed.Sections");
  public final static DisplayKey Web_InternalTools_LocationsAccessed_Type = key("Web.InternalTools.LocationsAccessed.Type");
  public final static DisplayKey Web_InternalTools_LogDisplay = key("Web.InternalTools.LogDisplay");
  /**
   * The six MBean keys include "MBean.MBean" and "MBean.MBeans", which differ by one letter and so
   * take two entries.
   */
  public final static DisplayKey Web_InternalTools_MBean_Back = key("Web.InternalTools.MBean.Back");
  public final static DisplayKey Web_InternalTools_MBean_BeanName = key("Web.InternalTools.MBean.BeanName");
  public final static DisplayKey Web_InternalTools_MBean_MBean = key("Web.InternalTools.MBean.MBean");
  public final static DisplayKey Web_InternalTools_MBean_MBeans = key("Web.InternalTools.MBean.MBeans");
  public final static DisplayKey Web_InternalTools_MBean_PropertyName = key("Web.InternalTools.MBean.PropertyName");
  public final static DisplayKey Web_InternalTools_MBean_Value = key("Web.InternalTools.MBean.Value");
  /**
   * The eight ObjectGraph keys have no bare "Web.InternalTools.ObjectGraph" key, unlike
   * LocationsAccessed; that prefix exists only inside these strings.
   */
  public final static DisplayKey Web_InternalTools_ObjectGraph_From = key("Web.InternalTools.ObjectGraph.From");
  public final static DisplayKey Web_InternalTools_ObjectGraph_LinkName = key("Web.InternalTools.ObjectGraph.LinkName");
  public final static DisplayKey Web_InternalTools_ObjectGraph_Menu = key("Web.InternalTools.ObjectGraph.Menu");
  public final static DisplayKey Web_InternalTools_ObjectGraph_Name = key("Web.InternalTools.ObjectGraph.Name");
  public final static DisplayKey Web_InternalTools_ObjectGraph_Parent = key("Web.InternalTools.ObjectGraph.Parent");
  public final static DisplayKey Web_InternalTools_ObjectGraph_Refresh = key("Web.InternalTools.ObjectGraph.Refresh");
  public final static DisplayKey Web_InternalTools_ObjectGraph_Root = key("Web.InternalTools.ObjectGraph.Root");
  public final static DisplayKey Web_InternalTools_ObjectGraph_To = key("Web.InternalTools.ObjectGraph.To");
  /**
   * The nine Profiler.ViewType keys are all five-segment strings under
   * "Web.InternalTools.Profiler.ViewType.".
   */
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_AggregatedQueries = key("Web.InternalTools.Profiler.ViewType.AggregatedQueries");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_Chrono = key("Web.InternalTools.Profiler.ViewType.Chrono");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_Elapsed = key("Web.InternalTools.Profiler.ViewType.Elapsed");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_GroupFrames = key("Web.InternalTools.Profiler.ViewType.GroupFrames");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_GroupStacks = key("Web.InternalTools.Profiler.ViewType.GroupStacks");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_RuleExecution = key("Web.InternalTools.Profiler.ViewType.RuleExecution");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_SearchByQuery = key("Web.InternalTools.Profiler.ViewType.SearchByQuery");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_StackQuerySummary = key("Web.InternalTools.Profiler.ViewType.StackQuerySummary");
  public final static DisplayKey Web_InternalTools_Profiler_ViewType_StacksGrouped = key("Web.InternalTools.Profiler.ViewType.StacksGrouped");
  /**
   * Reload and ReloadUI are different segments, so keys under "Web.InternalTools.Reload." and
   * under "Web.InternalTools.ReloadUI." stay apart, and both bare keys are registered as well.
   */
  public final static DisplayKey Web_InternalTools_Reload = key("Web.InternalTools.Reload");
  public final static DisplayKey Web_InternalTools_Reload_ClearGosuTemplateCache = key("Web.InternalTools.Reload.ClearGosuTemplateCache");
  public final static DisplayKey Web_InternalTools_Reload_DisplayNames = key("Web.InternalTools.Reload.DisplayNames");
  public final static DisplayKey Web_InternalTools_Reload_GSTemplates = key("Web.InternalTools.Reload.GSTemplates");
  public final static DisplayKey Web_InternalTools_Reload_PCF = key("Web.InternalTools.Reload.PCF");
  public final static DisplayKey Web_InternalTools_Reload_WorkflowEngine = key("Web.InternalTools.Reload.WorkflowEngine");
  public final static DisplayKey Web_InternalTools_ReloadUI = key("Web.InternalTools.ReloadUI");
  public final static DisplayKey Web_InternalTools_ReloadUI_Message = key("Web.InternalTools.ReloadUI.Message");
  public final static DisplayKey Web_InternalTools_ReloadUI_Reload = key("Web.InternalTools.ReloadUI.Reload");
  /**
   * SampleData and SampleDataParams are separate bare keys, each with its own dotted children.
   */
  public final static DisplayKey Web_InternalTools_SampleData = key("Web.InternalTools.SampleData");
  public final static DisplayKey Web_InternalTools_SampleData_ClickToCreate = key("Web.InternalTools.SampleData.ClickToCreate");
  public final static DisplayKey Web_InternalTools_SampleData_Created = key("Web.InternalTools.SampleData.Created");
  public final static DisplayKey Web_InternalTools_SampleDataParams = key("Web.InternalTools.SampleDataParams");
  public final static DisplayKey Web_InternalTools_SampleDataParams_GenData = key("Web.InternalTools.SampleDataParams.GenData");
  /**
   * ServerToolsDisclaimer and UnsupportedToolsDisclaimer are two distinct keys, registered some
   * way apart.
   */
  public final static DisplayKey Web_InternalTools_ServerToolsDisclaimer = key("Web.InternalTools.ServerToolsDisclaimer");
  /**
   * SetLogLevel is a key and the prefix of five more.
   */
  public final static DisplayKey Web_InternalTools_SetLogLevel = key("Web.InternalTools.SetLogLevel");
  public final static DisplayKey Web_InternalTools_SetLogLevel_Categories = key("Web.InternalTools.SetLogLevel.Categories");
  public final static DisplayKey Web_InternalTools_SetLogLevel_LevelNotSelected = key("Web.InternalTools.SetLogLevel.LevelNotSelected");
  public final static DisplayKey Web_InternalTools_SetLogLevel_LevelText = key("Web.InternalTools.SetLogLevel.LevelText");
  public final static DisplayKey Web_InternalTools_SetLogLevel_Levels = key("Web.InternalTools.SetLogLevel.Levels");
  public final static DisplayKey Web_InternalTools_SetLogLevel_SetLevel = key("Web.InternalTools.SetLogLevel.SetLevel");
  /**
   * SmokeTests is a key and the prefix of thirteen more, from Delay to TreeView.
   */
  public final static DisplayKey Web_InternalTools_SmokeTests = key("Web.InternalTools.SmokeTests");
  public final static DisplayKey Web_InternalTools_SmokeTests_Delay = key("Web.InternalTools.SmokeTests.Delay");
  public final static DisplayKey Web_InternalTools_SmokeTests_Loops = key("Web.InternalTools.SmokeTests.Loops");
  public final static DisplayKey Web_InternalTools_SmokeTests_Message = key("Web.InternalTools.SmokeTests.Message");
  public final static DisplayKey Web_InternalTools_SmokeTests_OfferToStop = key("Web.InternalTools.SmokeTests.OfferToStop");
  /**
   * Run, RunAll, RunChecked and RunScratchScript all begin with "Run" but are four whole-string
   * entries.
   */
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
  /**
   * UpdateAllDates is a key and the prefix of seven more, of which ZeroOffsetError is the last.
   */
  public final static DisplayKey Web_InternalTools_UpdateAllDates = key("Web.InternalTools.UpdateAllDates");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_LastMessage = key("Web.InternalTools.UpdateAllDates.LastMessage");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_LastUpdate = key("Web.InternalTools.UpdateAllDates.LastUpdate");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_Messages = key("Web.InternalTools.UpdateAllDates.Messages");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_TransactionSize = key("Web.InternalTools.UpdateAllDates.TransactionSize");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_UpdateDates = key("Web.InternalTools.UpdateAllDates.UpdateDates");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_UpdateDays = key("Web.InternalTools.UpdateAllDates.UpdateDays");
  public final static DisplayKey Web_InternalTools_UpdateAllDates_ZeroOffsetError = key("Web.InternalTools.UpdateAllDates.ZeroOffsetError");
  /**
   * Verification is followed by Failed, Message, Succeeded and VerifyAll under its prefix, five
   * entries in all.
   */
  public final static DisplayKey Web_InternalTools_Verification = key("Web.InternalTools.Verification");
  public final static DisplayKey Web_InternalTools_Verification_Failed = key("Web.InternalTools.Verification.Failed");
  public final static DisplayKey Web_InternalTools_Verification_Message = key("Web.InternalTools.Verification.Message");
  public final static DisplayKey Web_InternalTools_Verification_Succeeded = key("Web.InternalTools.Verification.Succeeded");
  public final static DisplayKey Web_InternalTools_Verification_VerifyAll = key("Web.InternalTools.Verification.VerifyAll");
  /**
   * ViewLogs.ViewLogs repeats the segment of the bare ViewLogs key; the two strings differ, so
   * both are entries.
   */
  public final static DisplayKey Web_InternalTools_ViewLogs = key("Web.InternalTools.ViewLogs");
  public final static DisplayKey Web_InternalTools_ViewLogs_LogFile = key("Web.InternalTools.ViewLogs.LogFile");
  public final static DisplayKey Web_InternalTools_ViewLogs_LogFilterRegex = key("Web.InternalTools.ViewLogs.LogFilterRegex");
  public final static DisplayKey Web_InternalTools_ViewLogs_MaxLines = key("Web.InternalTools.ViewLogs.MaxLines");
  /**
   * MaxLines and its three message keys are four strings that begin
   * "Web.InternalTools.ViewLogs.MaxLines"; each is its own entry.
   */
  public final static DisplayKey Web_InternalTools_ViewLogs_MaxLinesNotSpecifiedMsg = key("Web.InternalTools.ViewLogs.MaxLinesNotSpecifiedMsg");
  public final static DisplayKey Web_InternalTools_ViewLogs_MaxLinesTooBigMsg = key("Web.InternalTools.ViewLogs.MaxLinesTooBigMsg");
  public final static DisplayKey Web_InternalTools_ViewLogs_MaxLinesTooSmallMsg = key("Web.InternalTools.ViewLogs.MaxLinesTooSmallMsg");
  public final static DisplayKey Web_InternalTools_ViewLogs_ViewLogs = key("Web.InternalTools.ViewLogs.ViewLogs");
  /**
   * WorkQueueInfo and WorkQueueLv are different segments, so these two keys and the sixteen
   * WorkQueueLv keys after them fall under separate prefixes.
   */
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
  /**
   * WriterStatus is both a key and the prefix of the four five-segment keys that follow.
   */
  public final static DisplayKey Web_InternalTools_WorkQueueLv_WriterStatus = key("Web.InternalTools.WorkQueueLv.WriterStatus");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_WriterStatus_LastExecuted = key("Web.InternalTools.WorkQueueLv.WriterStatus.LastExecuted");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_WriterStatus_Message = key("Web.InternalTools.WorkQueueLv.WriterStatus.Message");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_WriterStatus_NeverExecuted = key("Web.InternalTools.WorkQueueLv.WriterStatus.NeverExecuted");
  public final static DisplayKey Web_InternalTools_WorkQueueLv_WriterStatus_Started = key("Web.InternalTools.WorkQueueLv.WriterStatus.Started");
  /**
   * The Web.LoadErrorRowsLV and Web.LoadErrorsInfo keys sit directly under "Web.".
   * LoadErrorRowsLV.LoadErrorRowsLV and LoadErrorsInfo.LoadErrorsInfo repeat their own second
   * segment.
   */
  public final static DisplayKey Web_LoadErrorRowsLV_LoadErrorRowsLV = key("Web.LoadErrorRowsLV.LoadErrorRowsLV");
  /**
   * Luwid here and LUWID under LoadErrorsInfo differ in case as well as prefix, and each lookup
   * must use the exact form.
   */
  public final static DisplayKey Web_LoadErrorRowsLV_Luwid = key("Web.LoadErrorRowsLV.Luwid");
  public final static DisplayKey Web_LoadErrorRowsLV_RowNumber = key("Web.LoadErrorRowsLV.RowNumber");
  public final static DisplayKey Web_LoadErrorsInfo_Count = key("Web.LoadErrorsInfo.Count");
  public final static DisplayKey Web_LoadErrorsInfo_Errormessage = key("Web.LoadErrorsInfo.Errormessage");
  public final static DisplayKey Web_LoadErrorsInfo_Errortype = key("Web.LoadErrorsInfo.Errortype");
  public final static DisplayKey Web_LoadErrorsInfo_LUWID = key("Web.LoadErrorsInfo.LUWID");
  public final static DisplayKey Web_LoadErrorsInfo_LoadErrorsInfo = key("Web.LoadErrorsInfo.LoadErrorsInfo");
  public final static DisplayKey Web_LoadErrorsInfo_Query = key("Web.LoadErrorsInfo.Query");
  public final static DisplayKey Web_LoadErrorsInfo_Tablename = key("Web.LoadErrorsInfo.Tablename");
  /**
   * "Web.Login.InvalidUsernamePassword" is the only key under "Web.Login.".
   */
  public final static DisplayKey Web_Login_InvalidUsernamePassword = key("Web.Login.InvalidUsernamePassword");
  public final static DisplayKey Web_PrintValue = key("Web.PrintValue");
  /**
   * "Web.QuickJump" is a bare key with one dotted child, "Web.QuickJump.Run".
   */
  public final static DisplayKey Web_QuickJump = key("Web.QuickJump");
  public final static DisplayKey Web_QuickJump_Run = key("Web.QuickJump.Run");
  public final static DisplayKey Web_TabBar_More = key("Web.TabBar.More");
  /**
   * This is the last key() call among the fields. Once it returns, every constant of this class is
   * in the map.
   */
  public final static DisplayKey Web_UserSearch_NotEnoughInfo = key("Web.UserSearch.NotEnoughInfo");

  /**
   * Protected and empty, so only a subclass constructor can call it. Every field is static, so
   * instances carry no state of their own, and no instance is needed to reach any key.
   */
  protected PLDisplayKeys() {}

  /**
   * Package-private, and returns the map object itself rather than a copy, so a put or remove made
   * by one caller changes what every later caller sees, while the static fields keep their own
   * references. Calling it triggers class initialization, so every field above is registered
   * before it returns; for example, getAllBaseKeys().get("Button.OK") == Button_OK holds. The map
   * is declared raw, so callers must cast the values they read to DisplayKey.
   */
  static HashMap getAllBaseKeys() { return _allKeys; }
  
  // Creates a display key registered in the shared key map.
  protected final static DisplayKey key(String keyData) {
    // A new DisplayKey is built on every call, even for a string already in the map, so each field
    // owns a distinct object. Construction happens before the put, so if the constructor throws,
    // nothing is added and the exception propagates out of the field initializer, failing class
    // initialization.
    DisplayKey key = new DisplayKey(keyData);
    // put keeps one entry per distinct string. A second key() call with the same text replaces the
    // stored value: the map size stays the same, get returns the newer object, and the earlier
    // field still holds the older one.
    _allKeys.put(keyData, key);
    // The method returns the same object it stored, so the field and the map entry share one
    // reference, and looking a key up by its string gives the same object as reading the constant.
    return key;
  }
}
