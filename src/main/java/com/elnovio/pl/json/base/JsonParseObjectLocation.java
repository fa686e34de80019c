/*
 * Records where a parsed object came from as one or more (path, line-number map) pairs, and
 * resolves them into JsonLocation values only when asked. merge folds several locations into one
 * and drops pairs that resolve to the same location, so an object built from several JSON nodes
 * can report every source once. Instances hold only an immutable list and do not change after
 * construction.
 */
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

public class JsonParseObjectLocation
{
    /**
     * A document-root path over the empty map, for objects with no known source.
     */
    public static final JsonParseObjectLocation UNKNOWN = new JsonParseObjectLocation(JsonPath.DOCUMENT_ROOT,  JsonLineNumberMap.EMPTY_MAP);

    private static class LocationInfo
    {
        JsonPath _path;
        JsonLineNumberMap _lineNumberMap;

        private LocationInfo(JsonPath path, JsonLineNumberMap lineNumberMap)
        {
            _path = path;
            _lineNumberMap = lineNumberMap;
        }

        /**
         * Appends each element as a child path in order before the lookup. For example, path p
         * with ("a", "b") resolves p.child("a").child("b").
         */
        private JsonLocation getLocation(String... elements)
        {
            JsonPath path = _path;
            for (String e : elements)
            {
                path = path.child(e);
            }
            return _lineNumberMap.getLocation(path);
        }

        /**
         * Equality and hashing use the resolved location at the info's own path. Two infos with
         * different paths or maps that resolve to the same location therefore count as equal, and
         * merge relies on this to drop duplicates.
         */
        @Override public int hashCode()
        {
            return getLocation().hashCode();
        }

        @Override public boolean equals(Object obj)
        {
            return obj instanceof LocationInfo && getLocation().equals(((LocationInfo)obj).getLocation());
        }
    }
    private final ImmutableList<LocationInfo> _locationInfos;

    public JsonParseObjectLocation(JsonPath nodePath, JsonLineNumberMap lineNumberMap)
    {
        _locationInfos = ImmutableList.of(new LocationInfo(nodePath, lineNumberMap));
    }

    /**
     * Keeps the first occurrence of each distinct resolved location, in stream order. An empty
     * stream gives a location with no infos, for which getLocations returns an empty list and
     * getLineNumberMap returns null.
     */
    public static JsonParseObjectLocation merge(Stream<JsonParseObjectLocation> locations)
    {
        ImmutableList.Builder<LocationInfo> listBuilder = ImmutableList.builder();
        Set<LocationInfo> locationKeys = new HashSet<>();
        locations.forEach(l -> l._locationInfos.forEach(li ->
        {
            if(locationKeys.add(li)){
                listBuilder.add(li);
            }
        }));
        return new JsonParseObjectLocation(listBuilder.build());
    }

    private JsonParseObjectLocation(ImmutableList<LocationInfo> locationInfos)
    {
        _locationInfos = locationInfos;
    }

    /**
     * Produces one location per stored info, applying the same child elements to each.
     */
    public List<JsonLocation> getLocations(String... elements)
    {
        return _locationInfos.stream()
            .map(li -> li.getLocation(elements))
            .collect(Collectors.toList());
    }

    /**
     * Only the first info's map is returned, so after a merge the maps of later sources are not
     * reachable here.
     */
    public JsonLineNumberMap getLineNumberMap()
    {
        return _locationInfos.isEmpty() ? null : _locationInfos.get(0)._lineNumberMap;
    }
}
