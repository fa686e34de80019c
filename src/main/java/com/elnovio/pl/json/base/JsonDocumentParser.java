/*
 * Turns a JSON source (a File, an InputStream or a String) into a typed document of type J.
 * parseImpl chooses the raw parse by source kind and passes the tree to a version inspector. It
 * then records the line-number map, runs the external-property hook, validates against the
 * subclass's root spec and finally asks the subclass to build the document. Validation issues
 * collect in the shared _validationResult and do not stop the build. The protected helpers turn
 * wrapped nodes into enums, lists, maps and plain Java values inside parseDocument. createLocation
 * depends on _lineNumberMap and _rootLocation, which only parseImpl sets.
 */
package com.elnovio.pl.json.base;

import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.json.util.JsonPath;
import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.json.versions.VersionFileInfo;
import com.elnovio.pl.json.versions.VersionsChecker;

import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public abstract class JsonDocumentParser<J>
{
    protected JsonValidationResult      _validationResult;
    protected JsonLineNumberMap         _lineNumberMap;
    private   JsonParseObjectLocation   _rootLocation;
    private boolean _preserveLineNumbers;
    /**
     * Each get() looks up the version checker for the concrete subclass, so subclasses are checked
     * under their own class rather than this base class.
     */
    private Supplier<BiConsumer<VersionFileInfo, TreeNode>> _parseInspector = () -> VersionsChecker.getVersionChecker(this.getClass());

    protected JsonDocumentParser(JsonValidationResult validationResult, boolean preserveLineNumbers)
    {
        _validationResult = validationResult;
        _preserveLineNumbers = preserveLineNumbers;
    }

    /**
     * For File sources the caller's fileName is replaced by the name-and-package from
     * JsonFileUtil, while stream and string sources keep the caller's name. Any other source type
     * throws a RuntimeException carrying a localized message.
     */
    protected J parseImpl(String fullyQualifiedName, Object source, String fileName) throws IOException
    {
        Pair<JsonNodeWrapper, JsonLineNumberMap> nodeAndLineNumbers;
        if (source instanceof File)
        {
            nodeAndLineNumbers = parseFile((File)source);
            fileName = JsonFileUtil.getFileNameAndPackage((File)source);
        }
        else if (source instanceof InputStream)
        {
            nodeAndLineNumbers = parseInputStream((InputStream)source, fileName);
        }
        else if (source instanceof String)
        {
            nodeAndLineNumbers = parseString((String)source, fileName);
        }
        else
        {
            throw new RuntimeException(DisplayKey.get("Java.Json.Runtime.Error.UnknownParseTypeError", source));
        }

        // The inspector sees the raw tree before property substitution and validation have touched
        // it.
        _parseInspector.get().accept(new VersionFileInfo(fullyQualifiedName, fileName), nodeAndLineNumbers.getFirst().getNode());

        JsonNodeWrapper jsonNodeWrapper = nodeAndLineNumbers.getFirst();

        _lineNumberMap = nodeAndLineNumbers.getSecond();
        // A subclass parse may return no line-number map, and falling back to EMPTY_MAP keeps
        // later lookups from working on null.
        if(_lineNumberMap == null)
        {
            _lineNumberMap = JsonLineNumberMap.EMPTY_MAP;
        }

        // Without preserved line numbers, every parsed object shares this single document-root
        // location, built on an empty map that still carries fileName.
        if(!_preserveLineNumbers)
        {
            _rootLocation = new JsonParseObjectLocation(JsonPath.DOCUMENT_ROOT,
                new JsonLineNumberMap(fileName, Collections.emptyMap()));
        }

        // Substitution runs before validation, so the root spec checks the substituted values.
        substituteExternalProperties(jsonNodeWrapper.getNode());

        //  Validate the raw json tree
        _validationResult.addAll(getRootSpec().validate(jsonNodeWrapper, _lineNumberMap));

        // Create the document instance from the raw json tree
        return parseDocument(jsonNodeWrapper);
    }

    /**
     * Called even when validation has already recorded errors, so implementations must cope with a
     * tree that failed its spec.
     */
    protected abstract J parseDocument(JsonNodeWrapper jsonDocument);

    protected abstract JsonObjectSpec getRootSpec();

    /**
     * The returned map may be null, because parseImpl replaces a null map with EMPTY_MAP.
     */
    protected abstract Pair<JsonNodeWrapper, JsonLineNumberMap> parseFile(File file) throws IOException;

    protected abstract Pair<JsonNodeWrapper, JsonLineNumberMap> parseString(String content, String fileName) throws IOException;

    protected abstract Pair<JsonNodeWrapper, JsonLineNumberMap> parseInputStream(InputStream inputStream, String fileName) throws IOException;

    /**
     * Returns null both for null input and for a name matching no constant. Enum.valueOf is
     * case-sensitive, so "red" against a constant RED yields null rather than an exception.
     */
    protected <T extends Enum<T>> T translateEnum(Class<T> cls, String strValue)
    {
        if (strValue == null)
        {
            return null;
        }
        try
        {
            return Enum.valueOf(cls, strValue);
        }
        catch (IllegalArgumentException iae)
        {
            return null;
        }
    }

    /**
     * A null-safe adapter that returns null without calling parseFunction when the node is absent.
     */
    protected <T> T parseObject(JsonNodeWrapper jsonValue, Function<JsonNodeWrapper, T> parseFunction)
    {
        if (jsonValue == null)
        {
            return null;
        }
        return parseFunction.apply(jsonValue);
    }

    /**
     * A null list gives null, not an empty list. Elements the function maps to null are dropped,
     * so three inputs with one null result give a two-element list in the original order.
     */
    protected <T> List<T> parseObjectList(List<JsonNodeWrapper> jsonValue, Function<JsonNodeWrapper, T> parseFunction)
    {
        if (jsonValue == null)
        {
            return null;
        }
        List<T> result = new ArrayList<>();
        for (JsonNodeWrapper aJsonValue : jsonValue)
        {
            final T resultElement = parseFunction.apply(aJsonValue);
            if (resultElement != null)
            {
               result.add(resultElement);
            }
        }
        return result;
    }

    /**
     * Keys are the member names of parentNode, and members whose parsed value is null are left
     * out. The result is a HashMap, so its iteration order is not the JSON order.
     */
    protected <T> Map<String, T> parseObjectMap(JsonNodeWrapper parentNode, Function<JsonNodeWrapper, T> parseFunction)
    {
        if (parentNode == null)
        {
            return null;
        }
        Map<String, T> results = new HashMap<>();
        parentNode.forEach((name, value) ->
        {
            final T parsedObject = parseFunction.apply(value);
            if (parsedObject != null)
            {
                results.put(name, parsedObject);
            }
        });
        return results;
    }

    protected void substituteExternalProperties(JsonNode rootDocument)
    {
        //  Does Nothing in the base implementation.
        //  Can be overridden in subclasses to provide external property substitution.
    }

    /**
     * With preserved line numbers each node gets a location for its own path; otherwise every node
     * gets the shared _rootLocation set in parseImpl.
     */
    protected JsonParseObjectLocation createLocation(JsonNodeWrapper node)
    {
        if(_preserveLineNumbers){
            return new JsonParseObjectLocation(node.getNodePath(), _lineNumberMap);
        }else{
            return _rootLocation;
        }
    }

    /**
     * Converts a node into plain Java values, recursing through containers: objects become
     * HashMaps, arrays become Lists and JSON null becomes null. Because the integer check comes
     * before the general number check, a node reporting itself as an integer yields
     * integerValue(), and any other number becomes a BigDecimal. Any other node type throws
     * IllegalStateException.
     */
    protected Object parseAny(JsonNodeWrapper node)
    {
        if (node == null)
        {
            return null;
        }

        if (node.isBoolean())
        {
            return node.booleanValue();
        }

        if (node.isTextual())
        {
            return node.textValue();
        }

        if (node.isInteger())
        {
            return node.integerValue();
        }

        if (node.isNumber())
        {
            return node.bigDecimalValue();
        }

        if (node.isObject())
        {
            Map<String, Object> results = new HashMap<>();
            node.forEach((key, value) -> results.put(key, parseAny(value)));
            return results;
        }

        if (node.isArray())
        {
            return node.stream().map(this::parseAny).collect(Collectors.toList());
        }

        if (node.isNull())
        {
            return null;
        }

        throw new IllegalStateException("Unexpected node type " + node.getNode().getNodeType());
    }
}
