/*
 * Reports a type or public ID named in a request that cannot be found, with static factories that
 * build localized or plain messages.
 */
package gw.api.webservice.exception;

import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

@PublishInGosu
public class BadIdentifierException extends DataConversionException {
  public BadIdentifierException(String message) {
    super(message);
    withErrorCode(getClass().getName());
  }

  public static BadIdentifierException badEntityType(String entityType) {
    return new BadIdentifierException(DisplayKey.get("Java.Object.Type.NotFound", entityType));
  }

  public static BadIdentifierException badPublicId(String entityType, String publicId) {
    IType iType = TypeSystem.getByFullName("entity." + entityType);
    // When the type lookup gives null, the message names the missing type instead of the public
    // ID.
    if (iType == null) {
      return new BadIdentifierException(DisplayKey.get("Java.Object.Type.NotFound", entityType));
    } else {
      return new BadIdentifierException(DisplayKey.get("Java.Object.PublicId.NotFound", entityType, publicId));
    }
  }

  public static BadIdentifierException badPublicId(IType entityType, String publicId) {
    // The message uses the type's relative name.
    return new BadIdentifierException(DisplayKey.get("Java.Object.PublicId.NotFound", entityType.getRelativeName(), publicId));
  }

  public static BadIdentifierException badPublicIdInLink(String entityType, String linkField, String publicId) {
    // Plain text message, e.g. Note, Author and x1 give "Note.Author refers to an invalid PublicID
    // x1".
    return new BadIdentifierException(entityType + "." + linkField + " refers to an invalid PublicID " + publicId);
  }

}
