package gw.api.json.schema;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface JsonSchemaDefinition {

  /**
   * Get the simple name of this definition.
   *
   * @return the definition name as a String
   */
  @NotNull
  String getName();

  /**
   * Returns the fully qualified Gosu class name for this definition.
   *
   * @return the fully qualified Gosu class name for this definition
   */
  @NotNull
  String getFullyQualifiedName();

  /**
   * Get the properties for this element as a map keyed by name.
   *
   * @return the properties for this element as a map keyed by name
   */
  @NotNull
  Map<String, ? extends JsonSchemaProperty> getNamedProperties();

  /**
   * Get the "default" property for this definition, if present.
   *
   * @return the default property for this definition, if present, or null otherwise
   */
  JsonSchemaProperty getDefaultProperty();
  /**
   * Get the property by name belonging to this definition, or the default property if none exists.
   *
   * @param name the property name
   * @return either the named property or the default property if none exists
   */
  JsonSchemaProperty getPropertyOrDefault(String name);


  /**
   * Get a set of property names that are explicitly required for this definition.  If no properties
   * are explicitly required, this method will return an empty set.
   *
   * @return a set of explicitly required property names for this definition
   */
  @NotNull
  Set<String> getRequiredPropertyNames();

  /**
   * Get the extensions for this element as a map keyed by the extension keyword.
   * If no extensions are present, this method will return an empty map.
   *
   * @return the extensions for this element as a map keyed by the extension keyword or an empty map
   */
  @NotNull
  Map<String, Object> getExtensions();

}
