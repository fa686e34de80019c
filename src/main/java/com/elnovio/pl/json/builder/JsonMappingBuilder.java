/*
 * Assembles a mapping configuration in memory through chained with* calls, renders it as a Jackson
 * ObjectNode and can turn that tree into a parsed JsonMappingImpl. Mappers are held by type name
 * in a sorted map and each renders itself through JsonMappingMapperBuilder, so the output lists
 * them alphabetically. buildMapping prints the tree to JSON text and feeds it through
 * JsonMappingParser under a synthesized file name. It then logs every issue and throws if any
 * issue is an error.
 */
package com.elnovio.pl.json.builder;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.mapping.JsonMappingImpl;
import com.elnovio.pl.json.mapping.JsonMappingParser;
import com.elnovio.pl.json.mapping.JsonMappingWithValidation;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class JsonMappingBuilder
{
    private String _schemaName;
    private String _mappingName;
    private String _mappingVersion;
    /**
     * An alias used twice keeps only the last mapping; combines keep insertion order and
     * duplicates.
     */
    private final Map<String, String> _imports = new HashMap<>();
    private final List<String> _combines = new ArrayList<>();
    /**
     * The TreeMap sorts mapper names, so the built JSON is ordered the same way regardless of the
     * order in which mappers were added.
     */
    private final Map<String, JsonMappingMapperBuilder> _mappers = new TreeMap<>();

    public JsonMappingBuilder()
    {
    }

    public JsonMappingBuilder(String schemaName, String mappingName, String mappingVersion)
    {
        _schemaName = schemaName;
        _mappingName = mappingName;
        _mappingVersion = mappingVersion;
    }

    public String getName(){
        return _mappingName;
    }

    public String getVersion(){
        return _mappingVersion;
    }

    /**
     * For example, name "claims" with version "1.0" gives "claims-1.0"; an unset part is rendered
     * as "null".
     */
    public String getFullyQualifiedName(){
        return _mappingName + "-" + _mappingVersion;
    }

    public JsonMappingBuilder withSchemaName(String schemaName){
        _schemaName = schemaName;
        return this;
    }

    public JsonMappingBuilder withImport(String alias, String mapping){
        _imports.put(alias, mapping);
        return this;
    }

    public JsonMappingBuilder withCombine(String combine){
        _combines.add(combine);
        return this;
    }

    public JsonMappingMapperBuilder getMappingMapper(String typeName){
        return _mappers.get(typeName);
    }

    /**
     * Replaces any earlier mapper with this type name and returns the new mapper builder rather
     * than this one, so further chained calls configure the mapper.
     */
    public JsonMappingMapperBuilder withMappingMapper(String typeName){
        JsonMappingMapperBuilder mappingMapperBuilder = new JsonMappingMapperBuilder(typeName);
        _mappers.put(typeName, mappingMapperBuilder);
        return mappingMapperBuilder;
    }

    /**
     * Keyed by the builder's own name, replacing any mapper already under that name.
     */
    public JsonMappingBuilder withMappingMapper(JsonMappingMapperBuilder builder){
        _mappers.put(builder.getName(), builder);
        return this;
    }

    public ObjectNode buildObjectNode(){
        ObjectNode mappingRoot = JsonUtils.getStandardObjectMapper().createObjectNode();
        // schemaName is always written and becomes a JSON null when unset, while combine and
        // import appear only when non-empty.
        mappingRoot.put("schemaName", _schemaName);
        if(!_combines.isEmpty()){
            ArrayNode combinesNode = mappingRoot.putArray("combine");
            _combines.forEach(combinesNode::add);
        }
        if(!_imports.isEmpty()){
            ObjectNode importNode = mappingRoot.putObject("import");
            _imports.forEach(importNode::put);
        }
        // The "mappers" object is always present, even if empty.
        ObjectNode mappers = mappingRoot.putObject("mappers");
        _mappers.forEach((name, mapper) -> mappers.set(name, mapper.buildObjectNode()));

        return mappingRoot;
    }

    public String prettyPrint(){
        try
        {
            return JsonUtils.getStandardObjectMapper()
                .writerWithDefaultPrettyPrinter()
                .writeValueAsString(buildObjectNode());
        }
        catch (JsonProcessingException e)
        {
            // Jackson's checked exception is rethrown unchecked so callers of this method do not
            // need to handle it.
            throw new UncheckedIOException(e);
        }
    }

    public JsonMappingImpl buildMapping(){
        return buildMapping(JsonMappingImpl.NULL_LOADER, JsonSchemaImpl.NULL_LOADER);
    }

    public JsonMappingImpl buildMapping(@NotNull Function<String, ? extends JsonMappingWithValidation> mappingLoader,
        @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader){
        // The tree is printed to text and reparsed, so the mapping goes through the same parse and
        // validation path as a file on disk.
        ObjectNode objectNode = buildObjectNode();
        String json = JsonUtils.prettyPrintConfig(objectNode);
        JsonValidationResult validationResult = new JsonValidationResult();
        try
        {
            // The synthesized file name, for example "claims-1.0.mapping.json", is what issue
            // locations report.
            JsonMappingImpl mapping = JsonMappingParser.parse(getFullyQualifiedName(), json,
                _mappingName + "-" + _mappingVersion + ".mapping.json", validationResult, true,
                mappingLoader, schemaLoader);
            // Issues are logged before the error check, so warnings and errors both reach the log
            // even when an exception follows.
            validationResult.logIssues(PLLoggerCategory.JSON_MAPPING_CONFIG);
            if (!validationResult.getIssues(JsonValidationIssueSeverity.Error).isEmpty())
            {
                // Error issues are already logged; the exception carries only a generic key and a
                // location built from the mapping's name and version.
                throw new JsonValidationException(new JsonLocation(JsonFileUtil.getFullyQualifiedName(_mappingName, _mappingVersion), null),
                    "Java.Json.Mapping.Builder.ParseError");
            }
            return mapping;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
