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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks up data types by entity property, annotation, name, or value class. The actual instances
 * come from the metadata data type factory.
 */
public class DataTypes {
  /**
   * Keys are exact classes. The only subclass handling is for TypeKey, in
   * getDefaultDataTypeForClass.
   */
  private static Map<Class<?>, String> _defaultDataTypesByClass = new HashMap<>();

  static {
    _defaultDataTypesByClass = new HashMap<>();
    _defaultDataTypesByClass.put(Key.class, "key");
    _defaultDataTypesByClass.put(TypeKey.class, "typekey");
    _defaultDataTypesByClass.put(Integer.class, "integer");
    _defaultDataTypesByClass.put(Long.class, "longint");
    _defaultDataTypesByClass.put(Boolean.class, "bit");
    _defaultDataTypesByClass.put(String.class, "varchar");
    _defaultDataTypesByClass.put(Date.class, "datetime");
    _defaultDataTypesByClass.put(BigDecimal.class, "unlimiteddecimal");
    _defaultDataTypesByClass.put(Blob.class, "blob");
  }

  private DataTypes() {
  }

  /**
   * Returns a {@link IDataType datatype} for an entity propeerty as specified by {@link InternalMethods#asIEntityPropInfoInternal(gw.entity.IEntityPropertyInfo)}.
   *
   * @param pi Property to obtain data type for.
   * @return A {@link IDataType datatype} for the specified entity property.
   */
  public static IDataType get(IEntityPropertyInfo pi) {
    return InternalMethods.asIEntityPropInfoInternal(pi).getDataType();
  }

  /**
   * Returns a {@link IDataType datatype} for a feature. For entity properties,
   * {@link InternalMethods#asIEntityPropInfoInternal(gw.entity.IEntityPropertyInfo)} is used; otherwise the
   * {@link DataType} annotation of the feature, if any.
   *
   * @param feature Feature to obtain data type for.
   * @return A {@link IDataType datatype} for the specified feature, or null if it has none.
   */
  public static IDataType get(IAnnotatedFeatureInfo feature) {
    if (feature instanceof IEntityPropertyInfo) {
      // Entity properties always use their metadata data type, even when they also carry a
      // DataType annotation.
      return get(InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) feature));
    }
    List<? extends IAnnotationInfo> annotations =
        feature.getAnnotationsOfType(JavaTypes.getSystemType(DataType.class));
    if (!annotations.isEmpty()) {
      // Only the first DataType annotation is used. Any further ones are ignored.
      DataType annotation = (DataType) annotations.get(0).getInstance();

      return DataTypes.get(annotation.name(), toMap(annotation.parameters()));
    } else {
      return null;
    }
  }

  /**
   * Returns a {@link IDataType datatype} for a queryable feature.
   *
   * @param prop Feature to obtain data type for.
   * @return A {@link IDataType datatype} for the specified property, or null if it has none.
   * For normal entity properties, {@link InternalMethods#asIEntityPropInfoInternal(gw.entity.IEntityPropertyInfo)} will be used.
   */
  public static IDataType get(IQueryablePropertyInfo prop) {
    if (prop instanceof IEntityPropertyInfo) {
      return InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) prop).getDataType();
    } else {
      List<? extends IAnnotationInfo> annotations =
          prop.getAnnotationsOfType(JavaTypes.getSystemType(DataType.class));

      if (!annotations.isEmpty()) {
        DataType annotation = (DataType) annotations.get(0).getInstance();

        return DataTypes.get(annotation.name(), toMap(annotation.parameters()));
      } else {
        return null;
      }
    }
  }

  /**
   * Returns a data type of the specified name and parameters.
   *
   * @param name       Name of the data type.
   * @param parameters Parameters for the data type.
   * @return A data type with the specified name and parameters.
   */
  public static IDataType get(String name, Map<? extends String, ? extends String> parameters) {
    return MetadataDependencies.getDataTypeFactory().getDataType(name, parameters);
  }

  /**
   * Returns the default data type for the specified value class, without parameters.
   * <p/>
   * The default data types are:
   * <pre>
   * class       data type
   *
   * Key         "key"
   * TypeKey     "typekey"
   * Integer     "integer"
   * Long        "longint"
   * Boolean     "bit"
   * String      "varchar"
   * Date        "datetime"
   * BigDecimal  "unlimiteddecimal"
   * Blob        "blob"
   * </pre>
   *
   * @param valueClass Class of the application type.
   * @return The default data type for the specified class.
   * @throws IllegalArgumentException If {@code valueClass} has no default data type.
   */
  public static IDataType get(Class<?> valueClass) {
    // Always passes empty parameters. For example, String.class gives "varchar" with no length
    // set.
    return DataTypes.get(getDefaultDataTypeForClass(valueClass), Collections.<String, String>emptyMap());
  }

  /**
   * Returns the value of the {@code StrictDataTypes} configuration parameter.
   */
  public static boolean isStrict() {
    return (boolean) PLConfigParameters.StrictDataTypes.getValue();
  }

  private static Map<String, String> toMap(Parameter[] parameters) {
    // Skips the builder when there are no parameters.
    if (parameters.length == 0) {
      return Collections.emptyMap();
    }

    // The builder keeps the declaration order. Two parameters with the same name make build throw
    // IllegalArgumentException.
    ImmutableMap.Builder<String, String> result = ImmutableMap.builder();
    for (Parameter p : parameters) {
      result.put(p.name(), p.value());
    }
    return result.build();
  }

  private static String getDefaultDataTypeForClass(Class<?> applicationType) {
    // All TypeKey subclasses map to the typekey data type.
    if (TypeKey.class.isAssignableFrom(applicationType)) {
      applicationType = TypeKey.class;
    }
    // The lookup matches the exact class only. For example, java.sql.Timestamp extends Date but is
    // not a key, so it fails here instead of giving "datetime".
    String dataTypeName = _defaultDataTypesByClass.get(applicationType);
    // Any class not in the table, including primitive classes like int.class, is rejected here.
    if (dataTypeName == null) {
      throw new IllegalArgumentException("Invalid application type " + applicationType);
    }
    return dataTypeName;
  }

}
