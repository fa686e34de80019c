/*
 * Copies one property from a source object to a target object, leaving subclasses to decide which
 * target property receives it and under what name. mapField first casts XML sources to the type
 * that declares the property, then asks getTargetProperty for the destination. It builds the value
 * by translating typecode strings into typekeys, or by calling the converter for everything else.
 * It then adjusts the value in order: Date and Calendar, null entity arrays, empty arrays, and
 * Integer to Long. A missing or read-only target property is only logged, while any exception is
 * rethrown with both ends named.
 */
package gw.api.util.mapping;

import gw.api.system.PLLoggerCategory;
import gw.api.util.TypeUtil;
import gw.entity.ITypeList;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.xml.XmlElement;
import gw.xml.XmlTypeInstance;

import java.util.Calendar;
import java.util.Date;

public abstract class FieldMapperBase implements IFieldMapper {

  @Override
  public void mapField(ObjectConverter converter, Object source, Object target, IPropertyInfo sourceProperty) {
    // The cast is skipped when the owner is exactly XmlElement or XmlTypeInstance, or is not a
    // Java-backed type.
    if (source instanceof XmlElement) {
      // Cast the source to the XML type that declares the property, so the property resolves on it
      if (sourceProperty.getOwnersType() instanceof IJavaType) {
        Class propertyOwnerBackingClass = ((IJavaType) sourceProperty.getOwnersType()).getBackingClass();

        if (propertyOwnerBackingClass != XmlElement.class && XmlElement.class.isAssignableFrom(propertyOwnerBackingClass)) {
          source = ((XmlElement) source).cast(propertyOwnerBackingClass);
        } else if (propertyOwnerBackingClass != XmlTypeInstance.class && XmlTypeInstance.class.isAssignableFrom(propertyOwnerBackingClass)) {
          // When the property is declared on a type-instance subtype, the element's type instance
          // is cast instead of the element itself.
          source = ((XmlElement) source).get$TypeInstance().cast(propertyOwnerBackingClass);
        }

      }
    } else if (source instanceof XmlTypeInstance
               && sourceProperty.getOwnersType() instanceof IJavaType) {
      // Cast the source to the XML type instance that declares the property
      Class propertyOwnerBackingClass = ((IJavaType) sourceProperty.getOwnersType()).getBackingClass();

      if (propertyOwnerBackingClass != XmlTypeInstance.class
          && XmlTypeInstance.class.isAssignableFrom(propertyOwnerBackingClass)) {
        source = ((XmlTypeInstance) source).cast(propertyOwnerBackingClass);
      }
    }

    String sourcePropertyName = sourceProperty.getName();
    IType toObjectType = TypeSystem.getFromObject(target);

    try {
      IPropertyInfo newProperty = getTargetProperty(toObjectType, sourceProperty);
      if (newProperty != null && newProperty.isWritable()) {
        Object propertyValue = null;
        // Chosen only when the source is String-typed and the target counts as an enum under
        // GWObjectUtils.isEnumType.
        if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(String.class), 
                                                         sourceProperty.getFeatureType()) && 
                                                         GWObjectUtils.isEnumType(newProperty.getFeatureType())) {
          // The source type is a String (typecode) and the target type is an enum
          String sourcePropertyValue = (String) sourceProperty.getAccessor().getValue(source);
          if (newProperty.getFeatureType() instanceof ITypeList) {
            // if we have a typelist we get the target typecode from the entry in the map
            // and then convert it into a typekey ourselves
            String newTypecode = converter.getTranslator().translateTypeCode(newProperty.getFeatureType().getRelativeName(), sourcePropertyValue, false);
            propertyValue = ((ITypeList) newProperty.getFeatureType()).getTypeKey(newTypecode);
          } else {
            // The prefix is kept here because getTypeKeyFromCode matches static property names
            // ignoring case, e.g. "open" becomes "TC_open" and matches a static named TC_OPEN. No
            // match gives null.
            String newTypecodeWithPrefix = 
              converter.getTranslator().translateTypeCode(newProperty.getFeatureType().getRelativeName(), sourcePropertyValue);
            propertyValue = GWObjectUtils.getTypeKeyFromCode(newTypecodeWithPrefix, newProperty.getFeatureType());
          }
        } else {
          propertyValue = converter.convert(sourceProperty.getAccessor().getValue(source), sourceProperty.getFeatureType());
        }

        if (propertyValue instanceof Date
                && TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(Calendar.class), newProperty.getFeatureType())) {
          // Calendar.getInstance uses the default time zone and locale.
          Calendar cal = Calendar.getInstance();
          cal.setTime((Date) propertyValue);
          propertyValue = cal;
        } else if (propertyValue instanceof Calendar && TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(Date.class), newProperty.getFeatureType())) {
          Calendar cal = (Calendar) propertyValue;
          propertyValue = cal.getTime();
        }

        // A null going into an array of "entity" namespace types becomes an empty array, so such
        // targets are set to an empty array rather than null.
        if (propertyValue == null
            && newProperty.getFeatureType().isArray()
            && "entity".equals(newProperty.getFeatureType().getComponentType().getNamespace())) {
          propertyValue = newProperty.getFeatureType().getComponentType().makeArrayInstance(0);
        }

        // Rebuilds the empty array with the component type that the target type declares, looked
        // up again by name on toObjectType.
        if (propertyValue instanceof Object[]
            && ((Object[]) propertyValue).length == 0) {
          // Re-create an empty array with the component type of the target property
          IType newPropertyType = toObjectType.getTypeInfo().getProperty(newProperty.getName()).getFeatureType();
          propertyValue = newPropertyType.getComponentType().makeArrayInstance(0);
        }

        // Widens Integer when the target is long or Long. Other numeric mismatches are passed
        // through unchanged.
        if (propertyValue instanceof Integer
            && (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(long.class), newProperty.getFeatureType())
                || TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(Long.class), newProperty.getFeatureType()))) {
          propertyValue = ((Integer) propertyValue).longValue();
        }

        newProperty.getAccessor().setValue(target, propertyValue);
      } else {
        // Fields with no writable target are skipped silently apart from this debug line.
        PLLoggerCategory.IMPORT.debug("Mapping field: " + sourceProperty.getOwnersType().getRelativeName() + "." + sourcePropertyName + " not found in " +
                                      TypeSystem.getTypeFromObject(target));
      }
    } catch (Exception e) {
      // Wraps every failure, including the setter's, naming the source owner and field and the
      // target type.
      throw new RuntimeException("Fail to map From: " + sourceProperty.getOwnersType().getRelativeName() + "." + sourcePropertyName + " to: " + toObjectType, e);
    }
  }

  /**
   * Returns null when the target type has no counterpart, which makes mapField skip the field.
   */
  public abstract IPropertyInfo getTargetProperty(IType targetType, IPropertyInfo sourceProperty);

  public abstract String getTargetFieldName(IPropertyInfo sourceProperty);
}
