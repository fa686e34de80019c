/*
 * Deprecated enumeration, built on AbstractEnumConstant, of the states a local contact can have
 * relative to its address book copy. Because the constructor is private, the six constants
 * declared here are the only instances. Each one pairs a string value and an English display name
 * with a DisplayKey for its localized message.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.commons.util.AbstractEnumConstant;
import com.elnovio.pl.system.locale.DisplayKey;

@Deprecated
public class ContactLinkStatus extends AbstractEnumConstant {

  public static final ContactLinkStatus UNLINKED =
    new ContactLinkStatus("Unlinked", "Unlinked", new DisplayKey("Java.ContactLinkStatus.Unlinked"));

  public static final ContactLinkStatus BROKEN =
    new ContactLinkStatus("Broken", "Linked - but the contact was not found in the address book.", new DisplayKey("Java.ContactLinkStatus.LinkBroken"));

  /**
   * NOT_SYNCED and SYNCED_REMOTE share the LinkedOutOfSync key, so they show the same localized
   * message and differ only in value and display name.
   */
  public static final ContactLinkStatus NOT_SYNCED =
    new ContactLinkStatus("NotSynced", "Linked - but not in sync because the remote contact was changed. The local contact might or might not have changed since last sync.", new DisplayKey("Java.ContactLinkStatus.LinkedOutOfSync"));

  public static final ContactLinkStatus SYNCED_REMOTE =
    new ContactLinkStatus("SyncedRemote", "Linked - but not in sync because the local contact was changed. The remote contact has not changed since the last sync.", new DisplayKey("Java.ContactLinkStatus.LinkedOutOfSync"));

  public static final ContactLinkStatus SYNCED =
    new ContactLinkStatus("Synced", "Synced", new DisplayKey("Java.ContactLinkStatus.LinkedInSync"));

  public static final ContactLinkStatus UNKNOWN =
    new ContactLinkStatus("Unknown", "Unknown - Address Book error occurred.", new DisplayKey("Java.ContactLinkStatus.Unknown"));

  private ContactLinkStatus(String strValue, String strDisplayName, DisplayKey messageKey) {
    super(strValue, strDisplayName);
    _messageKey = messageKey;
  }

  public DisplayKey getMessageKey() {
    return _messageKey;
  }

  /**
   * Set in the constructor and never reassigned in this class.
   */
  private DisplayKey _messageKey;


}
