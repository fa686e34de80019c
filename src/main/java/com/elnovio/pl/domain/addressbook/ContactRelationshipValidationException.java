/*
 * Builds user-facing validation failures for contact relationships. Static factories pair a
 * display key with its arguments in a UserMessage. The constructor unpacks that message's key and
 * arguments into the UserDisplayableException superclass. Only the exclusive-relationship case has
 * a factory that returns a ready exception. The other factories return just the message, which
 * callers wrap through the constructor when they need to throw.
 */
package com.elnovio.pl.domain.addressbook;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.UserMessage;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.CommonContact;

import gw.entity.IEntityType;

import typekey.ContactBidiRel;

public class ContactRelationshipValidationException extends UserDisplayableException {

  /**
   * Hands the key and arguments to the superclass separately, so the exception keeps no reference
   * to the UserMessage itself.
   */
  public ContactRelationshipValidationException(UserMessage userMessage) {
    super(userMessage.getMessageKey(), userMessage.getMessageArgs());
  }

  public static UserMessage createExclusiveFailureMessage(ContactBidiRel exclusiveRelationship) {
    return new UserMessage(new DisplayKey("Java.ContactRelationships.ValidationError.Exclusive"), exclusiveRelationship);
  }

  public static ContactRelationshipValidationException createExclusiveFailure(ContactBidiRel relationship) {
    return new ContactRelationshipValidationException(createExclusiveFailureMessage(relationship));
  }

  public static UserMessage createInvalidSourceTypeFailureMessage(ContactBidiRel relationship, IEntityType requiredSourceType) {
    // The required type appears in the message by its entity display name rather than as the type
    // object, so users see a readable name after the relationship.
    return new UserMessage(new DisplayKey("Java.ContactRelationships.ValidationError.InvalidSourceType"), relationship, requiredSourceType.getTypeInfo_Entity().getDisplayName());
  }

  public static UserMessage createInvalidTargetTypeFailureMessage(ContactBidiRel relationship, IEntityType requiredTargetType) {
    return new UserMessage(new DisplayKey("Java.ContactRelationships.ValidationError.InvalidTargetType"), relationship, requiredTargetType.getTypeInfo_Entity().getDisplayName());
  }

  public static UserMessage createDuplicatedFailureMessage(ContactBidiRel relationship, CommonContact primaryContact, CommonContact otherContact) {
    // The arguments are passed in a fixed order: relationship, then the primary contact, then the
    // other contact.
    return new UserMessage(new DisplayKey("Java.ContactRelationships.ValidationError.Duplicated"), relationship, primaryContact, otherContact);
  }
}
