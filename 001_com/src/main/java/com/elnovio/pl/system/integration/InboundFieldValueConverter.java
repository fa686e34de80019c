package com.elnovio.pl.system.integration;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.ConvertUtil;
import com.elnovio.pl.system.webservices.XMLBadIdentifierException;
import com.elnovio.pl.system.webservices.XMLDataConversionException;
import com.elnovio.pl.system.webservices.XMLFieldConversionException;
import com.elnovio.pl.system.webservices.XMLFieldFormatException;
import com.elnovio.pl.system.webservices.XMLUnknownTypekeyException;
import com.elnovio.util.Assert;

import gw.api.webservice.messagingTools.FieldValue;
import gw.datatype.DataTypeException;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypeList;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.java.IJavaType;

import java.lang.reflect.Constructor;

/**
 * This class provides the method for writing inbound external values into a
 * native pl bean:
 *
 * Given a property name on an "external" bean and a string representation of
 * a value for that property, this will generate a native value for the property
 * (typically of core type).  It will determine the correct type for the property
 * as well as depending typekeys.
 */
public class InboundFieldValueConverter {

  /**
   * Convert a string representation of an external value into a native value for
   * the given property
   * @param property The property being set
   * @param strValue The string representation of the value
   * @return The native pl value for the property
   * @throws XMLDataConversionException if there is a problem converting a parameter to a pl data type.
   */
  public static Object convertStringValueToObjectValue(IPropertyInfo property, String strValue)
        throws XMLDataConversionException {

    Object objValue = null;
    // A null string returns null before the property type is checked.
    if (strValue == null) {
      return null;
    }

    // Order of checks: typelist first, then date, then a String constructor as the fallback.
    if (property.getFeatureType() instanceof ITypeList) {
      ITypeList tl = (ITypeList) property.getFeatureType();
      Assert.check(tl == null ? "Null type list setting field " + property.getName() : null);

      objValue = tl.getTypeKey(strValue);
      // An unknown typekey code throws. It is never stored as null.
      if (objValue == null) {
        // strValue could not be resolved into a valid typekey
        throw XMLUnknownTypekeyException.badTypeKeyForField(
            property.getOwnersType().getRelativeName(), property.getName(), tl.getRelativeName(),
            strValue);
      }
    } else if (property.getFeatureType().isAssignableFrom(IJavaType.DATE)) {
      try {
        // Any parse failure becomes a format error that names the raw input.
        objValue = ConvertUtil.parseDateTime(strValue);
      } catch (Exception pe) {
        // Not able to parse the given date value
        throw new XMLFieldFormatException("Illegal date format '" + strValue + "'",
                        property.getOwnersType().getRelativeName(), property.getName());
      }
    } else {
      // Any other feature type is assumed to be a Java type. The value is built from its public
      // String constructor, for example "42" gives Integer 42. A class without that constructor,
      // or one that rejects the input, such as "abc" for Integer, ends in XMLFieldFormatException.
      Class jClass = ((IJavaType) property.getFeatureType()).getIntrinsicClass();
      try {
        // This assumes that the value has a constructor that is takes a String argument.
        // TODO: needs to handle java primitive chars and longs and probably objects...
        Constructor ctor = jClass.getConstructor(String.class);
        objValue = ctor.newInstance(strValue);
      } catch (Exception e) {
        throw new XMLFieldFormatException("Could not assign a value of '" + strValue + "' to type '" +
            ClassUtil.getNameNoPackage(jClass) + "'",
            property.getOwnersType().getRelativeName(), property.getName());
      }
    }

    return objValue;
  }

  /**
   * Set the array of fieldValues onto the given bean in the 2d array format. 
   * @param bean The bean to write the fields values onto
   * @param fieldValuesArray An array of name / value pairs with values represented as string
   * @throws XMLDataConversionException if there is an issue setting one of the values
   */
  public static void applyFieldValues(KeyableBean bean, String[][] fieldValuesArray)
    throws XMLDataConversionException {
    // Each row needs at least two entries, the name at index 0 and the value at index 1.
    FieldValue[] fieldValues = new FieldValue[fieldValuesArray.length];
    for (int i = 0; i < fieldValuesArray.length; i++) {
      fieldValues[i] = new FieldValue(fieldValuesArray[i][0], fieldValuesArray[i][1]);
    }
    applyFieldValues(bean, fieldValues);
  }

  /**
   * Set the array of FieldValues onto the given bean. All values are represented as strings.
   * The FieldValue name should be the pl entity property name.
   * @param bean The bean to write the fields values onto
   * @param fieldValues The values to write onto the bean
   * @throws XMLDataConversionException if there is an issue setting one of the values
   */
  public static void applyFieldValues(KeyableBean bean, FieldValue[] fieldValues)
            throws XMLDataConversionException {
    // A null array does nothing. An empty one does too.
    if (fieldValues == null) return;
    // Fields are applied in order. A failure stops the loop, and fields set before it stay set on
    // the bean.
    for (int i = 0; i < fieldValues.length; i++) {
      FieldValue fieldValue = fieldValues[i];
      // For example "fieldValue[2]". It shows up in the error raised when that entry's name is
      // null.
      String context = "fieldValue[" + i + "]";
      setFieldValueOnBean(bean, fieldValue.getName(), fieldValue.getValue(), context);
    }
  }

  /**
   * Set an array of field value objects onto the passed bean.  All values for the fields names
   * should be strings
   * @param bean The bean to write the fields values onto
   * @param fieldValues An array of name/value pairs. The values are strings here, but are used to 
   * generate objects of the correct underlying property type.
   */
  public static void applyFieldValues(KeyableBean bean, gw.api.webservice.pl.FieldValue[] fieldValues) {
    if (fieldValues == null) {
      return;
    }
    // Reshaped into name/value rows and then passed through the String[][] overload.
    String[][] fieldValuesArray = new String[fieldValues.length][2];
    for (int i = 0; i < fieldValuesArray.length; i++) {
      fieldValuesArray[i][0] = fieldValues[i].getName();
      fieldValuesArray[i][1] = fieldValues[i].getValue();
    }
    applyFieldValues(bean, fieldValuesArray);
  }

  /**
   * Given the entity property name and a bean, return the property info for the entity property if
   * it exists and if not, attempt to find it by stripping a trailing "ID" from the name
   * @param fieldName The property name
   * @param bean The bean
   * @param hint Context used in the error message when the field name is null
   * @return The property info
   * @throws XMLFieldConversionException if the field name is null or the field does not exist
   */
  private static IEntityPropInfoInternal getPropertyForExtensionField(String fieldName, Bean bean, String
          hint)
      throws XMLFieldConversionException {
    if (fieldName == null) {
      throw new XMLFieldConversionException("Field name cannot be null on FieldValue",
          bean.getEntityIntrinsicType().getRelativeName(), hint);
    }
    IPropertyInfo propertyInfo = bean.getEntityIntrinsicType().getTypeInfo().getProperty(fieldName);

    // Fallback for a link named by its ID field, for example "ContactID" becomes "Contact". It is
    // tried only when the full name is not found.
    if (propertyInfo == null) { // maybe a link given by its ID name?
      if (fieldName.endsWith("ID")) {
        propertyInfo = bean.getEntityIntrinsicType().getTypeInfo().getProperty(
            fieldName.substring(0, fieldName.length() - "ID".length()));
      }

      // Only the fallback path is checked here. A property found under the full name goes straight
      // to the cast.
      if (!(propertyInfo instanceof IEntityPropInfoInternal)) {
        throw new XMLFieldConversionException("Field does not exist",
            bean.getEntityIntrinsicType().getRelativeName(), fieldName);
      }
    }

    return (IEntityPropInfoInternal) propertyInfo;
  }

  /**
   * Set field values representing types that can be represented as strings into the bean
   * @param bean The bean where the given field needs to be set to given value
   * @param name The name of the field on the bean that needs to be set
   * @param value The value in string form that needs to be set on the field of the bean
   * @param hint Context to provide more information in case an exception happens
   * @throws XMLDataConversionException if this value cannot be set on the bean
   */
  private static void setFieldValueOnBean(Bean bean, String name, String value, String hint) throws XMLDataConversionException {
    IEntityPropInfoInternal pi = getPropertyForExtensionField(name, bean, hint);

    // Now we know which property this maps to on the bean.
    // Use this information to set the referenced bean or value on the bean property
    Object finalValueObj = convertFieldValueToBeanFieldValue(bean, pi, name, value);
    setBeanFieldValueOnBean(bean, pi, finalValueObj);
  }

  private static Object convertFieldValueToBeanFieldValue(Bean bean, IEntityPropInfoInternal pi, String
          name, String value) {
    // Checked before any value lookup, so a non-exportable or read-only field fails even for a
    // null value.
    if (!pi.isExportable() || !pi.isWritable(pi.getOwnersType())) {
      // Cannot update the field
      throw new XMLFieldConversionException("Field does not support direct access",
              bean.getEntityIntrinsicType().getRelativeName(),
              name);
    }

    // If the type of this field is a link then we need to load the
    // entity represented by the public ID
    Object finalValueObj = null;
    if (pi.isLink()) {
      // A null or empty value clears the link.
      if (value == null || value.length() == 0) {
        // nulling out a reference link
        finalValueObj = null;
      } else {
        // The value is the public ID of the referenced entity, looked up as the link's target
        // type.
        KeyableBean refBean = PLDependencies.getCoreFinder().baseFindByPublicId((IEntityType) pi.asLink().getFeatureType(), value);
        if (refBean != null) {
          finalValueObj = refBean;
        } else {// the link reference bean doesn't exist
          throw XMLBadIdentifierException.badPublicIdInLink(
                  pi.asLink().getOwnersType().getRelativeName(), pi.getName(), value);
        }
      }
    } else {
      // Non-link values go through the string conversion, and a null value stays null.
      finalValueObj = convertStringValueToObjectValue(pi, value);
    }
    return finalValueObj;
  }

  /**
   * Set the given value on the base bean at the given property.
   * @param bean The bean
   * @param property The property on the bean to update
   * @param value The value to update the bean with
   * @throws XMLDataConversionException if there is a problem converting this property
   * of the bean to the given value
   */
  private static void setBeanFieldValueOnBean(Bean bean, IEntityPropertyInfo property, Object value)
        throws XMLDataConversionException {
    try {
      // Arrays cannot be set from a single string value.
      if (property.isArray()) {
        throw new XMLFieldConversionException("Can't set array",
                property.getOwnersType().getRelativeName(),
                property.getName());
      } else {
        IEntityPropertyInfo fieldNameToSet = property;
        if (property.isLink()) {
          ILinkPropertyInfo linkInfo = property.asLink();
          fieldNameToSet = linkInfo;
        }
        bean.setFieldValue(fieldNameToSet, value);
      }
    } catch (XMLDataConversionException e) {
      // Rethrown as is, so the general handler below does not rewrap it with a different type.
      throw e;
    } catch (DataTypeException ffe) {
      // Data type failures are reported as format errors and keep the original message.
      throw new XMLFieldFormatException(ffe.getMessage(), property.getOwnersType().getRelativeName(),
                      property.getName());
    } catch (Exception e) {
      throw new XMLFieldConversionException(e.getMessage(), property.getOwnersType().getRelativeName(),
          property.getName());
    }
  }
}
