/*
 * Turns a flat set of activity patterns, from an array or a query result, into menu groups, one
 * ActivityPatternMenuCategory per distinct category. Patterns are first grouped in a HashMap keyed
 * by category. Each group is then sorted by subject ignoring case, and the groups are sorted by
 * category. The final sort means the HashMap's iteration order never reaches the caller.
 */
package gw.api.activity;

import com.elnovio.commons.system.database.ObjectValueComparator;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.tl.ActivityCategory;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@PublishInGosu
public class NewActivityMenuUtil {
  @Scriptable(ScriptabilityModifier.UI)
  public static ActivityPatternMenuCategory[] createMenuItems(ActivityPatternBase[] activityPatterns) {
    return innerCreateMenuItems(Arrays.asList(activityPatterns).iterator());
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static ActivityPatternMenuCategory[] createMenuItems(IQueryBeanResult activityPatterns) {
    // Unchecked cast: a result item that is not an ActivityPatternBase fails with
    // ClassCastException only when createCategoryMap takes it from the iterator.
    return innerCreateMenuItems((Iterator<ActivityPatternBase>) activityPatterns.iterator());
  }

  private static ActivityPatternMenuCategory[] innerCreateMenuItems(Iterator<ActivityPatternBase> activityPatterns) {
    // Create a map of category -> pattern lists.
    Map<ActivityCategory, List<ActivityPatternBase>> map = createCategoryMap(activityPatterns);

    // Create a sorted array of menu models, one for each category.
    return createMenuItemsFromCategoryMap(map);
  }

  private static Map<ActivityCategory, List<ActivityPatternBase>> createCategoryMap(Iterator<ActivityPatternBase> activityPatterns) {
    Map<ActivityCategory, List<ActivityPatternBase>> ret = new HashMap<ActivityCategory, List<ActivityPatternBase>>();

    while (activityPatterns.hasNext()) {
      ActivityPatternBase ap = activityPatterns.next();

      // Grouping relies on the category's equals and hashCode; a null category is accepted as a
      // HashMap key and forms its own group.
      List<ActivityPatternBase> entry = ret.get(ap.getCategory());

      if (entry == null) {
        entry = new ArrayList<ActivityPatternBase>();
        ret.put(ap.getCategory(), entry);
      }

      entry.add(ap);
    }

    return ret;
  }

  private static ActivityPatternMenuCategory[] createMenuItemsFromCategoryMap(Map<ActivityCategory, List<ActivityPatternBase>> map) {
    // Sized to the number of distinct categories, so empty input gives an empty array and every
    // slot is filled by the loop.
    ActivityPatternMenuCategory[] ret = new ActivityPatternMenuCategory[map.size()];

    int index = 0;
    Iterator<Map.Entry<ActivityCategory, List<ActivityPatternBase>>> iter = map.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<ActivityCategory, List<ActivityPatternBase>> e = iter.next();
      List<ActivityPatternBase> pats = e.getValue();
      ActivityPatternBase[] sorted = pats.toArray(new ActivityPatternBase[pats.size()]);
      Arrays.sort(sorted, new Comparator<ActivityPatternBase>() {
        public int compare(ActivityPatternBase p1, ActivityPatternBase p2) {
          // Arrays.sort on objects is stable, so patterns whose subjects tie, ignoring case, keep
          // their input order within the group.
          return ObjectValueComparator.COMPARATOR.compareIgnoreCase(p1.getSubject(), p2.getSubject());
        }
      });

      ActivityPatternMenuCategory ct = new ActivityPatternMenuCategory(sorted, e.getKey());
      ret[index] = ct;
      index++;
    }

    // Category order comes from ObjectValueComparator, applied after all groups are built.
    Arrays.sort(ret, new Comparator<ActivityPatternMenuCategory>() {
      public int compare(ActivityPatternMenuCategory c1, ActivityPatternMenuCategory c2) {
        return ObjectValueComparator.COMPARATOR.compare(c1.getCategory(), c2.getCategory());
      }
    });

    return ret;
  }
}
