package com.elnovio.pl.domain.contact;

import com.elnovio.commons.util.AbstractEnumConstant;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;

/**
 * The possible link statuses of a contact.
 * A DisplayKey is associated with each status so that a localized
 * message can be shown to the end-user.
 */
public class ContactLinkStatus extends AbstractEnumConstant {

  /** Contact is not linked. */
  public static final ContactLinkStatus UNLINKED =
      new ContactLinkStatus("Unlinked", "Unlinked", PLDisplayKeys.Java_ContactLinkStatus_Unlinked);

  /** Contact is linked, but was not found in the address book. */
  public static final ContactLinkStatus BROKEN =
      new ContactLinkStatus("Broken", "Linked - but the contact was not found in the address book.",
          PLDisplayKeys.Java_ContactLinkStatus_LinkBroken);

  /** Contact is linked, but not in sync because the remote contact was changed. */
  public static final ContactLinkStatus NOT_SYNCED =
      new ContactLinkStatus("NotSynced", "Linked - but not in sync because the remote contact was changed. " +
          "The local contact might or might not have changed since last sync.",
          PLDisplayKeys.Java_ContactLinkStatus_LinkedOutOfSync);

  /** Contact is linked, but not in sync because the local contact was changed. */
  public static final ContactLinkStatus SYNCED_REMOTE =
      new ContactLinkStatus("SyncedRemote", "Linked - but not in sync because the local contact was changed. " +
          "The remote contact has not changed since the last sync.",
          PLDisplayKeys.Java_ContactLinkStatus_LinkedOutOfSync);

  /** Contact is currently in sync with the External Address Book. */
  public static final ContactLinkStatus SYNCED =
      new ContactLinkStatus("Synced", "Synced", PLDisplayKeys.Java_ContactLinkStatus_LinkedInSync);

    /** Contact is unknown due to an error. */
    public static final ContactLinkStatus UNKNOWN =
        new ContactLinkStatus("Unknown", "Unknown - Address Book error occurred.", PLDisplayKeys.Java_ContactLinkStatus_Unknown);


  /**
   * The key for the localized user message. NOT_SYNCED and SYNCED_REMOTE share one key, so users
   * see the same text for both even though their display names differ.
   */
  private DisplayKey _messageKey;

  /**
   * Private constructor, so the constants declared above are the only instances this class
   * creates.
   */
  private ContactLinkStatus(final String strValue, final String strDisplayName, final DisplayKey messageKey) {
    super(strValue, strDisplayName);
    this._messageKey = messageKey;
  }

  /**
   * Use this key for text shown to end users, since the display names passed above are fixed
   * English strings.
   */
  public DisplayKey getMessageKey() {
    return _messageKey;
  }

}
