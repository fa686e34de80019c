/*
 * Derives a JSON schema builder from a mapping. It reparses the mapping by name to get its raw
 * form and splits the target schema name into a name and a version. It then adds combine and
 * import references, translated to their target schema names. For each mapper it fills a
 * definition whose property types are inferred from the static type of each property's path
 * expression. Only a bad target schema name throws. Most later problems are logged and the item
 * skipped, so the returned builder may be only partly filled.
 */
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.builder.JsonSchemaBuilder;
import com.elnovio.pl.json.builder.JsonSchemaBuilderFactory;
import com.elnovio.pl.json.builder.JsonSchemaDefinitionBuilder;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.json.schema.FormattedJsonType;
import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SchemaCreator {

  /**
   * Maps a fully qualified mapping name to a mapping. It is used for the reparse and for combine
   * and import references, and may return null for an unknown name.
   */
  private final Function<String, ? extends JsonMappingImpl> _mappingParser;

  public SchemaCreator(Function<String, ? extends JsonMappingImpl> mappingParser) {
    _mappingParser = mappingParser;
  }

  public JsonSchemaBuilder createSchemaForMapping(JsonMappingImpl mapping) {

    // Combines, imports and mappers are read from the reparsed mapping, while the passed mapping
    // supplies the name, the location and the context for resolving mapper references.
    JsonMappingImpl rawMapping = _mappingParser.apply(mapping.getFullyQualifiedName());
    String targetSchemaName = rawMapping.getTargetSchemaName();
    String name, version;
    try {
      // Expects at least a name and a version. Any failure here, including a short array, becomes
      // a validation error at the mapping's location.
      String[] nameParts = JsonFileUtil.getNameAndVersion(targetSchemaName);
      name = nameParts[0];
      version = nameParts[1];
    } catch (Exception e) {
      throw new JsonValidationException(
              mapping.getLocation(),
              "Java.Json.Schema.Creation.Error",
              mapping.getFullyQualifiedName(),
              e.getMessage());
    }
    JsonSchemaBuilder schemaBuilder = JsonSchemaBuilderFactory.create(name, version);

    // Each combine is resolved on its own. A null result or an exception is logged and the loop
    // continues with the next one.
    rawMapping.getCombines().forEach(ref -> {
      try {
        JsonMappingImpl combinedMapping = _mappingParser.apply(ref);
        if (combinedMapping != null) {
          schemaBuilder.withCombine(combinedMapping.getTargetSchemaName());
        } else {
          log(DisplayKey.get("Java.Json.Mapping.SchemaCreation.BadCombineReference", ref));
        }
      } catch (Exception e) {
        log(DisplayKey.get("Java.Json.Mapping.SchemaCreation.BadCombineReferenceWithReason", ref, e.getMessage()));
      }
    });
    // Each import keeps its alias, which matches the alias prefix that rewriteMapperReference puts
    // on imported references.
    rawMapping.getImportFQNs().forEach((alias, importFQN) -> {
      try {
        JsonMappingImpl importedMapping = _mappingParser.apply(importFQN);
        if (importedMapping != null) {
          schemaBuilder.withImport(alias, importedMapping.getTargetSchemaName());
        } else {
          log(DisplayKey.get("Java.Json.Mapping.SchemaCreation.BadImportReference", importFQN));
        }
      } catch (Exception e) {
        log(DisplayKey.get("Java.Json.Mapping.SchemaCreation.BadImportReferenceWithReason", importFQN, e.getMessage()));
      }
    });
    // The passed mapping, not the raw one, is the resolution context for mapper references.
    rawMapping.getTypes().forEach((mapperName, mapper) -> createDefinition(mapper, mapping, schemaBuilder));

    return schemaBuilder;
  }

  private void createDefinition(JsonMapperImpl mapper, JsonMappingImpl combinedMapping, JsonSchemaBuilder schemaBuilder) {

    // Mappers that share a schema definition name write into the same type builder.
    JsonSchemaDefinitionBuilder typeBuilder = schemaBuilder.getOrCreateTypeBuilder(mapper.getSchemaDefinitionName());
    mapper.getProperties().forEach((propertyName, propertyMapping) -> createProperty(propertyName, propertyMapping, combinedMapping, typeBuilder));

  }

  private void createProperty(String propertyName, JsonMappingPropertyImpl propertyMapping, JsonMappingImpl combinedMapping, JsonSchemaDefinitionBuilder schemaDefinitionBuilder) {
    // The first property added under a name wins, and later ones with that name are skipped
    // without a log.
    if (schemaDefinitionBuilder.hasProperty(propertyName)) {
      return;
    }
    IType expressionType = determineExpressionType(propertyMapping);
    if (expressionType == null) {
      log(DisplayKey.get("Java.Json.Mapping.SchemaCreation.PropertyTypeCouldNotBeDetermined", propertyMapping.getFullyQualifiedName()));
      return;
    }
    // Four cases follow: array or single value, each either a mapper reference or a plain type
    // translated to a JSON format.
    @Nullable String mapper = propertyMapping.getReferencedTypeString();
    if (isArrayType(expressionType)) {
      if (mapper != null) {
        String ref = rewriteMapperReference(propertyMapping, combinedMapping);
        if (ref != null) {
          schemaDefinitionBuilder.withProperty(propertyName).withArrayRef(ref);
        } else {
          log(DisplayKey.get("Java.Json.Mapping.SchemaCreation.BadMapperReference", propertyMapping.getFullyQualifiedName(), mapper));
        }
      } else {
        // Only used when there is no mapper reference. A plain array of values needs the element
        // type, not the collection type.
        IType componentType = determineComponentType(expressionType);
        if (componentType != null) {
          FormattedJsonType formattedJsonType = translateObjectTypeToJsonFormattedType(componentType);
          if (formattedJsonType != null) {
            schemaDefinitionBuilder.withProperty(propertyName).withArrayType(formattedJsonType);
          } else {
            log(DisplayKey.get("Java.Json.Mapping.SchemaCreation.NoJsonTypeMapping", propertyMapping.getFullyQualifiedName(), expressionType.getName()));
          }
        } else {
          log(DisplayKey.get("Java.Json.Mapping.SchemaCreation.UnknownComponentType", propertyMapping.getFullyQualifiedName(), expressionType.getName()));
        }
      }

    } else {
      if (mapper != null) {
        String ref = rewriteMapperReference(propertyMapping, combinedMapping);
        if (ref != null) {
          schemaDefinitionBuilder.withProperty(propertyName).withObjectRef(ref);
        } else {
          log(DisplayKey.get("Java.Json.Mapping.SchemaCreation.BadMapperReference", propertyMapping.getFullyQualifiedName(), mapper));
        }
      } else {
        FormattedJsonType formattedJsonType = translateObjectTypeToJsonFormattedType(expressionType);
        if (formattedJsonType != null) {
          schemaDefinitionBuilder.withProperty(propertyName).withFormattedType(formattedJsonType);
        } else {
          log(DisplayKey.get("Java.Json.Mapping.SchemaCreation.NoJsonTypeMapping", propertyMapping.getFullyQualifiedName(), expressionType.getName()));
        }
      }
    }
  }

  /**
   * Given a property mapping, rewrite the referenced type string if fully qualified (combined or imported) to the fullLinkReference.
   * @param property - to rewrite the reference on.
   * @param combinedMapping - the context of the merged mapping.
   * @return the rewritten reference or null if it is bad.
   */
  private String rewriteMapperReference(@NotNull JsonMappingPropertyImpl property, @NotNull JsonMappingImpl combinedMapping) {
    // Callers only reach this method when the property has a mapper reference.
    assert property.getReferencedTypeString() != null;
    JsonMappingImpl.MapperReferenceImpl mapperReference = combinedMapping.parseMapperReference(property.getReferencedTypeString());
    // An empty type name cannot be resolved, so the reference counts as bad.
    if (mapperReference.getTypeName().isEmpty()) {
      return null;
    }
    // A reference with no alias is a local mapper, looked up in the combined mapping's mappers and
    // prefixed with the definition stanza.
    if (mapperReference.getBaseName().isEmpty()) { // no import reference
      JsonMapperImpl mappingMapper = combinedMapping.getTypes().get(mapperReference.getTypeName());
      return mappingMapper == null ? null : JsonSchemaImpl.getDefinitionStanzaImpl() + mappingMapper.getSchemaDefinitionName();
    } else { // fully qualified import link
      String importedMappingName = combinedMapping.getImportFQNs().get(mapperReference.getBaseName());
      if (importedMappingName == null) {
        return null;
      }
      try {
        // Loads the imported mapping through the combined base loader. Any failure, including a
        // failed cast or a missing base, yields null.
        JsonMappingImpl importedMapping = ((JsonMappingWithValidation)combinedMapping.getCombinedBaseLoader().apply(importedMappingName)).getRequiredBase();
        JsonMapperImpl mappingMapper = importedMapping.getTypes().get(mapperReference.getTypeName());
        return mappingMapper == null ? null
                : mapperReference.getBaseName() + JsonSchemaImpl.getDefinitionStanzaImpl() + mappingMapper.getSchemaDefinitionName();
      } catch (Exception e) {
        return null;
      }
    }

  }

  /**
   * byte[] is excluded so it maps as a single value. Otherwise, anything assignable to Iterable
   * counts as an array, e.g. String[] or List<String>.
   */
  private boolean isArrayType(IType type) {
    if (type.isArray()) {
      return !type.getName().equals("byte[]");
    } else {
      return TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.ITERABLE(), type);
    }
  }


  private IType determineExpressionType(JsonMappingPropertyImpl propertyMapping) {

    try {
      // Types the path expression against a symbol table from the container type. Any exception is
      // treated as "type unknown".
      return propertyMapping.getPathExpressionIType(propertyMapping.getContainerType().createSymbolTable(null));
    } catch (Exception e) {
      return null;
    }
  }

  private IType determineComponentType(IType type) {

    if (type.isArray()) {
      return type.getComponentType();
    } else if  (type.isParameterizedType()) {
      // Takes the first type parameter, e.g. Integer for List<Integer>.
      return type.getTypeParameters()[0];
    } else {
      return null;
    }
  }

  private FormattedJsonType translateObjectTypeToJsonFormattedType(IType type) {

    try {
      // Returns null when no default JSON mapping exists for the type, so callers log it and skip
      // the property.
      return JsonDataConverterFactoryImpl.getInstance().getDefaultMappingForIType(type);
    } catch (JsonValidationException e) {
      return null;
    }
  }

  private void log(String message) {
    // Every schema-creation problem is logged at error level in the JSON mapping config category.
    PLLoggerCategory.JSON_MAPPING_CONFIG.error(message);
  }


}
