/*
 * Condenses per-age cache contents into short lists for display.
 * filterByLargestAndPutRestInOtherBucket takes one name-to-count map per age and picks the names
 * with the highest single-age count across all ages. It gives each non-empty age those names in
 * one shared order, plus an "Other" sum for everything else. combinedCacheInfoInOrder then adds
 * those per-age lists together position by position, and it relies on that shared order.
 */
package com.elnovio.pl.system.cache2;

import com.elnovio.commons.util.MutableReference;

import gw.api.locale.DisplayKey;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheContentsUtil {

  private static final int MAX_CACHE_ENTRIES_TO_SHOW = 12;

  public static ArrayList<Pair<Integer, ArrayList<Pair<String, Integer>>>> filterByLargestAndPutRestInOtherBucket(
      HashMap<String, MutableReference<Integer>>[] mutableResultMaps) {
    return filterByLargestAndPutRestInOtherBucket(mutableResultMaps, MAX_CACHE_ENTRIES_TO_SHOW);
  }

  static ArrayList<Pair<Integer, ArrayList<Pair<String, Integer>>>>
  filterByLargestAndPutRestInOtherBucket(
      HashMap<String, MutableReference<Integer>>[] mutableResultMaps,
      int maxCacheEntriesToShow) {

    ArrayList<Pair<Integer, ArrayList<Pair<String, Integer>>>> result =
        new ArrayList<>(mutableResultMaps.length);

    final List<Pair<String, Integer>> entriesToShow =
        findLargestEntriesAcrossAges(mutableResultMaps, maxCacheEntriesToShow);

    // The array index is the age, so age also advances for empty maps, and each result entry keeps
    // the index of its map even when earlier maps were skipped.
    int age = 0;
    for ( Map<String, MutableReference<Integer>> rawResultMap : mutableResultMaps ) {
      // Make a copy of map so that we can just remove all entries in order from the biggest and what is left is the other bucket.
      rawResultMap = new HashMap<>(rawResultMap);
      ArrayList<Pair<String, Integer>> contentsByAge = new ArrayList<>();

      if (!rawResultMap.isEmpty()) {
        // First add the largest entries in particular the set we identified as the largest across all ages.
        for (Pair<String, Integer> entry : entriesToShow) {
          // Example with a limit of 2: the ages {A=5, B=1, C=2} and {B=7} give the shared order B,
          // A. Age 0 becomes B=1, A=5, Other=2. Age 1 becomes B=7, A=0 with no Other, since
          // nothing is left after the removals.
          MutableReference<Integer> count = rawResultMap.remove(entry.getFirst());
          if (count == null) {
            // remember entry that is not present in this age --- may occur before where it shows up
            contentsByAge.add(new Pair<>(entry.getFirst(), 0));
          }
          else {
            contentsByAge.add(new Pair<>(entry.getFirst(), count.get()));
          }
        }
        // Anything left over put into "other" bucket.
        if (!rawResultMap.isEmpty()) {
          int count = 0;
          for (MutableReference<Integer> value : rawResultMap.values()) {
            count += value.get();
          }
          contentsByAge.add(
              new Pair<>(DisplayKey.get("Java.InternalTools.InfoPages.CacheInfo.Other"), count));
        }

        result.add(new Pair<>(age, contentsByAge));
      }
      age++;
    }
    return result;
  }

  public static Pair<Integer, ArrayList<Pair<String, Integer>>> combinedCacheInfoInOrder(ArrayList<Pair<Integer, ArrayList<Pair<String, Integer>>>> byAge) {
    assert byAge != null;
    // This is only a capacity hint: the first age's list length, or 1 when there are no ages.
    int capacity = byAge.size() < 1 ? 1 : byAge.get(0).getSecond().size();
    ArrayList<Pair<String, Integer>> combined = new ArrayList<>(capacity);
    for (Pair<Integer, ArrayList<Pair<String, Integer>>> age : byAge) {
      for (int i = 0; i < age.getSecond().size(); i++) {
        Pair<String, Integer> entity = age.getSecond().get(i);
        // The first age sets the slots, and a later age that is longer than every list before it,
        // such as the only one with an Other bucket, appends its extra entries. For the example
        // above the result is B=8, A=5, Other=2, paired with -1 in place of an age.
        if (i >= combined.size()) {
          // Build the initial set of types in the correct order so the other ages will simply sum the contents
          combined.add(new Pair<>(entity.getFirst(), entity.getSecond()));
        }
        else {
          Pair<String, Integer>  combinedPair = combined.get(i);
          // Sanity check
          assert combinedPair.getFirst().equals(entity.getFirst());
          Pair<String, Integer> element = new Pair<>(combinedPair.getFirst(), entity.getSecond() + combinedPair.getSecond());
          combined.set(i, element);
        }
      }
    }
    return new Pair<>(-1, combined);
  }

  private static List<Pair<String, Integer>> findLargestEntriesAcrossAges(
      HashMap<String, MutableReference<Integer>>[] mutableResultMaps, int maxCacheEntriesToShow) {
    HashMap<String, Integer> all = new HashMap<>();

    for ( Map<String, MutableReference<Integer>> mutableResultMap : mutableResultMaps ) {
      for (Map.Entry<String, MutableReference<Integer>> entry : mutableResultMap.entrySet()) {
        Integer previous = all.get(entry.getKey());
        // Each name keeps its largest count in any single age rather than the sum over all ages. A
        // type that is large in one age therefore ranks above one spread thinly over many ages.
        if (previous == null || previous < entry.getValue().get()) {
          all.put(entry.getKey(), entry.getValue().get());
        }
      }
    }

    ArrayList<Pair<String, Integer>> allAcrossAgesSorted = new ArrayList<>(all.size());
    for (Map.Entry<String, Integer> entry : all.entrySet()) {
      allAcrossAgesSorted.add(new Pair<>(entry.getKey(), entry.getValue()));
    }
    Collections.sort(allAcrossAgesSorted, new Comparator<Pair<String,Integer>>() {
      @Override
      public int compare(Pair<String, Integer> o1, Pair<String, Integer> o2) {
        // Entries are sorted by count descending, with ties broken by name ascending, so the
        // chosen set and its order do not depend on HashMap iteration order.
        int comp = o2.getSecond().compareTo(o1.getSecond());
        if (comp == 0) {
          comp = o1.getFirst().compareTo(o2.getFirst());
        }
        return comp;
      }
    });
    return allAcrossAgesSorted.subList(0, Math.min(allAcrossAgesSorted.size(), maxCacheEntriesToShow));
  }


}
