/*
 * Models one named type in a JSON schema's "definitions" section. The constructor passes the named
 * properties to the base type and keeps the title, description, required-name set,
 * additional-properties fallback and extensions. Derived views are built on request through
 * Suppliers.memoize suppliers: properties with runtime defaults, properties with custom
 * validators, the custom object validators and the XML name. Custom validators come from every
 * factory returned by RestValidatorFactoryCache. Problems found while building them go into one
 * JsonValidationResult, which the ValidatorList carries and hands on through
 * validateCustomValidators.
 */
package com.elnovio.pl.json.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.json.base.JsonBasePropertyImpl;
import com.elnovio.pl.json.base.JsonBaseTypeImpl;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonValidationResult;
import gw.api.json.schema.JsonSchemaDefinition;
import gw.api.locale.DisplayKey;
import gw.api.rest.validation.IRestValidatorFactory;
import gw.api.rest.validation.JsonObjectValidator;
import gw.api.rest.validation.ValidatorFactoryValidationResult;
import gw.internal.xml.XmlUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonSchemaDefinitionImpl extends JsonBaseTypeImpl implements JsonSchemaDefinition {
  private final String _title;
  private final String _description;
  private final Supplier<String> _calculatedXmlNameSupplier = Suppliers.memoize(this::calculateXmlName);
  private final Set<String> _requiredProperties;
  private final JsonSchemaPropertyImpl _additionalProperties;
  private final Map<String, Object> _extensions;
  private final Supplier<List<JsonSchemaPropertyImpl>> _propertiesWithDefaults = Suppliers.memoize(this::findPropertiesWithDefaults);
  private final Supplier<List<JsonSchemaPropertyImpl>> _propertiesWithCustomValidators = Suppliers.memoize(this::findPropertiesWithCustomValidators);
  private final Supplier<ValidatorList<? extends JsonObjectValidator>> _customValidators = Suppliers.memoize(this::buildCustomValidators);

  public JsonSchemaDefinitionImpl(
          @NotNull JsonParseObjectLocation location,
          @NotNull String name,
          @Nullable String title,
          @Nullable String description,
          @NotNull List<String> requiredProperties,
          @NotNull Map<String, ? extends JsonBasePropertyImpl> properties,
          @Nullable JsonSchemaPropertyImpl additionalProperties,
          @NotNull Map<String, Object> extensions
  ) {
    super(location, name, properties);

    _title = title;
    _description = description;
    // ImmutableSet.copyOf collapses duplicates and keeps first-seen order, so ["id", "id", "name"]
    // becomes {"id", "name"}; a null element would make it throw.
    _requiredProperties = ImmutableSet.copyOf(requiredProperties);
    // The result of maybeSetParent, which may be null, is the fallback that getPropertyOrDefault
    // returns for names not in the named properties.
    _additionalProperties = maybeSetParent(additionalProperties);
    _extensions = deepCopyAllowNulls(extensions);
  }

  @Nullable
  public String getTitle() {
    return _title;
  }

  @Nullable
  public String getDescription() {
    return _description;
  }

  @Override
  @NotNull
  public JsonSchemaImpl getContainer() {
    return (JsonSchemaImpl) super.getContainer();
  }

  @Override
  @NotNull
  public Map<String, ? extends JsonSchemaPropertyImpl> getNamedProperties() {
    // Unchecked cast: the constructor accepts any JsonBasePropertyImpl values, so callers must
    // supply JsonSchemaPropertyImpl instances; a wrong element type only surfaces as a
    // ClassCastException where a value is later used.
    return (Map<String, ? extends JsonSchemaPropertyImpl>) super.getNamedProperties();
  }

  @Override
  @NotNull
  public Set<String> getRequiredPropertyNames() {
    return _requiredProperties;
  }

  @Override
  public JsonSchemaPropertyImpl getDefaultProperty() {
    return _additionalProperties;
  }

  @Override
  @NotNull
  public Map<String, Object> getExtensions() {
    return _extensions;
  }

  @NotNull
  public List<JsonSchemaPropertyImpl> getPropertiesWithDefaults() {
    return _propertiesWithDefaults.get();
  }

  @NotNull
  public List<JsonSchemaPropertyImpl> getPropertiesWithCustomValidators() {
    return _propertiesWithCustomValidators.get();
  }

  private List<JsonSchemaPropertyImpl> findPropertiesWithDefaults() {
    // Keeps only properties whose runtime default is non-null, in the named-property map's
    // iteration order, as an immutable list.
    return ImmutableList.copyOf(getNamedProperties().values().stream()
            .filter(p -> p.getRuntimeDefaultValue() != null)
            .collect(Collectors.toList()));
  }

  private List<JsonSchemaPropertyImpl> findPropertiesWithCustomValidators() {
    // Keeps properties that declare at least one custom validator.
    return ImmutableList.copyOf(getNamedProperties().values().stream()
            .filter(p -> !p.getCustomValidators().isEmpty())
            .collect(Collectors.toList()));
  }

  public List<? extends JsonObjectValidator> getCustomValidators() {
    return _customValidators.get().getValidators();
  }

  public void validateCustomValidators(JsonValidationResult validationResult) {
    // Hands on the issues recorded while the validator list was built, not the results of running
    // the validators.
    _customValidators.get().addValidationIssues(validationResult);
  }

  private ValidatorList<? extends JsonObjectValidator> buildCustomValidators() {
    JsonValidationResult validationResult = new JsonValidationResult();
    ImmutableList.Builder<JsonObjectValidator> listBuilder = ImmutableList.builder();
    // Each factory gets its own ValidatorFactoryValidationResult wrapping the shared
    // validationResult, so every factory's errors land in the same result.
    for (IRestValidatorFactory factoryPlugin : RestValidatorFactoryCache.getFactories()) {
      ValidatorFactoryValidationResult factoryValidationResult = new ValidatorFactoryValidationResult(validationResult);
      try {
        List<? extends JsonObjectValidator> validators = factoryPlugin.createObjectValidators(this, factoryValidationResult);
        // A factory may return null to contribute no validators; addAll would not accept null.
        if (validators != null) {
          listBuilder.addAll(validators);
        }
      } catch (RuntimeException e) {
        // A RuntimeException from one factory is logged and recorded as an error, and the loop
        // goes on to the next factory, so one failing plugin does not drop the others' validators.
        PLLoggerCategory.JSON_SCHEMA_CONFIG.error(
                DisplayKey.get("Java.Json.Schema.Validation.CustomValidatorFactoryException",
                        getJsonPath().toJsonPathString(), factoryPlugin.getClass().getSimpleName(), e.getMessage()),
                e);
        factoryValidationResult.addError(this, "Java.Json.Schema.Validation.CustomValidatorFactoryException",
                getJsonPath().toJsonPathString(), factoryPlugin.getClass().getSimpleName(), e.getMessage());
      }
    }

    // The validators and the issues gathered are built once and kept together for both
    // getCustomValidators and validateCustomValidators.
    return new ValidatorList<>(listBuilder.build(), validationResult);
  }

  @Override
  public JsonSchemaPropertyImpl getPropertyOrDefault(String propertyName) {
    // Named properties take precedence; for example, with named "id" and an additionalProperties
    // schema, "x" gets the additional schema, and it gets null if there is none.
    JsonSchemaPropertyImpl property = getNamedProperties().get(propertyName);
    if (property == null) {
      property = _additionalProperties;
    }
    return property;
  }

  @Override
  protected String getContainerName() {
    return "definitions";
  }

  @NotNull
  public String getCalculatedXmlName() {
    return _calculatedXmlNameSupplier.get();
  }

  @NotNull
  private String calculateXmlName() {
    // Encodes the definition name as an XML local name.
    return XmlUtil.encodeLocalName(getName());
  }
}
