/*
 * Resolves the IDataType for an entity property, an annotated feature, a type name with
 * parameters, or a plain Java class. Entity properties take their data type from the internal
 * entity-property view. Other features read their first DataType annotation, turn its parameters
 * into a name-to-value map, and ask the metadata data type factory for that named type. Class
 * lookups map the class to a default type name and make the same factory call with no parameters.
 */
package gw.datatype;

import com.google.common.collect.ImmutableMap;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.system.PLConfigParameters;
import gw.datatype.annotation.DataType;
import gw.datatype.annotation.Parameter;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.TypeKey;
import gw.lang.Blob;
import gw.lang.reflect.IAnnotatedFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Key;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for working with IDataTypes.
 */
public final class DataTypes {

  private DataTypes() { }

  public static IDataType get(IEntityPropertyInfo entityProperty) {
    return InternalMethods.asIEntityPropInfoInternal(entityProperty).getDataType();
  }

  public static IDataType get(IAnnotatedFeatureInfo feature) {
    if (feature instanceof IEntityPropertyInfo) {
      // Entity properties are resolved through entity metadata, so any DataType annotation on them
      // is not consulted.
      return get(InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) feature));
    } else {
      List<IAnnotationInfo> annotations =
          feature.getAnnotationsOfType(JavaTypes.getSystemType(DataType.class));
      if (!annotations.isEmpty()) {
        // Only the first DataType annotation is used. A feature with none yields null rather than
        // an exception.
        DataType dataType = (DataType) annotations.get(0).getInstance();
        return get(dataType.name(), toMap(dataType.parameters()));
      } else {
        return null;
      }
    }
  }

  public static IDataType get(IQueryablePropertyInfo queryableProperty) {
    if (queryableProperty instanceof IEntityPropertyInfo) {
      return InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) queryableProperty).getDataType();
    } else {
      List<IAnnotationInfo> annotations =
          queryableProperty.getAnnotationsOfType(JavaTypes.getSystemType(DataType.class));
      if (!annotations.isEmpty()) {
        DataType dataType = (DataType) annotations.get(0).getInstance();
        return get(dataType.name(), toMap(dataType.parameters()));
      } else {
        return null;
      }
    }
  }

  /**
   * Every lookup in this class ends in this factory call, so the factory decides what an unknown
   * name or parameter does.
   */
  public static IDataType get(String dataType, Map<? extends String, ? extends String> parameters) {
    return MetadataDependencies.getDataTypeFactory().getDataType(dataType, parameters);
  }

  public static IDataType get(Class<?> applicationClass) {
    return get(getDefaultDataTypeForClass(applicationClass), Collections.<String, String>emptyMap());
  }

  /**
   * Reads the configuration parameter on each call, so a changed setting shows up without caching
   * here.
   */
  public static boolean isStrict() {
    return PLConfigParameters.StrictDataTypes.getValue();
  }

  /**
   * An empty parameter array returns the shared empty map without building one. Otherwise the
   * ImmutableMap keeps annotation order, and its build() throws IllegalArgumentException if two
   * parameters share a name.
   */
  private static Map<String, String> toMap(Parameter[] parameters) {
    if (parameters.length == 0) {
      return Collections.emptyMap();
    }

    ImmutableMap.Builder<String, String> map = ImmutableMap.builder();
    for (Parameter parameter : parameters) {
      map.put(parameter.name(), parameter.value());
    }
    return map.build();
  }

  private static final ImmutableMap<Class<?>, String> _defaultDataTypesByClass =
      ImmutableMap.<Class<?>, String>builder()
          .put(Key.class, "key")
          .put(TypeKey.class, "typekey")
          .put(Integer.class, "integer")
          .put(Long.class, "longint")
          .put(Boolean.class, "bit")
          .put(String.class, "varchar")
          .put(Date.class, "datetime")
          .put(BigDecimal.class, "unlimiteddecimal")
          .put(Blob.class, "blob")
          .build();

  /**
   * Any TypeKey subtype is first widened to TypeKey, so every typekey class gives "typekey". All
   * other classes must match a key exactly. Integer.class gives "integer", but int.class or
   * Timestamp.class, a subclass of Date, throws IllegalArgumentException.
   */
  private static String getDefaultDataTypeForClass(Class<?> applicationType) {
    if (TypeKey.class.isAssignableFrom(applicationType)) {
      applicationType = TypeKey.class;
    }

    String dataTypeName = _defaultDataTypesByClass.get(applicationType);
    if (dataTypeName == null) {
      throw new IllegalArgumentException("Invalid application type " + applicationType);
    }
    return dataTypeName;
  }

}
