/*
 * Turns a JSON source (a File, an InputStream or a String) into a document object of type J,
 * leaving the text-to-tree step, the root schema and the final conversion to subclasses. parseImpl
 * reads the source into a tree and a line-number map, runs the version inspector on the tree,
 * validates it against getRootSpec, and then hands it to parseDocument. The helper methods are for
 * subclasses to call while parseDocument runs. createLocation reads _lineNumberMap and
 * _rootLocation, which only parseImpl sets, so it must run after parseImpl has begun. Validation
 * issues build up in the shared _validationResult, and parsing goes on even when issues are found.
 */
package com.elnovio.pl.json.base;

import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.json.util.JsonPath;
import com.elnovio.pl.json.validation.JsonObjectSpec;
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
  protected JsonValidationResult _validationResult;
  protected JsonLineNumberMap _lineNumberMap;

  private JsonParseObjectLocation _rootLocation;
  private boolean _preserveLineNumbers;

  /**
   * The supplier is called afresh on each parse, and getClass() gives the runtime subclass, so the
   * checker is chosen per concrete parser; subclasses may assign a different inspector.
   */
  protected Supplier<BiConsumer<String, TreeNode>> _parseInspector = () -> VersionsChecker.getVersionChecker(getClass());

  protected JsonDocumentParser(JsonValidationResult validationResult, boolean preserveLineNumbers)
  {
    _validationResult = validationResult;
    _preserveLineNumbers = preserveLineNumbers;
  }

  /**
   * Parse the JSON and return an object representing the JSON document (implementation class dependent.)
   */
  protected J parseImpl(String fullyQualifiedName, Object source, String fileName) throws IOException
  {
    Pair<JsonNode, JsonLineNumberMap> nodeAndLineNumbers;
    if (source instanceof File)
    {
      nodeAndLineNumbers = parseFile((File)source);
      // For a File, the fileName argument is ignored and replaced by one derived from the file,
      // and that name is then used for the shared root location.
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

    // The cast requires the document root to be a JSON object; a root array or scalar fails here
    // with a ClassCastException before version checking.
    ObjectNode jsonNode = (ObjectNode) nodeAndLineNumbers.getFirst();
    _parseInspector.get().accept(fullyQualifiedName, jsonNode); // Perform version checking on the tree before proceeding
    _lineNumberMap = nodeAndLineNumbers.getSecond();
    // A parser may return no map, so it is replaced by the empty map and createLocation and
    // validate always get a non-null map.
    if (_lineNumberMap == null)
    {
      _lineNumberMap = JsonLineNumberMap.EMPTY_MAP;
    }

    if (!_preserveLineNumbers)
    {
      // With line numbers off, one location holding only the file name and no positions is built
      // once and shared by every createLocation call.
      _rootLocation = new JsonParseObjectLocation(JsonPath.DOCUMENT_ROOT, new JsonLineNumberMap(fileName, Collections.emptyMap()));
    }

    _validationResult.addAll(getRootSpec().validate(jsonNode, _lineNumberMap));

    return parseDocument(new JsonNodeWrapper(jsonNode));
  }

  protected abstract J parseDocument(JsonNodeWrapper root);

  protected abstract JsonObjectSpec getRootSpec();

  protected abstract Pair<JsonNode, JsonLineNumberMap> parseFile(File file) throws IOException;

  protected abstract Pair<JsonNode, JsonLineNumberMap> parseString(String string, String fileName) throws IOException;

  protected abstract Pair<JsonNode, JsonLineNumberMap> parseInputStream(InputStream inputStream, String fileName) throws IOException;

  /**
   * Enum.valueOf is case-sensitive, so "active" does not match a constant named ACTIVE and yields
   * null, the same result as a missing value.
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
    catch (IllegalArgumentException e)
    {
      // Not one of the enum's values; return null and continue parsing
      return null;
    }
  }

  protected <T> T parseObject(JsonNodeWrapper jsonValue, Function<JsonNodeWrapper, T> parseFunction)
  {
    if (jsonValue == null)
    {
      return null;
    }
    return parseFunction.apply(jsonValue);
  }

  protected <T> List<T> parseObjectList(List<JsonNodeWrapper> jsonValue, Function<JsonNodeWrapper, T> parseFunction)
  {
    if (jsonValue == null)
    {
      return null;
    }

    // Elements the function maps to null are dropped, so three inputs with one null result give a
    // two-element list; an empty input gives an empty list, but a null input gives null.
    List<T> result = new ArrayList<>();
    for (JsonNodeWrapper aJsonValue : jsonValue)
    {
      T resultElement = parseFunction.apply(aJsonValue);
      if (resultElement != null)
      {
        result.add(resultElement);
      }
    }
    return result;
  }

  protected <T> Map<String, T> parseObjectMap(JsonNodeWrapper parentNode, Function<JsonNodeWrapper, T> parseFunction)
  {
    if (parentNode == null)
    {
      return null;
    }

    // A HashMap keeps no field order, and names whose parsed value is null are left out of the map
    // rather than stored as null.
    Map<String, T> results = new HashMap<>();
    parentNode.forEach((name, value) -> {
      T parsedObject = parseFunction.apply(value);
      if (parsedObject != null)
      {
        results.put(name, parsedObject);
      }
    });

    return results;
  }

  protected JsonParseObjectLocation createLocation(JsonNodeWrapper node)
  {
    if (_preserveLineNumbers)
    {
      return new JsonParseObjectLocation(node.getNodePath(), _lineNumberMap);
    }
    else
    {
      // Reuse the shared root location instead of creating one per node
      return _rootLocation;
    }
  }

  /**
   * Recursively convert a JSON node into plain Java objects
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

    // The integral check comes before the general number check, so values it accepts are not
    // turned into BigDecimal; other numbers such as 3.5 become BigDecimal.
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
      node.forEach((key, value) -> {
        // A JSON null child keeps its key and maps to null, because parseAny returns null for it
        // and HashMap accepts null values.
        results.put(key, parseAny(value));
        });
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

    // Reached by any node type that none of the checks above match.
    throw new IllegalStateException("Unexpected node type " + node.getNode().getNodeType());
  }
}
