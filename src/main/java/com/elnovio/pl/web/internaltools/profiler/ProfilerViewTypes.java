/*
 * Keeps the fixed set of profiler view types, each with a string key and a display label, and lets
 * callers list them or look one up by key. Constructing a ViewType adds it to the type list and
 * the key list, and hands the key map to TypeSafeKey. This makes the constants below the whole
 * set. Because those constants run their constructors during class initialization, the collections
 * are declared ahead of them.
 */
package com.elnovio.pl.web.internaltools.profiler;

import com.elnovio.commons.util.TypeSafeKey;
import com.elnovio.pl.system.locale.DisplayKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfilerViewTypes {
  /**
   * These three collections must stay above the constants: static fields initialize in declaration
   * order, and a ViewType built before them would find them null.
   */
  private static final HashMap<String, ViewType> viewTypeMap = new HashMap<String, ViewType>();
  private static final List<ViewType> viewTypes = new ArrayList<ViewType>();
  private static final List<String> viewTypesAsStrings = new ArrayList<String>();

  /**
   * Registration follows the order of these declarations, so both list methods return
   * StackQuerySummary first and RuleExecution last.
   */
  public static final ViewType VIEW_STACK_QUERY_SUMMARY = new ViewType("StackQuerySummary", new DisplayKey("Web.InternalTools.Profiler.ViewType.StackQuerySummary"));
  public static final ViewType VIEW_QUERY_SPELLUNKER = new ViewType("QuerySpelunker", new DisplayKey("Web.InternalTools.Profiler.ViewType.AggregatedQueries"));
  public static final ViewType VIEW_NAME_THIS_QUERY = new ViewType("NameThisQuery", new DisplayKey("Web.InternalTools.Profiler.ViewType.SearchByQuery"));
  public static final ViewType VIEW_ELAPSED_FRAME = new ViewType("Elapsed", new DisplayKey("Web.InternalTools.Profiler.ViewType.Elapsed"));
  public static final ViewType VIEW_CHRONO_FRAME = new ViewType("Chrono", new DisplayKey("Web.InternalTools.Profiler.ViewType.Chrono"));
  public static final ViewType VIEW_GROUPED_TAG_FRAME = new ViewType("GroupFrames", new DisplayKey("Web.InternalTools.Profiler.ViewType.GroupFrames"));
  public static final ViewType VIEW_GROUPED_TAG_STACK = new ViewType("GroupStacks", new DisplayKey("Web.InternalTools.Profiler.ViewType.GroupStacks"));
  public static final ViewType VIEW_STACKS_GROUPED_BY_NAME = new ViewType("StacksGrouped", new DisplayKey("Web.InternalTools.Profiler.ViewType.StacksGrouped"));
  public static final ViewType VIEW_RULE_EXECUTION = new ViewType("RuleExecution", new DisplayKey("Web.InternalTools.Profiler.ViewType.RuleExecution"));

  /**
   * Returns a new array on each call, in registration order rather than sorted; changing the array
   * does not change the lists.
   */
  public static ViewType[] getViewtypes() {
    return viewTypes.toArray(new ViewType[viewTypes.size()]);
  }

  public static String[] getViewTypesAsStrings() {
    return viewTypesAsStrings.toArray(new String[viewTypesAsStrings.size()]);
  }

  /**
   * Returns null for a key not present in the map.
   */
  public static ViewType getViewType(String viewType) { return viewTypeMap.get(viewType); } // no setting outside of ViewType



  public static class ViewType extends TypeSafeKey implements Comparable {
    private String _key;
    private DisplayKey _displaykey;
    /**
     * Private, so only the constants of ProfilerViewTypes create view types and the set stays at
     * these nine.
     */
    private ViewType(String key, DisplayKey displaykey) {
      super(viewTypeMap, key);
      _key = key;
      _displaykey = displaykey;
      viewTypes.add(this);
      viewTypesAsStrings.add(key);
    }
    /**
     * Case-insensitive, so Chrono sorts before Elapsed and GroupFrames before GroupStacks;
     * comparing with anything but a ViewType throws ClassCastException.
     */
    public int compareTo(Object o) {
      // sort them all in alpha order
      return _key.compareToIgnoreCase(((ViewType)o)._key);
    }

    public String toString() {
      return _key;
    }
    public String getDisplayName(){
      // The label text is looked up from the tag each time it is requested rather than stored.
      return gw.api.locale.DisplayKey.get(_displaykey.getTag());
    }

  }

}
