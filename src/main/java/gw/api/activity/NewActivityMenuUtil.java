/*
 * Both createMenuItems overloads reduce their input to an iterator. createCategoryMap groups
 * patterns by category, keeping input order within each group. createMenuItemsFromCategoryMap then
 * turns every group into a typed array sorted by subject and orders the groups by category.
 */
package gw.api.activity;

import com.elnovio.commons.system.database.ObjectValueComparator;

import entity.ActivityPattern;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import typekey.ActivityCategory;

/**
 * Static logic to organize Activity Pattern instances into category buckets, and return those buckets
 * sorted by category, with the patterns of each bucket sorted by subject, to help the display of a menu in the UI.
 */
@PublishInGosu
public class NewActivityMenuUtil {
  public static ActivityPatternMenuCategory[] createMenuItems(ActivityPattern[] patterns) {
    // A null array throws NullPointerException; an empty array yields an empty result.
    return innerCreateMenuItems(Arrays.asList(patterns).iterator());
  }

  public static ActivityPatternMenuCategory[] createMenuItems(IQueryBeanResult<ActivityPattern> patterns) {
    return innerCreateMenuItems(patterns.iterator());
  }

  private static ActivityPatternMenuCategory[] innerCreateMenuItems(Iterator<ActivityPattern> iterator) {
    return createMenuItemsFromCategoryMap(createCategoryMap(iterator));
  }

  private static Map<ActivityCategory, List<ActivityPattern>> createCategoryMap(Iterator<ActivityPattern> iterator) {
    Map<ActivityCategory, List<ActivityPattern>> patternsByCategory = new HashMap<ActivityCategory, List<ActivityPattern>>();
    while (iterator.hasNext()) {
      ActivityPattern pattern = iterator.next();
      // HashMap accepts a null key, so patterns with no category form a group of their own.
      List<ActivityPattern> categorizedPatterns = patternsByCategory.get(pattern.getCategory());
      if (categorizedPatterns == null) {
        categorizedPatterns = new ArrayList<ActivityPattern>();
        patternsByCategory.put(pattern.getCategory(), categorizedPatterns);
      }
      categorizedPatterns.add(pattern);
    }
    return patternsByCategory;
  }

  private static ActivityPatternMenuCategory[] createMenuItemsFromCategoryMap(Map<ActivityCategory, List<ActivityPattern>> patternsByCategory) {
    // One menu item per distinct category, so the array is filled exactly by the loop below.
    ActivityPatternMenuCategory[] menuItems = new ActivityPatternMenuCategory[patternsByCategory.size()];

    int i = 0;
    for (Map.Entry<ActivityCategory, List<ActivityPattern>> entry : patternsByCategory.entrySet()) {
      List<ActivityPattern> categorizedPatterns = entry.getValue();
      // makeArrayInstance creates an array of the pattern type already sized to the list, so
      // toArray fills that array instead of allocating a new one.
      ActivityPattern[] patternArray = categorizedPatterns.toArray((ActivityPattern[]) ActivityPattern.TYPE.get().makeArrayInstance(categorizedPatterns.size()));
      // Arrays.sort on objects is stable, so patterns whose subjects differ only by case keep
      // their input order.
      Arrays.sort(patternArray, new Comparator<ActivityPattern>() {

        @Override public int compare(ActivityPattern p1, ActivityPattern p2) {
          return ObjectValueComparator.COMPARATOR.compareIgnoreCase(p1.getSubject(), p2.getSubject());
        }
      });
      menuItems[i] = new ActivityPatternMenuCategory(patternArray, entry.getKey());
      i++;
    }

    // HashMap iteration order is unspecified, so this sort gives the categories a fixed order
    // regardless of how the map was built.
    Arrays.sort(menuItems, new Comparator<ActivityPatternMenuCategory>() {

      @Override public int compare(ActivityPatternMenuCategory c1, ActivityPatternMenuCategory c2) {
        return ObjectValueComparator.COMPARATOR.compare(c1.getCategory(), c2.getCategory());
      }
    });
    return menuItems;
  }
}
