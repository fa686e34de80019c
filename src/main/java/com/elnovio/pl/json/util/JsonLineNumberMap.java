package com.elnovio.pl.json.util;

import gw.api.json.JsonLocation;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Lookup table from JSON paths to line numbers, falling back to the nearest ancestor path that has an entry.
 */
public class JsonLineNumberMap
{
  // File identifier used in the reported locations.
  private final String _fileName;
  /**
   * Lookups depend on JsonPath equality, which compares the element names along the whole parent
   * chain.
   */
  private final Map<JsonPath, List<Integer>> _lineNumbers;
  /**
   * Has a null file name and an empty map, so every lookup returns null line numbers.
   */
  public static final JsonLineNumberMap EMPTY_MAP = new JsonLineNumberMap(null, Collections.emptyMap());

  public JsonLineNumberMap(String fileName,
                           Map<JsonPath, List<Integer>> lineNumbers)
  {
    _fileName = fileName;
    _lineNumbers = lineNumbers;
  }

  @NotNull
  public JsonLocation getLocation(JsonPath elementPath)
  {
    return new JsonLocation(_fileName, getElementLineNumbers(elementPath));
  }

  public List<Integer> getExactLineNumbers(JsonPath elementPath)
  {
    // Has no ancestor fallback, unlike getLocation. Returns null when this exact path has no
    // entry.
    return _lineNumbers.get(elementPath);
  }

  private List<Integer> getElementLineNumbers(JsonPath elementPath)
  {
    // Walks up through the parents. Returns null only when no ancestor, the root included, has an
    // entry.
    List<Integer> lineNumbers = _lineNumbers.get(elementPath);
    if (lineNumbers != null) return lineNumbers;

    if (elementPath.getParent() != null)
    {
      return getElementLineNumbers(elementPath.getParent());
    }

    return null;
  }
}
