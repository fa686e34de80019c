package com.elnovio.pl.system.webservices;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.security.PermissionKeys;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;

/**
 * Provides common internal APIs to the SOAP services.
 */
public class SOAPServiceUtil {
    public static LoggerCategory getLogger() {
        return LoggerCategory.API;
    }

    /**
     * Load the entity bean, by its public id. Throw a XMLBadIdentifierException
     * if no entity bean can be found.
     *
     * @param classBean    the entity bean type
     * @param beanPublicId the public id of the entity bean
     * @return the loaded entity bean (if found)
     */
    public static KeyableBean loadByPublicIdOrThrow(IEntityType classBean, String beanPublicId)
                throws XMLRequiredFieldException, XMLBadIdentifierException {
        // check for required public id:
        requireGoodPublicId(classBean, beanPublicId);

        // A null result means no entity of this type has that public id.
        KeyableBean bean = PLDependencies.getCoreFinder().baseFindByPublicId(classBean, beanPublicId);

        // throw exception if not found:
        if (bean == null) {
            throw XMLBadIdentifierException.badPublicId(classBean.getRelativeName(), beanPublicId);
        }

        return bean;
    }

    /**
     * Null is rejected by require() first, so the trim below never runs on null. Only the trimmed
     * length is checked, so an empty or all-blank id passes. The limit is the public id type's
     * length for this entity type.
     */
    public static void requireGoodPublicId(IEntityType classBean, String beanPublicId) {
        require(beanPublicId, classBean.getRelativeName() + " public id");
        if (beanPublicId.trim().length() > PLDataTypes.publicid().asConstrainedDataType().getLength(null, Sourceable.PUBLICID_DYNPROP.get(classBean))) {
            throw XMLBadIdentifierException.badPublicId(classBean.getRelativeName(), beanPublicId);
        }
    }

    /**
     * Throws a XMLRequiredFieldException if the object is null.
     */
    public static void require(Object value, String parameterName) {
        if (value == null) {
            throw new XMLRequiredFieldException("Required parameter " + parameterName + " is null");
        }
    }

    /**
     * Converts a String code value into a TypeKey of the given type list.
     *
     * @param typeList the type list
     * @param code     the string code of the typeKey
     * @return the TypeKey instance of the type list
     * @throws XMLDataConversionException if the code is not valid for the type list
     */
    public static TypeKey loadTypeKeyOrThrow(ITypeList typeList, String code) throws XMLDataConversionException {
        TypeKey typeKey = typeList.getTypeKey(code);
        // A code that is not in the list gives null here, and becomes an exception naming the list
        // and the code.
        if (typeKey == null) {
            throw XMLUnknownTypekeyException.badTypeKey(typeList.getRelativeName(), code);
        }
        return typeKey;
    }


    /**
     * Asserts the current user has the given permission, or throws an
     * InsufficientPermissionException.
     *
     * @param permission the required permission.
     * @throws InsufficientPermissionException if user doesn't have the perm.
     */
    protected static void assertPermission(PermissionKeys.StaticPermissionKey permission)
            throws InsufficientPermissionException {
        UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();

        // With no logged-in user there is nothing to check permissions on, so the call is rejected
        // with the requested permission attached.
        if (currentUser == null) {
            throw new InsufficientPermissionException("You must be logged in with sufficient permissions to do this!", permission);
        }

        currentUser.assertPermission(permission);
    }


}
