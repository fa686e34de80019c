/*
 * Sender-side data error for a bad entity type or public ID, with three factories that build the
 * standard messages.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Exception thrown when an identifier, such as an entity type or Public ID,
 * is invalid.
 */
@PublishInGosu
public class BadIdentifierException extends DataConversionException {
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public BadIdentifierException(String message) {
    super(message);
  }

  public static BadIdentifierException badEntityType(String entityType) {
    return new BadIdentifierException("Unrecognized entity type: " + entityType);
  }

  /**
   * The factories return the exception and do not throw it. For example, badPublicId("Claim",
   * "abc:1") has the message "No Claim exists with PublicID: abc:1".
   */
  public static BadIdentifierException badPublicId(String entityType, String publicId) {
    return new BadIdentifierException("No " + entityType + " exists with PublicID: " + publicId);
  }

  /**
   * For example, ("Contact", "Address", "x1") gives "Contact.Address refers to an invalid PublicID
   * x1".
   */
  public static BadIdentifierException badPublicIdInLink(String entityType, String linkField, String publicId) {
    return new BadIdentifierException(
        entityType + "." + linkField + " refers to an invalid PublicID " + publicId);
  }
}
