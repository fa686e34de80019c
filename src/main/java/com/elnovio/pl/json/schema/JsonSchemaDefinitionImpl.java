/*
 * Represents one named definition within a JSON schema: its title, description, required property
 * names, a fallback property for keys not named elsewhere, extension attributes, and a list of
 * references to other definitions it extends. Named properties are worked out on demand: with no
 * extends entries they equal the declared properties, otherwise each referenced definition is
 * resolved through the containing JsonSchemaImpl and its named properties are cloned into a merged
 * map. The lists of properties with defaults, properties with custom validators, and the custom
 * validators built from the registered factory plugins all derive from those named properties.
 * Each derived value sits behind a Suppliers.memoize wrapper around a private compute method.
 */
package com.elnovio.pl.json.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.json.base.JsonBaseImpl;
import com.elnovio.pl.json.base.JsonBasePropertyImpl;
import com.elnovio.pl.json.base.JsonBaseTypeImpl;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonConfigAccess;
import gw.api.json.JsonParseException;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.JsonSchema;
import gw.api.json.schema.JsonSchemaDefinition;
import gw.api.locale.DisplayKey;
import gw.api.rest.validation.IRestValidatorFactory;
import gw.api.rest.validation.JsonObjectValidator;
import gw.api.rest.validation.ValidatorFactoryValidationResult;
import gw.internal.xml.XmlUtil;
import gw.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonSchemaDefinitionImpl
  extends JsonBaseTypeImpl
  implements JsonSchemaDefinition
{
  /** Optional human-readable title 
   */
  private final String _title;

  /** Optional human-readable description 
   */
  private final String _description;

  /**
   * Produces getName() encoded by XmlUtil.encodeLocalName, so a definition name that is not a
   * legal XML local name still yields a usable element name.
   */
  private final Supplier<String> _calculatedXmlNameSupplier = Suppliers.memoize(this::calculateXmlName);

  /** A set of property names that are required of all json payloads using this schema definition.
   */
  private final Set<String> _requiredProperties;

  /** Schema used for properties that are not among the named properties.
   */
  private final JsonSchemaPropertyImpl _additionalProperties;

  /** Extension attributes that don't fit into the standard object description.
   */
  private final Map<String, Object> _extensions;
  /**
   * Both lists are filtered from getNamedProperties(), so when the definition extends others they
   * also include inherited properties.
   */
  private final Supplier<List<JsonSchemaPropertyImpl>> _propertiesWithDefaults = Suppliers.memoize(this::findPropertiesWithDefaults);
  private final Supplier<List<JsonSchemaPropertyImpl>> _propertiesWithCustomValidators = Suppliers.memoize(this::findPropertiesWithCustomValidators);
  /**
   * Pairs the validators gathered from every factory plugin with the issues those factories
   * reported while building them.
   */
  private final Supplier<ValidatorList<? extends JsonObjectValidator>> _customValidators = Suppliers.memoize(this::buildCustomValidators);

  /**
   * Declared properties merged with the properties of every extended definition that resolves.
   */
  private final Supplier<Map<String, ? extends JsonSchemaPropertyImpl>> _namedProperties = Suppliers.memoize(this::computeNamedProperties);

  /**
   * Definition reference strings, resolved in list order; when two entries supply the same key,
   * the later one wins.
   */
  private final List<String> _extends;
  /**
   * True only while computeNamedProperties is merging; if that method is re-entered on this object
   * during the merge, as through a cycle of extends references, it returns the declared properties
   * instead of recursing without end.
   */
  private transient boolean _computingNamedProperties = false;

  public JsonSchemaDefinitionImpl( @NotNull JsonParseObjectLocation location,
                                   @NotNull String name,
                                   @Nullable String title,
                                   @Nullable String description,
                                   @NotNull List<String> requiredProperties,
                                   @NotNull Map<String, ? extends JsonBasePropertyImpl> properties,
                                   @Nullable JsonSchemaPropertyImpl additionalProperties,
                                   @NotNull Map<String, Object> extensions,
                                   @NotNull List<String> extends_ )
  {
    // The superclass receives the declared properties; getDeclaredProperties reads them back from
    // there.
    super( location, name, properties );
    _title = title;
    _description = description;
    // Copying into an ImmutableSet collapses duplicate names, so ["id","id"] becomes a one-element
    // set.
    _requiredProperties = ImmutableSet.copyOf( requiredProperties );
    _additionalProperties = maybeSetParent( additionalProperties );
    _extensions = deepCopyAllowNulls( extensions );
    // ImmutableList.copyOf rejects null elements with a NullPointerException, so every extends
    // entry must be non-null.
    _extends = ImmutableList.copyOf(extends_);
  }

  @Nullable
  public String getTitle()
  {
    return _title;
  }

  @Nullable
  public String getDescription()
  {
    return _description;
  }

  @NotNull
  @Override
  public JsonSchemaImpl getContainer()
  {
    // The cast requires the container to be a JsonSchemaImpl; resolveDefinitionReference in
    // computeNamedProperties depends on it.
    return (JsonSchemaImpl)super.getContainer();
  }

  @NotNull
  @Override
  public Map<String, ? extends JsonSchemaPropertyImpl> getNamedProperties()
  {
    return _namedProperties.get();
  }

  @NotNull
  @Override
  public Map<String, ? extends JsonSchemaPropertyImpl> getDeclaredProperties()
  {
    return (Map<String, ? extends JsonSchemaPropertyImpl>)super.getDeclaredProperties();
  }

  @NotNull
  @Override
  public Set<String> getRequiredPropertyNames()
  {
    return _requiredProperties;
  }

  /**
   * May return null, since the additionalProperties constructor argument is nullable.
   */
  @Override
  public JsonSchemaPropertyImpl getDefaultProperty()
  {
    return _additionalProperties;
  }

  @NotNull
  @Override
  public Map<String, Object> getExtensions()
  {
    return _extensions;
  }

  @NotNull
  public List<JsonSchemaPropertyImpl> getPropertiesWithDefaults()
  {
    return _propertiesWithDefaults.get();
  }

  @NotNull
  public List<JsonSchemaPropertyImpl> getPropertiesWithCustomValidators()
  {
    return _propertiesWithCustomValidators.get();
  }

  private List<JsonSchemaPropertyImpl> findPropertiesWithDefaults()
  {
    // Keeps only properties whose runtime default is non-null, and freezes the result in an
    // immutable list.
    return ImmutableList.copyOf( getNamedProperties().values().stream()
                                 .filter( p -> p.getRuntimeDefaultValue() != null )
                                 .collect( Collectors.toList() ) );
  }

  private List<JsonSchemaPropertyImpl> findPropertiesWithCustomValidators()
  {
    return ImmutableList.copyOf( getNamedProperties().values().stream()
                                 .filter( p -> !p.getCustomValidators().isEmpty() )
                                 .collect( Collectors.toList() ) );
  }

  public List<? extends JsonObjectValidator> getCustomValidators()
  {
    return _customValidators.get().getValidators();
  }

  public void validateCustomValidators( JsonValidationResult validationResult )
  {
    _customValidators.get().addValidationIssues( validationResult );
  }

  /**
   * One JsonValidationResult gathers issues from all factories, each factory writing through its
   * own ValidatorFactoryValidationResult wrapper over it. A factory that returns null adds
   * nothing. A factory that throws a RuntimeException is logged and recorded as an error against
   * this definition, and the loop moves on to the next factory, so one failing plugin does not
   * stop the others.
   */
  private ValidatorList<? extends JsonObjectValidator> buildCustomValidators()
  {
    JsonValidationResult validationResult = new JsonValidationResult();
    ImmutableList.Builder<JsonObjectValidator> listBuilder = ImmutableList.builder();

    for( IRestValidatorFactory factoryPlugin : RestValidatorFactoryCache.getFactories() )
    {
      ValidatorFactoryValidationResult factoryValidationResult = new ValidatorFactoryValidationResult( validationResult );
      try
      {
        List<? extends JsonObjectValidator> validators = factoryPlugin.createObjectValidators( this, factoryValidationResult );
        if( validators != null )
        {
          listBuilder.addAll( validators );
        }
      }
      catch( RuntimeException e )
      {
        PLLoggerCategory.JSON_SCHEMA_CONFIG.error( DisplayKey.get( "Java.Json.Schema.Validation.CustomValidatorFactoryException",
                                                                   getJsonPath().toJsonPathString(),
                                                                   factoryPlugin.getClass().getSimpleName(),
                                                                   e.getMessage() ),
                                                   e );
        factoryValidationResult.addError( this, "Java.Json.Schema.Validation.CustomValidatorFactoryException",
                                          getJsonPath().toJsonPathString(),
                                          factoryPlugin.getClass().getSimpleName(),
                                          e.getMessage() );
      }
    }
    return new ValidatorList<>( listBuilder.build(), validationResult );
  }

  /**
   * Example: this definition declares {a} and extends one definition whose named properties are
   * {a, b}; the result holds the inherited copies of a and b, because inherited entries are put
   * after the declared ones and replace them on a key clash.
   */
  private Map<String, ? extends JsonSchemaPropertyImpl> computeNamedProperties()
  {
    // if property inheritance is not used, named properties are the same as declared properties
    if( _extends.isEmpty() )
    {
      return getDeclaredProperties();
    }

    // avoid recursion
    if( _computingNamedProperties )
    {
      return getDeclaredProperties();
    }

    _computingNamedProperties = true;

    Map<String, JsonSchemaPropertyImpl> mergedProperties = new HashMap<>( getDeclaredProperties() );
    for( String extendedSchema : _extends )
    {
      try
      {
        // A reference that fails to resolve throws JsonValidationException, which is caught below,
        // and that entry contributes nothing to the merge.
        JsonSchemaDefinitionImpl extendedDefinition = getContainer().resolveDefinitionReference( extendedSchema );
        Map<String, ? extends JsonSchemaPropertyImpl> namedProperties = extendedDefinition.getNamedProperties();
        namedProperties.forEach( ( key, value ) -> {
          // Each inherited property is stored only after deepClone( this ), so the merged map
          // holds copies made for this definition rather than the extended definition's own
          // instances.
          JsonSchemaPropertyImpl propertyCopy = value.deepClone( this );
          mergedProperties.put( key, propertyCopy );
        } );
      }
      catch( JsonValidationException e )
      {
        continue; // ignore
      }
    }

    // Cleared once the merge ends so a later computation on this object is not short-circuited.
    _computingNamedProperties = false;
    return ImmutableMap.copyOf( mergedProperties );
  }

  @Override
  public JsonSchemaPropertyImpl getPropertyOrDefault( String propertyName )
  {
    // Falls back to the additional-properties schema when the name is not a named property; the
    // result is null when neither exists.
    JsonSchemaPropertyImpl property = getNamedProperties().get( propertyName );
    if( property == null )
    {
      property = _additionalProperties;
    }
    return property;
  }

  @NotNull
  public static JsonSchemaDefinitionImpl findSchemaDefinition( @NotNull String schemaDefinitionFQN )

  {
    // Splits the fully qualified name on the "#/definitions/" stanza into a schema name (first)
    // and a definition name (second).
    Pair<String, String> fqnParts = JsonBaseImpl.parseFullyQualifiedName( schemaDefinitionFQN, JsonSchemaImpl.getDefinitionStanzaImpl() );
    JsonSchema schema = JsonConfigAccess.getSchema( fqnParts.getFirst() );
    if( schema == null )
    {
      // A schema name unknown to JsonConfigAccess fails here with JsonParseException instead of
      // returning null.
      throw new JsonParseException( DisplayKey.get( "Java.Json.Schema.Validation.BadSchema", fqnParts.getFirst() ) );
    }
    // The cast requires the schema's definitions to be JsonSchemaDefinitionImpl instances.
    JsonSchemaDefinitionImpl definition = (JsonSchemaDefinitionImpl )schema.getDefinitions().get( fqnParts.getSecond() );
    if( definition == null )
    {
      throw new JsonParseException( DisplayKey.get( "Java.Json.Schema.Validation.ResolveDefinitionReference", fqnParts.getFirst(), fqnParts.getSecond() ) );
    }
    return definition;
  }

  @Override
  protected String getContainerName()
  {
    return "definitions";
  }

  @NotNull
  public String getCalculatedXmlName()
  {
    return _calculatedXmlNameSupplier.get();
  }

  @NotNull
  private String calculateXmlName()
  {
    return XmlUtil.encodeLocalName( getName() );
  }

  @NotNull
  public List<String> getExtendedSchemas()
  {
    return _extends;
  }
}
