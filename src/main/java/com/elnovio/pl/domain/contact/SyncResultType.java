package com.elnovio.pl.domain.contact;

/**
 * The kinds of result a sync operation with the address book can have (see SyncResult).
 */
public enum SyncResultType {
  /** the contact was synced with the address book */
  SUCCESS,
  /** the contact is not linked to the address book, so there was nothing to sync */
  NOT_LINKED,
  /** there was an error with the address book adapter */
  ADAPTER_ERROR
}
