package com.elnovio.pl.domain.contact;

import entity.Contact;

/**
 * The result from trying to perform a sync operation.
 */
public class SyncResult {

  private SyncResultType _resultType;
  private String _errorMessage;
  private Contact _syncedContact;

  /**
   * @param previouslyUnsyncedContact the now previously unsynced contact (i.e. now linked to the address book).
   * May be null if unlinked from the address book.
   */
  static public SyncResult success(Contact previouslyUnsyncedContact) {
    return new SyncResult(SyncResultType.SUCCESS, previouslyUnsyncedContact, null);
  }

  static public SyncResult notLinked() {
    // Carries neither a contact nor a message.
    return new SyncResult(SyncResultType.NOT_LINKED, null, null);
  }

  /**
  * @return There is an error with the address book adapter
  */
  static public SyncResult error(AddressBookUnavailableException e) {
    // Only the localized message is kept. There is no synced contact.
    return new SyncResult(SyncResultType.ADAPTER_ERROR, null, e.getLocalizedMessage());
  }

  public SyncResultType getResultType() {
    return _resultType;
  }

  /**
  * @return the error message, if there is one
  */
  public String getErrorMessage() {
    return _errorMessage;
  }

  public Contact getSyncedContact() {
    return _syncedContact;
  }

  /**
   * Argument order is type, contact, message, which differs from the field order, so keep call
   * sites matching.
   */
  private SyncResult(SyncResultType resultType, Contact syncedContact, String errorMessage) {
    _resultType = resultType;
    _errorMessage = errorMessage;
    _syncedContact = syncedContact;
  }
}
