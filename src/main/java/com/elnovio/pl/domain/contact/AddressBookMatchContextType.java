package com.elnovio.pl.domain.contact;

/**
 * Why a local contact is being matched against the address book: to create a new address book
 * contact from it, or to link it to an existing one.
 */
public enum AddressBookMatchContextType {
  CREATING,
  LINKING
}
