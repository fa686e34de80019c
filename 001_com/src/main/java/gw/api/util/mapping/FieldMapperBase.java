package gw.api.util.mapping;

import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Calendar;
import java.util.Date;

/**
 * Copies one property from source to target. Subclasses decide which target property receives the
 * value.
 */
abstract class FieldMapperBase implements IFieldMapper {

  public void mapField(ObjectConverter converter, Object source, Object target, IPropertyInfo sourceProperty) {

    String sourcePropertyName = sourceProperty.getName();
    // Look up the target property by name and get its type
    try
    {
      IPropertyInfo newProperty = getTargetProperty(TypeSystem.getFromObject(target), sourceProperty);
      // A target property that is missing or read-only is skipped without error.
      if (newProperty != null && newProperty.isWritable())
      {
        // Get the property and convert it to the type of the new field
        Object propertyValue;
        // A String source going into a typekey target goes through the translator.
        // getTypeKeyFromCode then matches the result against the typelist's static property names,
        // ignoring case.
        if (TypeSystem.get(String.class).isAssignableFrom(sourceProperty.getFeatureType())
          && GWObjectUtils.isEnumType(newProperty.getFeatureType()))
        {
          // A String source going into a typekey target: translate the code and look up the typekey
          String sourcePropertyValue = (String) sourceProperty.getAccessor().getValue(source);
          String newTypecodeWithPrefix = converter.getTranslator().translateTypeCode(newProperty.getFeatureType().getRelativeName(), sourcePropertyValue);
          propertyValue = GWObjectUtils.getTypeKeyFromCode(newTypecodeWithPrefix, newProperty.getFeatureType());
        }
        else
        {
          // Standard conversion of the data type
          propertyValue = converter.convert(sourceProperty.getAccessor().getValue(source), sourceProperty.getFeatureType());
        }

        // If this is a Date that is being put into a Calendar, change this to a Calendar.
        // Else if this is a Calendar being turned into a Date, change this to a Date.
        if(propertyValue instanceof Date && TypeSystem.get(Calendar.class).isAssignableFrom(newProperty.getFeatureType())) {
          // Calendar.getInstance uses the default time zone and locale.
          Calendar cal = Calendar.getInstance();
          cal.setTime((Date) propertyValue);
          propertyValue = cal;
        } else if(propertyValue instanceof Calendar && TypeSystem.get(Date.class).isAssignableFrom(newProperty.getFeatureType())) {
          Calendar cal = (Calendar) propertyValue;
          propertyValue = cal.getTime();
        }

        // Empty (null) source arrays get converted to null target arrays.
        // But the array should be empty, not null. So change it.
        if(propertyValue == null && newProperty.getFeatureType().isArray()
          && "entity".equals(newProperty.getFeatureType().getComponentType().getNamespace())) {
          propertyValue = newProperty.getFeatureType().getComponentType().makeArrayInstance(0);
        }

        // If the value is an empty array then get the
        // correct array type to set on the target.
        if(propertyValue instanceof Object[] && ((Object[])propertyValue).length == 0) {
          // The empty array is rebuilt with the component type the target declares for this
          // property, so setValue gets an array of the matching type.
          IType newPropertyType = TypeSystem.getFromObject(target).getTypeInfo().getProperty(newProperty.getName()).getFeatureType();
          propertyValue = newPropertyType.getComponentType().makeArrayInstance(0);
        }
        newProperty.getAccessor().setValue(target, propertyValue);
      }

    }
    catch (Exception e)
    {
      // Any failure in lookup, conversion or assignment becomes a UserDisplayableException naming
      // the field, the source and the target.
      throw new UserDisplayableException("Fail to map field: " + sourcePropertyName + " From: "  + source.toString() + " to: " + target.toString(), e.getCause());
    }
  }

  public abstract IPropertyInfo getTargetProperty(IType targetType, IPropertyInfo sourceProperty);
  public abstract String getTargetFieldName(IPropertyInfo sourceProperty);

}
