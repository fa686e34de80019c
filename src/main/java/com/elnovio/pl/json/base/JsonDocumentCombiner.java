/*
 * Helpers for merging several sources of the same JSON element into one, where list order sets
 * priority and earlier sources win. Maps and id-keyed lists collect every value per key and pass
 * each group to a caller-given merger. Single fields take the first non-null value. When every
 * source is absent the helpers return null rather than an empty result.
 */
package com.elnovio.pl.json.base;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public abstract class JsonDocumentCombiner {
  protected Map<String, Object> combineExtensions(List<Map<String, Object>> extensions) {
    if (extensions.isEmpty()) {
      return null;
    }

    // The first map holding a key wins and later duplicates are ignored: [{a:1},{a:2,b:3}] gives
    // {a:1,b:3}. An empty list returns null, but a list of empty maps returns an empty map.
    Map<String, Object> result = new HashMap<>();
    for (Map<String, Object> map : extensions) {
      map.forEach((key, value) -> {
        if (!result.containsKey(key)) {
          // key is not already present
          result.put(key, value);
        }
      });
    }
    return result;
  }

  protected <T, R> R firstNonNull(List<T> containers, Function <T, R> function) {
    // Null containers are skipped, and a null from the function falls through to the next
    // container; null if none yields a value.
    return containers.stream().map(v -> (v == null) ? null: function.apply(v)).filter(v -> v != null).findFirst().orElse(null);
  }

  protected <T, R> R firstNonNullCopy(List<T> containers, Function <T, R> function, Function <R, R> copier) {
    final R result = firstNonNull(containers, function);
    // The copier runs only on the chosen value, never on null.
    return (result == null) ? null: copier.apply(result);
  }

  protected <S, V> Map<String, V> combineMaps(List<S> sourceObjects, Function<S, Map<String, V>> mapFunction, Function<List<V>, V> merger) {
    Map<String, List<V>> combinedValues = new HashMap<>();

    // `Lists.transform` is a lazy view, so `mapFunction` can run more than once per source: once
    // in the null check and again in the merge below.
    List<Map<String, V>> listOfMaps = Lists.transform(sourceObjects, mapFunction::apply);

    // Optimization: Return null if the source maps are all null.
    if (listOfMaps.stream().noneMatch(Objects::nonNull)) {
      return null;
    }

    listOfMaps.forEach(
        map -> {
          if (map != null) {
            map.forEach(
                (key, value) ->
                    combinedValues
                        .computeIfAbsent(key, k -> new ArrayList<>())
                        .add(value));
          }
        }
    );
    // `Maps.transformEntries` returns a lazy view, so the merger runs on each lookup rather than
    // once. Values keep source order: [{a:x},{a:y}] gives a → merger([x,y]).
    return Maps.transformEntries(combinedValues, (key, values) -> merger.apply(values));
  }

  protected <S, V> List<V> combineListElementsById(List<S> sourceObjects, Function <S, List<V>> listGetter, Function<V, String> keyFunction, Function<List<V>, V> merger) {
    // preserves the ordering.
    Map<String, List<V>> elementsById = new LinkedHashMap<>();

    List<List<V>> listOfLists = sourceObjects.stream().map(listGetter).collect(Collectors.toList());

    // Optimization: Return null if the source lists are all null
    if (listOfLists.stream().noneMatch(Objects::nonNull)) {
      return null;
    }

    for (List<V> list : listOfLists) {
      if (list != null) {
        for (V element : list) {
          // Elements sharing a key are grouped in source order, and each group sits where its key
          // first appeared. [[p1,q1],[q2,r2]] gives merger([p1]), merger([q1,q2]), merger([r2]).
          elementsById.computeIfAbsent(keyFunction.apply(element), key -> new ArrayList<>()).add(element);
        }
      }
    }

    return elementsById.values().stream().map(merger).collect(Collectors.toList());
  }

  protected JsonParseObjectLocation createLocation(List<? extends BaseJsonParseObject> objects) {
    // Null objects are dropped before their locations are merged.
    return JsonParseObjectLocation.merge(objects.stream().filter(Objects::nonNull).map(BaseJsonParseObject::getLocation));
  }
}
