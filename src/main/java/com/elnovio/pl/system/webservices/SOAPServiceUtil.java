package com.elnovio.pl.system.webservices;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.StaticPermissionKey;

import entity.KeyableBean;
import entity.User;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.pl.logging.LoggerCategory;

import org.slf4j.Logger;

/**
 * A collection of static utility methods that are useful for SOAP services,
 * such as functions for extracting a KeyableBean from the database by the public id.
 */
public class SOAPServiceUtil {
  public static Logger getLogger() {
    return LoggerCategory.API;
  }

  /**
   * Searches the database for a KeyableBean of the specified class and public id
   * and returns the found object.  If the public id is bad or there is no
   * object using the public id, this method throws a BadIdentifierException
   *
   */
  public static KeyableBean loadByPublicIdOrThrow(IEntityType classBean, String beanPublicId)
    throws XMLRequiredFieldException, XMLBadIdentifierException {
    // The id is checked before any lookup, so a null or over-long id fails without touching the
    // database.
    SOAPServiceUtil.requireGoodPublicId(classBean, beanPublicId); // check for badness
    KeyableBean bean = PLDependencies.getCoreFinder().baseFindByPublicId(classBean, beanPublicId);
    // A null from the finder means no bean of this type has the public id. It is reported with the
    // same exception as an over-long id.
    if (bean == null) {
      throw XMLBadIdentifierException.badPublicId(classBean.getRelativeName(), beanPublicId);
    }
    return bean;
  }

  /**
   * Does bad public id checks for a SOAP service.  This method throws a BadIdentifierException
   * and requiredFieldException if the public id is bad or null and returns nothing if the
   * public id is good.
   */
  public static void requireGoodPublicId(IEntityType classBean, String beanPublicId) {
    // This runs first so a null id raises XMLRequiredFieldException rather than a
    // NullPointerException from trim below.
    SOAPServiceUtil.require(beanPublicId, classBean.getRelativeName() + " public id");
    // Only length is checked. Surrounding whitespace is not counted, and the limit is the publicid
    // data type length taken from this entity type's public id property.
    if (beanPublicId.trim().length() > PLDataTypes.publicid().asConstrainedDataType().getLength(null, KeyableBean.PUBLICID_DYNPROP.get(classBean)).intValue()) {
      throw XMLBadIdentifierException.badPublicId(classBean.getRelativeName(), beanPublicId);
    }
  }

  public static void require(Object value, String parameterName) {
    if (value == null) {
      throw new XMLRequiredFieldException("Required parameter " + parameterName + " is null");
    }
  }

  /**
   * Converts a SOAP string into a gw.entity.TypeKey object.
   * Throws XMLDataConversionException if it is an unknown typekey or null
   *
   * @throws com.elnovio.pl.system.webservices.XMLDataConversionException
   *
   */
  public static TypeKey loadTypeKeyOrThrow(ITypeList typeList, String code)
    throws XMLDataConversionException {
    TypeKey typeKey = typeList.getTypeKey(code);
    // An unknown code becomes XMLUnknownTypekeyException, which is a subclass of the declared
    // XMLDataConversionException.
    if (typeKey == null) {
      throw XMLUnknownTypekeyException.badTypeKey(typeList.getRelativeName(), code);
    }
    return typeKey;
  }

  
  /**
   * Ensure the currently logged-in user has the given permission; throws an InsuficientPermission exception if not
   *
   * @param permission static permission to check
   * @throws com.elnovio.pl.system.exception.InsufficientPermissionException
   */
  protected static void assertPermission(StaticPermissionKey permission) throws InsufficientPermissionException {
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    // A null current user means no one is logged in. The exception still carries the permission
    // that was asked for.
    if (currentUser == null)
      // Not logged in
      throw new InsufficientPermissionException("You must be logged in with sufficient permissions to do this!", permission);
    // The user's internal view does the actual check and throws if the permission is missing.
    InternalMethods.asUserInternal(currentUser).assertPermission(permission);
  }
}
