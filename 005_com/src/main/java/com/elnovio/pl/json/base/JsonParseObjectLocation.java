package com.elnovio.pl.json.base;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonPath;

import gw.api.json.JsonLocation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This class manages locations of an object (a document, mapping, or schema) being loaded.  It can track the locations
 * as it moves through combines.
 */
public class JsonParseObjectLocation
{
  /**
   * One path plus the line number map that resolves it.
   */
  private static class LocationInfo
  {
    JsonPath _path;
    /**
     * Each location info entry can have its own line number map to retrieve line and column positions.
     * In the case of combining two or more schemas, each schema may have a different line number map.
     */
    JsonLineNumberMap _lineNumberMap;

    private LocationInfo(JsonPath path, JsonLineNumberMap lineNumberMap)
    {
      _path = path;
      _lineNumberMap = lineNumberMap;
    }

    private JsonLocation getObjectLocation()
    {
      return _lineNumberMap.getLocation(_path);
    }

    private JsonLocation getPropertyLocation(String propertyName)
    {
      return _lineNumberMap.getLocation(_path.child(propertyName));
    }

    //<editor-fold desc="Hash and Equality">
    @Override
    public int hashCode()
    {
      // LineNumberMap may be shared between objects, easier to check location directly
      return getObjectLocation().hashCode();
    }

    /**
     * Entries with different paths or maps are equal if they resolve to the same location; merge
     * relies on this to drop duplicates.
     */
    @Override
    public boolean equals(Object obj)
    {
      if (!(obj instanceof LocationInfo))
      {
        return false;
      }
      // LineNumberMap may be shared between objects, easier to check location directly
      return getObjectLocation().equals(((LocationInfo) obj).getObjectLocation());
    }
    //</editor-fold>
  }

  /**
   * Placeholder for objects of unknown origin: document root with an empty line map.
   */
  public static final JsonParseObjectLocation UNKNOWN = new JsonParseObjectLocation(JsonPath.DOCUMENT_ROOT, JsonLineNumberMap.EMPTY_MAP);

  /**
   * This class may contain 0, 1, or more LocationInfo entries.
   * > 1 will occur in the case of combines, which can create multiple object locations.
   */
  private final ImmutableList<LocationInfo> _locationInfos;

  public JsonParseObjectLocation(JsonPath nodePath, JsonLineNumberMap lineNumberMap)
  {
    _locationInfos = ImmutableList.of(new LocationInfo(nodePath, lineNumberMap));
  }

  /**
   * Keeps entries in encounter order and drops any that resolve to an earlier location. Merging
   * [a, b] with [b, c] gives [a, b, c]. An empty stream gives a location with no entries.
   */
  public static JsonParseObjectLocation merge(Stream<JsonParseObjectLocation> locations)
  {
    ImmutableList.Builder<LocationInfo> listBuilder = ImmutableList.builder();
    Set<LocationInfo> locationKeys = new HashSet<>();

    locations.forEach(l -> l._locationInfos.forEach(li -> {
      if (locationKeys.add(li))
      {
        listBuilder.add(li);
      }
    }));

    return new JsonParseObjectLocation(listBuilder.build());
  }

  private JsonParseObjectLocation(ImmutableList<LocationInfo> locationInfos)
  {
    _locationInfos = locationInfos;
  }

  public List<JsonLocation> getObjectLocations()
  {
    return _locationInfos.stream().map(LocationInfo::getObjectLocation).collect(Collectors.toList());
  }

  public List<JsonLocation> getPropertyLocations(String propertyName)
  {
    return _locationInfos.stream().map(li -> li.getPropertyLocation(propertyName)).collect(Collectors.toList());
  }

  /**
   * When there are several entries, only the first entry's map is returned. Null only when there
   * are no entries, as after merging an empty stream.
   */
  public JsonLineNumberMap getLineNumberMap() {
    return _locationInfos.isEmpty() ? null : _locationInfos.get(0)._lineNumberMap;
  }
}
