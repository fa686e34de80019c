package com.elnovio.pl.domain.contact;

import com.elnovio.pl.system.bundle.validation.BundleValidationResult;
import com.elnovio.pl.system.bundle.validation.EntityValidationException;

import gw.api.validation.IValidationResult;

/**
 * A result of attempting to link or create a Contact with an external Address Book
 */
public class LinkResult {
  /** Details about any error that occurred. This is applicable only if the result type is LinkResultType.ADAPTER_ERROR */
  private String _errorMessage;
  /**
   * Detailed validation result for a failed operation to add entries to the external Address Book.
   * This is applicable only if the result type is LinkResultType.ADAPTER_ERROR.
   */
  private IValidationResult _validationResult;
  /** The outcome of the link operation. */
  private LinkResultType _resultType;
  /**
   * The Contact to which another contact was linked, inexact matched Contact or whose data
   * was incompatible with the tracking Contact
   */
  private Contact _matchingContact;

  /** Create a successful result */
  public static LinkResult created() {
    // Only the result type is set. The error message, validation result and matching contact all
    // stay null.
    return new LinkResult(LinkResultType.CREATED, null, null, null);
  }

  /** Create a result in response to an exact match */
  public static LinkResult exact(Contact matchingContact) {
    // The match factories (exact, plausible, implausible, incompatibleType) differ only in result
    // type. Each stores the given Contact as is, with no null check.
    return new LinkResult(LinkResultType.EXACT, null, null, matchingContact);
  }

  /** Create a result in response to a plausible match */
  public static LinkResult plausible(Contact matchingContact) {
    return new LinkResult(LinkResultType.PLAUSIBLE, null, null, matchingContact);
  }

  /** Create a result in response to match that is available but found but not relevant */
  public static LinkResult implausible(Contact matchingContact) {
    return new LinkResult(LinkResultType.IMPLAUSIBLE, null, null, matchingContact);
  }

  /** Create a result in response to a match with an incompatible type */
  public static LinkResult incompatibleType(Contact matchingContact) {
    return new LinkResult(LinkResultType.INCOMPATIBLE_TYPE, null, null, matchingContact);
  }

  /** Create a result when potential matches to the contact are detected during exact match search */
  public static LinkResult potentialMatches() {
    // Unlike the match factories, no matching contact is recorded, so getMatchingContact returns
    // null for this result.
    return new LinkResult(LinkResultType.POTENTIAL_MATCHES, null, null, null);
  }

  /** Create a result in response to a link/creation attempt lacking permission */
  public static LinkResult noPermission() {
    return new LinkResult(LinkResultType.NO_PERMISSION, null, null, null);
  }

  /**
   * Create a result in response to an Address Book adapter error
   * @param e The error that occurred attempting to link / create an Contact and include it in the Address Book
   */
  public static LinkResult error(AddressBookUnavailableException e) {
    // Only the localized message is kept; the exception itself is not retained. The validation
    // result stays null, and a null e throws.
    return new LinkResult(LinkResultType.ADAPTER_ERROR, e.getLocalizedMessage(), null, null);
  }

  /**
   * Create a result in response to validation errors while writing to the Address Book
   * @param e The exception due to validation errors that occurred writing to the external Address Book
   */
  public static LinkResult error(EntityValidationException e) {
    // Only the first BundleValidationResult is kept and later ones are dropped.
    BundleValidationResult[] validationResults = e.getResults();
    // An empty results array gives a null validation result rather than failing.
    IValidationResult validationResult = validationResults.length > 0 ? validationResults[0].getResult() : null;
    return new LinkResult(LinkResultType.ADAPTER_ERROR, e.getLocalizedMessage(), validationResult, null);
  }

  /** Details about any error that occurred. This is applicable only if the result type is LinkResultType.ADAPTER_ERROR */
  public String getErrorMessage() {
    return _errorMessage;
  }

  /**
   * Detailed validation result for a failed operation to add entries to the external Address Book.
   * This is applicable only if the result type is LinkResultType.ADAPTER_ERROR
   */
  public IValidationResult getValidationResult() {
    return _validationResult;
  }

  /** The outcome of the link operation. */
  public LinkResultType getResultType() {
    return _resultType;
  }

  /**
   * The Contact to which another contact was linked, inexact matched Contact or whose data
   * was incompatible with the tracking Contact
   */
  public Contact getMatchingContact() {
    return _matchingContact;
  }

  /**
   * Construct a new LinkResult
   * @param resultType The outcome of the link operation.
   * @param errorMessage Details about any error that occurred.
   * @param validationResult Detailed validation result for a failed operation to add entries to the external Address Book.
   * @param matchingContact The Contact to which another contact was linked, inexact matched Contact or whose data
   * was incompatible with the tracking Contact
   */
  private LinkResult(LinkResultType resultType, String errorMessage, IValidationResult validationResult, Contact matchingContact) {
    _errorMessage = errorMessage;
    _validationResult = validationResult;
    _resultType = resultType;
    _matchingContact = matchingContact;
  }
}
