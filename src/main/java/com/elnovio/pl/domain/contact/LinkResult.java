package com.elnovio.pl.domain.contact;

import entity.Contact;

import gw.api.validation.EntityValidationException;
import gw.api.validation.IValidationResult;
import gw.api.validation.ValidationExecutionResult;

import java.util.List;

/**
 * The result from trying to perform a linkTo/unlink operation with the address book.
 * In theory, there could be both a messageKey, and a validation errors group. However, the expectation
 * is that if the result is one of the errors (which has a non-null errorMessage), then
 * the associated ValidationResult may be null, and if the ValidationResult is present,
 * the message may be null.
 * <p/>
 * If the result is one of the non-error cases, both the validation errors and the message key
 * will be null.
 */
public class LinkResult {
    
  /**
   * Null for non-error results.
   */
  private String _errorMessage;
  private IValidationResult _validationResult;
  private LinkResultType _resultType;
  /**
   * Set only by exact, plausible, implausible and incompatibleType. Null for every other result.
   */
  private Contact _matchingContact; 

  /**
  * @return a result for a newly created contact
  */
  static public LinkResult created() {
    // No contact, message or validation result.
    return new LinkResult(LinkResultType.CREATED, null, null, null);
  }

  /**
  * @return a result for an exact match with the given contact
  */
  static public LinkResult exact(Contact matchingContact) {
    return new LinkResult(LinkResultType.EXACT, null, null, matchingContact);
  }

  /**
  * @return a result for a plausible match with the given contact
  */
  static public LinkResult plausible(Contact matchingContact) {
    return new LinkResult(LinkResultType.PLAUSIBLE, null, null, matchingContact);
  }

  /**
  * @return a result for an implausible match with the given contact
  */
  static public LinkResult implausible(Contact matchingContact) {
    return new LinkResult(LinkResultType.IMPLAUSIBLE, null, null, matchingContact);
  }

  /**
  * @return a result for a match with the given contact whose type is incompatible
  */
  static public LinkResult incompatibleType(Contact matchingContact) {
    return new LinkResult(LinkResultType.INCOMPATIBLE_TYPE, null, null, matchingContact);
  }

  /**
  * @return If the address book plugin returns more than one contact to link with the entity, this is the outcome
  */
  static public LinkResult potentialMatches() {
    // No single contact is carried, so getMatchingContact returns null.
    return new LinkResult(LinkResultType.POTENTIAL_MATCHES, null, null, null);
  }

  /**
  * @return This is the result if the user doesn't have "Link to Address Book"
  */
  static public LinkResult noPermission() {
    return new LinkResult(LinkResultType.NO_PERMISSION, null, null, null);
  }

  /**
  * @return There is an error with the address book adapter
  */
  static public LinkResult error(AddressBookUnavailableException e) {
    // Shares ADAPTER_ERROR with the validation overload. Here the validation result is always
    // null.
    return new LinkResult(LinkResultType.ADAPTER_ERROR, e.getLocalizedMessage(), null, null);
  }
  
  /**
   * If link or unlink forms an invalid state for the fields, this returns LinkResult.Error
   * This could occur when linking a contact that contain embedded addresses with one that
   * does not, or worse, a different kind of embedded address.
   * @return There is an error with the address book adapter
   */
  static public LinkResult error(EntityValidationException e) { 
    // Only the first validation result is kept. An empty list leaves the validation result null.
    List<ValidationExecutionResult> validationResults = e.getResults();
    IValidationResult validationResult = validationResults.size() > 0
      ? validationResults.get(0).getResult()
      : null;
    // Same result type as an adapter failure, so callers can tell the two apart only by the
    // validation result.
    return new LinkResult(LinkResultType.ADAPTER_ERROR, e.getLocalizedMessage(), validationResult, null);
  }

  /**
  * @return the error message, if there is one
  */
  public String getErrorMessage() {
    return _errorMessage;
  }

  /**
  * @return the validation result, if there is one
  */
  public IValidationResult getValidationResult() {
    return _validationResult;
  }

  public LinkResultType getResultType() {
    return _resultType;
  }

  /**
  * @return the matching contact, if there is one
  */
  public Contact getMatchingContact() {
    return _matchingContact;
  }

  /**
   * Private, so the static factories are the only way to build a result. That keeps type, message
   * and contact consistent.
   */
  private LinkResult(LinkResultType resultType, String errorMessage, IValidationResult validationErrors, Contact matchingContact)
  {
    _errorMessage = errorMessage;
    _validationResult = validationErrors;
    _resultType = resultType;
    _matchingContact = matchingContact;
  }
}
