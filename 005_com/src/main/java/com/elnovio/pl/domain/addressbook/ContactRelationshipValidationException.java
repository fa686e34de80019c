/*
 * Defines the exception raised when a contact relationship fails validation, and static helpers
 * that build its user-facing messages. Each helper pairs a fixed display key with an argument
 * array. Only the exclusive case has a helper that wraps the message in the exception itself. For
 * the other cases, callers get a UserMessage and pass it to the constructor themselves.
 */
package com.elnovio.pl.domain.addressbook;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.UserMessage;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.CommonContact;

import gw.entity.IEntityType;

import typekey.ContactBidiRel;

/**
 * Exception indicating a Contact Relationship is not valid.
 */
public class ContactRelationshipValidationException extends UserDisplayableException {
  /**
   * Constructs a ContactRelationshipValidationException.
   *
   * @param userMessage the user message
   */
  public ContactRelationshipValidationException(UserMessage userMessage) {
    // The message is split into its key and arguments for the superclass; a null userMessage fails
    // here with a NullPointerException.
    super(userMessage.getMessageKey(), userMessage.getMessageArgs());
  }

  /**
   * Builds only the message, with the relationship typekey as its single argument.
   */
  public static UserMessage createExclusiveFailureMessage(ContactBidiRel exclusiveRelationship) {
    return new UserMessage(new DisplayKey("Java.ContactRelationships.ValidationError.Exclusive"), new Object[]{exclusiveRelationship});
  }

  /**
   * Combines createExclusiveFailureMessage with the constructor so callers can throw in one step.
   */
  public static ContactRelationshipValidationException createExclusiveFailure(ContactBidiRel relationship) {
    return new ContactRelationshipValidationException(createExclusiveFailureMessage(relationship));
  }

  public static UserMessage createInvalidSourceTypeFailureMessage(ContactBidiRel relationship, IEntityType requiredSourceType) {
    // The second argument is the required entity type's display name, not the type object; a null
    // requiredSourceType throws a NullPointerException.
    return new UserMessage(new DisplayKey("Java.ContactRelationships.ValidationError.InvalidSourceType"), new Object[]{relationship, requiredSourceType.getTypeInfo_Entity().getDisplayName()});
  }

  public static UserMessage createInvalidTargetTypeFailureMessage(ContactBidiRel relationship, IEntityType requiredTargetType) {
    return new UserMessage(new DisplayKey("Java.ContactRelationships.ValidationError.InvalidTargetType"), new Object[]{relationship, requiredTargetType.getTypeInfo_Entity().getDisplayName()});
  }

  /**
   * The order relationship, primary contact, other contact fixes which argument index each value
   * takes in the message.
   */
  public static UserMessage createDuplicatedFailureMessage(ContactBidiRel relationship, CommonContact primaryContact, CommonContact otherContact) {
    return new UserMessage(new DisplayKey("Java.ContactRelationships.ValidationError.Duplicated"), new Object[]{relationship, primaryContact, otherContact});
  }

}
