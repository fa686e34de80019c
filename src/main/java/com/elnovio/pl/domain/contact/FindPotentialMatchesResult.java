package com.elnovio.pl.domain.contact;

import gw.api.database.IQueryBeanResult;

/**
 * The result from looking for address book contacts that match a local contact: the matches
 * found, or the exception that kept the address book from answering.
 */
public class FindPotentialMatchesResult {

  private IQueryBeanResult _matches;
  private AddressBookUnavailableException _exception;

  /** Create a result holding the matches the address book returned */
  public static FindPotentialMatchesResult success(IQueryBeanResult matches) {
    return new FindPotentialMatchesResult(matches, null);
  }

  /** Create a result when the address book could not be reached; it holds no matches */
  public static FindPotentialMatchesResult error(AddressBookUnavailableException e) {
    return new FindPotentialMatchesResult(null, e);
  }

  /** Get the matching contacts, or null if the search failed */
  public IQueryBeanResult getMatches() {
    return _matches;
  }

  /** Get the exception that made the search fail, or null if it succeeded */
  public AddressBookUnavailableException getException() {
    return _exception;
  }

  private FindPotentialMatchesResult(IQueryBeanResult matches, AddressBookUnavailableException exception) {
    _matches = matches;
    _exception = exception;
  }
}
