package com.elnovio.pl.domain.contact;

/**
 * The kinds of result a linkTo/unlink operation with the address book can have (see LinkResult).
 */
public enum LinkResultType {
  /** a newly created contact */
  CREATED,
  /** an exact match with a contact */
  EXACT,
  /** a plausible match with a contact */
  PLAUSIBLE,
  /** an implausible match with a contact */
  IMPLAUSIBLE,
  /** a match with a contact whose type is incompatible */
  INCOMPATIBLE_TYPE,
  /** the address book returned more than one contact to link with */
  POTENTIAL_MATCHES,
  /** the user doesn't have the permission to link to the address book */
  NO_PERMISSION,
  /** there was an error with the address book adapter */
  ADAPTER_ERROR
}
