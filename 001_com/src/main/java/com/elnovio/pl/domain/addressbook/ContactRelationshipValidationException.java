package com.elnovio.pl.domain.addressbook;

import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.domain.contact.tl.ContactBidiRel;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.locale.UserMessage;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.entity.IEntityType;

/**
 * An exception indicating that a proposed new {@link ContactBidiRel} is not valid.
 */

public class ContactRelationshipValidationException extends UserDisplayableException {

  /**
   * Only the key and arguments are taken from the message. The UserMessage object itself is not
   * kept by the exception.
   */
  public ContactRelationshipValidationException(UserMessage userMessage) {
    super(userMessage.getMessageKey(), userMessage.getMessageArgs());
  }

  /**
   * Creates an exclusivity user message to fill the exception.
   *
   * @param exclusiveRelationship The exclusive {@link ContactBidiRel} that was added to the {@link CommonContact} introducing the failure.
   * @return The created {@link UserMessage} ready to fill an {@link ContactRelationshipValidationException}.
   */
  public static UserMessage createExclusiveFailureMessage(ContactBidiRel exclusiveRelationship) {
    // The relationship is the only argument, and the display key's placeholders depend on it being
    // in this position.
    return new UserMessage(PLDisplayKeys.Java_ContactRelationships_ValidationError_Exclusive, new Object[]{exclusiveRelationship});
  }

  /**
   * Creates an exclusive type exception.
   *
   * @param relationship The relationship between the {@link CommonContact} and the other {@link CommonContact} that makes the introduced relationship again invalid.
   * @return A {@link ContactRelationshipValidationException} with an generated {@link UserMessage}.
   */
  public static ContactRelationshipValidationException createExclusiveFailure(ContactBidiRel relationship) {
    // This is a shortcut that builds the exclusive-failure message and wraps it in one step.
    return new ContactRelationshipValidationException(createExclusiveFailureMessage(relationship));
  }

  /**
   * Creates a user message for a wrong source type.
   *
   * @param relationship      The source {@link ContactBidiRel} that was violating the source rules.
   * @param requiredSourceType The permissible type of contacts that can act as a source for the given relationship.
   * @return A {@link UserMessage} ready to fill an {@link ContactRelationshipValidationException}.
   */
  public static UserMessage createInvalidSourceTypeFailureMessage(ContactBidiRel relationship, IEntityType requiredSourceType) {
    // The type is passed as its display name, not the type object, so the rendered message shows a
    // readable name. A null type fails here with a NullPointerException.
    return new UserMessage(PLDisplayKeys.Java_ContactRelationships_ValidationError_InvalidSourceType,
        new Object[]{relationship, requiredSourceType.getTypeInfo().getDisplayName()});
  }

  /**
   * Creates a user message for an invalid target type.
   *
   * @param relationship        The target {@link ContactBidiRel} that was violating the target rules.
   * @param requiredTargetType The permissible type of contacts that can act as a target for the given relationship.
   * @return A {@link UserMessage} ready to fill an {@link ContactRelationshipValidationException}.
   */
  public static UserMessage createInvalidTargetTypeFailureMessage(ContactBidiRel relationship, IEntityType requiredTargetType) {
    // The argument order matches the source-type message: the relationship first, then the
    // required type's display name.
    return new UserMessage(PLDisplayKeys.Java_ContactRelationships_ValidationError_InvalidTargetType,
        new Object[]{relationship, requiredTargetType.getTypeInfo().getDisplayName()});
  }

  /**
   * The display key for this message receives three arguments in this fixed order: the
   * relationship, the primary contact, and the other contact.
   */
  public static UserMessage createDuplicatedFailureMessage(ContactBidiRel relationship,
                                                          CommonContact primaryContact, CommonContact otherContact) {
    return new UserMessage(PLDisplayKeys.Java_ContactRelationships_ValidationError_Duplicated,
        new Object[]{relationship, primaryContact, otherContact});
  }
}
