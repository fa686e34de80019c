/*
 * Turns inbound name/value string pairs into typed values and writes them onto an entity bean. The
 * applyFieldValues overloads first turn their input into FieldValue objects. Each pair then goes
 * through setFieldValueOnBean, which finds the property by name, converts the string and sets it.
 * A link value is looked up by public ID. Any other value is converted by property type: a
 * typelist key lookup, date parsing, or a constructor taking one String. Failures are raised as
 * XML data conversion exceptions that name the owner type and the field.
 */
package com.elnovio.pl.system.integration;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.ConvertUtil;
import com.elnovio.pl.system.webservices.XMLBadIdentifierException;
import com.elnovio.pl.system.webservices.XMLDataConversionException;
import com.elnovio.pl.system.webservices.XMLFieldConversionException;
import com.elnovio.pl.system.webservices.XMLFieldFormatException;
import com.elnovio.pl.system.webservices.XMLUnknownTypekeyException;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.api.webservice.messagingTools.FieldValue;
import gw.datatype.DataTypeException;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.ITypeList;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bean;
import gw.pl.util.Assert;

import java.lang.reflect.Constructor;

public class InboundFieldValueConverter
{
  /**
   * Takes type, name and owner name from a general property and passes them to the private
   * converter.
   */
  public static Object convertStringValueToObjectValue(IPropertyInfo property, String strValue)
          throws XMLDataConversionException
  {
    IType propertyType = property.getFeatureType();
    String propertyName = property.getName();
    String relativeOwnersName = property.getOwnersType().getRelativeName();

    return convertStringValueToObjectValue(propertyType, propertyName, relativeOwnersName, strValue);

  }

  /**
   * Does the same for a queryable property, taking the owner name from getOwnersType_Entity.
   */
  public static Object convertStringValueToObjectValue(IQueryablePropertyInfo property, String strValue)
      throws XMLDataConversionException
  {
    IType propertyType = property.getFeatureType();
    String propertyName = property.getName();
    String relativeOwnersName = property.getOwnersType_Entity().getRelativeName();

    return convertStringValueToObjectValue(propertyType, propertyName, relativeOwnersName, strValue);
  }


  /**
   * Tries three conversions in this order: typelist, then anything assignable to a date, then a
   * public one-String constructor on the Java class. The first match wins, so a date property
   * never reaches the constructor path. A null string returns null before any type check.
   */
  private static Object convertStringValueToObjectValue(IType propertyType, String propertyName, String relativeOwnersName, String strValue)
          throws XMLDataConversionException
  {
    Object objValue = null;

    if(strValue == null)
    {
      return null;
    }

    if (propertyType instanceof ITypeList)
    {
      ITypeList tl = (ITypeList)propertyType;

      Assert.check( (tl == null) ? "Null type list setting field " + propertyName : null);

      // getTypeKey returns null for an unknown code instead of throwing, so this check turns that
      // case into an unknown-typekey error.
      objValue = tl.getTypeKey(strValue);
      if(objValue == null)
      {
        throw XMLUnknownTypekeyException.badTypeKeyForField(relativeOwnersName, propertyName, tl.getRelativeName(), strValue);
      }
    }
    else if(TypeUtil.isNominallyOrStructurallyAssignable(propertyType, JavaTypes.DATE()))
    {
      try
      {
        // A parse failure of any exception type becomes a format error that quotes the rejected
        // text.
        objValue = ConvertUtil.parseDateTime(strValue);
      }
      catch(Exception pe)
      {
        throw new XMLFieldFormatException("Illegal date format '" + strValue + "'", relativeOwnersName, propertyName);
      }
    }
    else
    {
      // It's not a type list...try to convert the value directly to a the final field type

      Class jClass = ((IJavaType)propertyType).getIntrinsicClass();
      try
      {
        // find the string constructor
        Constructor ctor = jClass.getConstructor(String.class);

        // For example, "42" on an Integer property calls new Integer("42"). Text such as "abc"
        // makes the constructor throw.
        objValue = ctor.newInstance(strValue);
      }
      catch(Exception e)
      {
        // Reflection failures land here too, so a type with no public String constructor is
        // reported the same way as text that can't be parsed.
        throw new XMLFieldFormatException("Could not assign a value of '" + strValue +
            "' to type '" + ClassUtil.getNameNoPackage( jClass ) + "'", relativeOwnersName, propertyName);
      }
    }

    return objValue;
  }

  /**
   * Each row needs a name at index 0 and a value at index 1.
   */
  public static void applyFieldValues(KeyableBean bean, String[][] fieldValuesArray) throws XMLDataConversionException {
      FieldValue[] fieldValues = new FieldValue[fieldValuesArray.length];
      for (int i = 0; i < fieldValuesArray.length; i++) {
          fieldValues[i] = new FieldValue(fieldValuesArray[i][0], fieldValuesArray[i][1]);
      }

      applyFieldValues(bean, fieldValues);
  }

  /**
   * A null array does nothing. Pairs are applied in array order, and the first failing pair throws
   * while earlier pairs stay set on the bean. The label, for example "fieldValue[2]" for the third
   * pair, is used only in the error for a null field name.
   */
  public static void applyFieldValues(KeyableBean bean, FieldValue[] fieldValues) throws XMLDataConversionException
  {
    if(fieldValues == null)
    {
      return;
    }

    for(int i = 0; i < fieldValues.length; i++)
    {
      FieldValue fieldValue = fieldValues[i];
      String context = "fieldValue[" + i + "]";

      setFieldValueOnBean(bean, fieldValue.getName(), fieldValue.getValue(), context);
    }

  }

  /**
   * Copies the other FieldValue type into name/value rows so it can reuse the String[][] overload.
   */
  public static void applyFieldValues(KeyableBean bean, gw.api.webservice.pl.FieldValue[] fieldValues)
  {
    if(fieldValues == null)
    {
      return;
    }

    String[][] fieldValuesArray = new String[fieldValues.length][2];
    for(int i = 0; i < fieldValuesArray.length; i++)
    {
      fieldValuesArray[i][0] = fieldValues[i].getName();
      fieldValuesArray[i][1] = fieldValues[i].getValue();
    }
    applyFieldValues(bean, fieldValuesArray);
  }

  /**
   * An exact name match wins. Only when there is none and the name ends in "ID" is the name
   * retried with those two letters removed, so "OwnerID" is looked up as "Owner". A name that
   * still fails to resolve is reported as a missing field.
   */
  private static IEntityPropInfoInternal getPropertyForExtensionField(String fieldName, Bean bean, String context)
  {
    if(fieldName == null)
    {
      throw new XMLFieldConversionException("Field name cannot be null on FieldValue", bean.getIntrinsicType().getRelativeName(), context);
    }

    IQueryablePropertyInfo propertyInfo = bean.getIntrinsicType().getTypeInfo_Entity().getProperty(fieldName);
    if(propertyInfo == null)
    {
      // No property with that exact name; a name ending in "ID" may refer to a link field

      if(fieldName.endsWith("ID"))
      {
        // Is this a link? For example, DoctorID maps to the link field, Doctor (not the simple field)
        propertyInfo = bean.getIntrinsicType().getTypeInfo_Entity().getProperty(fieldName.substring(0, fieldName.length() - "ID".length()));
      }

      if(!(propertyInfo instanceof IEntityPropertyInfo))
      {
        throw new XMLFieldConversionException("Field does not exist", bean.getIntrinsicType().getRelativeName(), fieldName);
      }
    }
    return InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) propertyInfo);
  }

  private static void setFieldValueOnBean(Bean bean, String field, String valueToSet, String context) throws XMLDataConversionException
  {
    IEntityPropInfoInternal propertyInfo = getPropertyForExtensionField(field, bean, context);

    Object value = convertFieldValueToBeanFieldValue(bean, propertyInfo, field, valueToSet);

    setBeanFieldValueOnBean(bean, propertyInfo, value);


  }



  /**
   * Properties that are not both exportable and writable for their owner are refused before any
   * lookup or parsing. For a link, a null or empty string leaves value null, and that null is what
   * gets set.
   */
  private static Object convertFieldValueToBeanFieldValue(Bean bean, IEntityPropInfoInternal propertyInfo, String field,
          String valueToSet)
  {
    if(!(propertyInfo.isExportable() && propertyInfo.isWritable(((IQueryablePropertyInfoDataInternal) propertyInfo).getOwnersType_Entity())))
    {
      throw new XMLFieldConversionException("Field does not support direct access", bean.getIntrinsicType().getRelativeName(), field);
    }

    Object value = null;

    if(propertyInfo.isLink())
    {
      // If they passed in a non-empty value, look up the object and set it
      if (valueToSet != null && valueToSet.length() != 0)
      {
        // Searches for the public ID only within the link's target entity type. No match becomes a
        // bad-identifier error.
        KeyableBean refBean = PLDependencies.getCoreFinder().baseFindByPublicId((IEntityType)propertyInfo.asLink().getFeatureType(), valueToSet);
        if(refBean == null)
        {
          throw XMLBadIdentifierException.badPublicIdInLink(((IQueryablePropertyInfoDataInternal) propertyInfo.asLink()).getOwnersType_Entity().getRelativeName(), propertyInfo.getName(), valueToSet);
        }

        value = refBean;
      }
    }
    else
    {
      value = convertStringValueToObjectValue(propertyInfo, valueToSet);
    }


    return value;
  }

  /**
   * Array properties are refused, and links are narrowed to their link view before setting. XML
   * conversion exceptions pass through, data type errors become format errors, and anything else
   * becomes a conversion error.
   */
  private static void setBeanFieldValueOnBean(Bean bean, IEntityPropertyInfo property, Object value) throws XMLDataConversionException
  {
    try
    {
      if(InternalMethods.asIQueryablePropertyInfoInternal(property).isArray())
      {
        throw new XMLFieldConversionException("Can't set array", property.getOwnersType_Entity().getRelativeName(), property.getName());
      }

      IEntityPropertyInfo fieldNameToSet = property;
      if(InternalMethods.asIQueryablePropertyInfoInternal(property).isLink())
      {
        ILinkPropertyInfo linkInfo = InternalMethods.asIEntityPropInfoInternal(property).asLink();
        fieldNameToSet = linkInfo;
      }

      bean.setFieldValue(fieldNameToSet, value);
    }
    catch(XMLDataConversionException e )
    {
      // This catch comes first so the array refusal above is not rewrapped by the generic handler
      // below.
      throw e;
    }
    catch(DataTypeException ffe)
    {
      throw new XMLFieldFormatException(ffe.getMessage(), property.getOwnersType_Entity().getRelativeName(), property.getName());
    }
    catch(Exception e)
    {
      throw new XMLFieldConversionException(e.getMessage(), property.getOwnersType_Entity().getRelativeName(), property.getName());
    }
  }
}
