package com.elnovio.pl.domain.contact;

/**
 * Result of synchronizing a 'tracking' Contact to its matching 'exact' Contact in the external Address Book.
 * <p/>
 * The Contact is considered 'synchronized' if the data out of the local Contact match data for a Contact linked to it in
 * the external Address Book.
 */
public class SyncResult {
  /** The Contact resulting from the synchronization operation. The Contact will be linked to the external Address Book. */
  private Contact _syncedContact;
  /** The type of result of the synchronization operation */
  private SyncResultType _resultType;
  /** Details about an error that occurred, if applicable */
  private String _errorMessage;

  /** Create a result indicating the Contact was successfully synchronized with the external Address Book */
  public static SyncResult success(Contact syncedContact) {
    return new SyncResult(SyncResultType.SUCCESS, syncedContact, null);
  }

  /** Create a result indicating the Contact was not linked to the external Address Book */
  public static SyncResult notLinked() {
    // Carries neither a Contact nor an error message, so both getters return null for this result.
    return new SyncResult(SyncResultType.NOT_LINKED, null, null);
  }

  /** Create a result when an exception occurred while synchronizing the Contact with the external Address Book */
  public static SyncResult error(AddressBookUnavailableException e){
    // Only the localized message is kept; the exception is not retained and getSyncedContact
    // returns null.
    return new SyncResult(SyncResultType.ADAPTER_ERROR, null, e.getLocalizedMessage());
  }

  /** Get the type of result of the synchronization operation */
  public SyncResultType getResultType() {
    return _resultType;
  }

  /** Get the details about an error that occurred, if applicable */
  public String getErrorMessage(){
    return _errorMessage;
  }

  /** Get the Contact resulting from the synchronization operation. The Contact will be linked to the external Address Book. */
  public Contact getSyncedContact() {
    return _syncedContact;
  }

  /** Construct a SyncResult */
  private SyncResult(SyncResultType resultType, Contact syncedContact, String errorMessage) {
    _resultType = resultType;
    _errorMessage = errorMessage;
    _syncedContact = syncedContact;
  }
}
