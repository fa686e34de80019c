/*
 * Tracks visit counts for one shared section, identified by a type string plus a display name
 * derived from its widget class. Equality, hashing and ordering all use only the type string. The
 * visit count and section type are ignored by them, so stats can be found by type and incremented
 * in place.
 */
package gw.api.tools;

import com.elnovio.util.ClassUtil;

/**
 * Sort of like SectionUsageStat but for a shared block/section
 */
public class SharedSectionUsageStat implements Comparable {
  private String _type;
  private String _sectionType;
  private int _numVisits;

  public SharedSectionUsageStat(String type, Class sectionWidgetClass, int initialNumVisits) {
    _type = type;
    // Derived once at construction and never changed.
    _sectionType = sectionWidgetClassToString(sectionWidgetClass);
    _numVisits = initialNumVisits;
  }

  public String getId() {
    return _type;
  }

  public String getSectionType() {
    return _sectionType;
  }

  public int getNumVisits() {
    return _numVisits;
  }

  /**
   * Not synchronized, so concurrent increments on one instance can be lost.
   */
  public void incrementNumVisits() {
    _numVisits++;
  }

  public int compareTo(Object o) {
    // Orders by the type string; a null type throws here, as it does in equals and hashCode.
    return _type.compareTo(((SharedSectionUsageStat) o)._type);
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SharedSectionUsageStat)) return false;

    final SharedSectionUsageStat sharedSectionUsageStat = (SharedSectionUsageStat) o;

    if (!_type.equals(sharedSectionUsageStat._type)) return false;

    return true;
  }

  public int hashCode() {
    return _type.hashCode();
  }

  /**
   * Drops a trailing "Widget" from the simple class name. For example, "MenuWidget" becomes
   * "Menu", and a class named just "Widget" becomes "".
   */
  private String sectionWidgetClassToString(Class sectionWidgetClass) {
    String result = ClassUtil.getClassNameNoPackage(sectionWidgetClass);
    if (result.endsWith("Widget"))
      result = result.substring(0, result.length() - "Widget".length());
    return result;
  }
}
