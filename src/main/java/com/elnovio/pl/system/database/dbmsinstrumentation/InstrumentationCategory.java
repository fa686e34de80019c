package com.elnovio.pl.system.database.dbmsinstrumentation;

import com.elnovio.commons.collections.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
* This class is used to store the data about a particular category to display
* in the index page
*/
public class InstrumentationCategory implements Comparable {
  // Data members
  private int _ordering;
  private String _name;
  /**
   * Each instance has its own mutable list. The shared static categories accumulate links until
   * reinit is called or a copy is taken with getCleanInstance.
   */
  private List<NameValuePair> _links = new ArrayList<NameValuePair>();

  // Private ordering constants
  private static final int SUMMARY_INFO_ORDERING = 0;
  /**
   * These values, not the order of ALL_CATEGORIES, set the index page order, so
   * SUMMARY_INFO_ORDERING at 0 sorts first. Keep them distinct, because compareTo treats two
   * categories with the same ordering as equal.
   */
  private static final int AWR_REPORT_ORDERING = 1;
  private static final int RESOURCE_USAGE_ORDERING = 2;
  private static final int QUERY_TYPE_ORDERING = 3;
  private static final int QUERY_PLAN_ORDERING = 4;
  private static final int IO_INFORMATION_ORDERING = 5;
  private static final int ACTION_ORDERING = 6;
  private static final int ASH_REPORT_ORDERING = 7;
  private static final int ASH_WAIT_EVENT_ORDERING = 8;
  private static final int TABLE_ORDERING = 9;
  private static final int POTENTIAL_QUERY_TEXT_ORDERING = 10;
  private static final int INSTANCE_ORDERING = 11;
  private static final int APPLICATION_ANALYSIS_ORDERING = 12;

  // Interesting name categories
  private static String ACTIONS_NAME = "Actions";
  private static String APPLICATION_ANALYSIS_NAME = "Application Analysis";
  private static String ASH_SCRIPT_REPORT_NAME = "ASH Script Reports";
  private static String ASH_WAIT_EVENT_NAME = "ASH Wait Event Summary";
  private static String AWR_SCRIPT_REPORT_NAME = "AWR Script Reports";
  private static String INSTANCE_NAME = "Instance Information";
  private static String RESOURCE_USAGE_NAME = "Resource Usage";
  private static String QUERY_PLANS_NAME = "Query Plan Information";
  private static String QUERY_TYPES_NAME = "Query Type Information";
  private static String IO_INFORMATION_NAME = "I/O Information";
  private static String POTENTIAL_QUERY_TEXT_NAME = "Potential Query Text Issues";
  private static String SUMMARY_INFO_NAME = "Summary Information";
  private static String TABLE_NAME = "Table Information";

  // Categories of interest in the index page
  public static final InstrumentationCategory ACTIONS_CATEGORY = new InstrumentationCategory(ACTION_ORDERING,  ACTIONS_NAME);
  /**
   * Static fields initialize in textual order. The name strings above are not final, so they must
   * stay declared before these instances or the categories would be built with null names.
   */
  public static final InstrumentationCategory ASH_REPORTS_CATEGORY = new InstrumentationCategory(ASH_REPORT_ORDERING,  ASH_SCRIPT_REPORT_NAME);
  public static final InstrumentationCategory ASH_WAIT_EVENT_CATEGORY = new InstrumentationCategory(ASH_WAIT_EVENT_ORDERING,  ASH_WAIT_EVENT_NAME);
  public static final InstrumentationCategory AWR_REPORTS_CATEGORY = new InstrumentationCategory(AWR_REPORT_ORDERING,  AWR_SCRIPT_REPORT_NAME);
  public static final InstrumentationCategory INSTANCE_CATEGORY = new InstrumentationCategory(INSTANCE_ORDERING,  INSTANCE_NAME);
  public static final InstrumentationCategory RESOURCE_USAGE_CATEGORY = new InstrumentationCategory(RESOURCE_USAGE_ORDERING,  RESOURCE_USAGE_NAME);
  public static final InstrumentationCategory QUERY_TYPE_CATEGORY = new InstrumentationCategory(QUERY_TYPE_ORDERING,  QUERY_TYPES_NAME);
  public static final InstrumentationCategory QUERY_PLAN_CATEGORY = new InstrumentationCategory(QUERY_PLAN_ORDERING,  QUERY_PLANS_NAME);
  public static final InstrumentationCategory TABLE_TYPE_CATEGORY = new InstrumentationCategory(TABLE_ORDERING,  TABLE_NAME);
  public static final InstrumentationCategory IO_INFORMATION_CATEGORY = new InstrumentationCategory(IO_INFORMATION_ORDERING,  IO_INFORMATION_NAME);
  public static final InstrumentationCategory POTENTIAL_QUERY_TEXT_CATEGORY = new InstrumentationCategory(POTENTIAL_QUERY_TEXT_ORDERING,  POTENTIAL_QUERY_TEXT_NAME);
  public static final InstrumentationCategory SUMMARY_INFO_CATEGORY = new InstrumentationCategory(SUMMARY_INFO_ORDERING,  SUMMARY_INFO_NAME);
  public static final InstrumentationCategory APPLICATION_ANALYSIS_CATEGORY = new InstrumentationCategory(APPLICATION_ANALYSIS_ORDERING,  APPLICATION_ANALYSIS_NAME);
  /**
   * The array lists the categories in a different order from their ordering values. Display order
   * comes from compareTo, not from positions in this array.
   */
  public static final InstrumentationCategory[] ALL_CATEGORIES = { ACTIONS_CATEGORY, ASH_REPORTS_CATEGORY, ASH_WAIT_EVENT_CATEGORY,
                                                                   AWR_REPORTS_CATEGORY, INSTANCE_CATEGORY,
                                                                   RESOURCE_USAGE_CATEGORY, QUERY_TYPE_CATEGORY, QUERY_PLAN_CATEGORY, TABLE_TYPE_CATEGORY,
                                                                   IO_INFORMATION_CATEGORY, POTENTIAL_QUERY_TEXT_CATEGORY, SUMMARY_INFO_CATEGORY,
                                                                   APPLICATION_ANALYSIS_CATEGORY };

  /* Public Methods */

  /**
   * Returns a new instance for the same category but no links, etc.
   * @return a new instance for the same category but no links, etc.
   */
  public InstrumentationCategory getCleanInstance() {
    // The copy keeps the name and ordering but gets its own empty link list, so pairs added to it
    // never reach the shared static instance.
    return new InstrumentationCategory(_ordering, _name);
  }


  /* Standard Methods */

  /**
   * Compares this object with the specified object for order.  Returns a negative integer, zero, or a positive integer
   * as this object is less than, equal to, or greater than the specified object.
   * Must throw ClassCastException exception if the specified object's type prevents it from being compared to this Object
   * @param   o the Object to be compared.
   * @return  a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
   */
  public int compareTo(Object o) {
    // With assertions disabled, a non-category argument still fails at the cast below with
    // ClassCastException, as Comparable requires.
    assert(o instanceof InstrumentationCategory);
    InstrumentationCategory other = (InstrumentationCategory) o;

    // Only -1, 0 or 1 is returned, and 0 only when the two orderings are equal.
    if (_ordering < other.getOrdering()) {
      return -1;
    }
    else {
      return (_ordering == other.getOrdering()) ? 0 : 1;
    }
  }



  /* Constructor */

  /**
   * Constructor
   * @param ordering The relative ordering for this category
   * @param name The category name
   */
  private InstrumentationCategory(int ordering, String name) {
    _ordering = ordering;
    _name = name;
  }

  /**
   * Get the ordering
   * @return the ordering
   */
  public int getOrdering() {
    return _ordering;
  }



  /**
   * Adds a pair
   * @param pair the pair to be added
   */
  public void addPair(NameValuePair pair) {
    // Pairs are kept in insertion order. Duplicates and nulls are not filtered.
    _links.add(pair);
  }

  /**
   * Get the name
   * @return the name
   */
  public String getName() {
    return _name;
  }

  /**
   * Get the pairs
   * @return the pairs
   */
  public List<NameValuePair> getPairs() {
    // This is the live list, so changes made by the caller change this category.
    return _links;
  }

  /**
   * Reinitialize the category
   */
  public void reinit() {
    // Only the links are cleared, in place. Name and ordering remain, and lists already returned
    // by getPairs become empty too.
    _links.clear();
  }
}
