/*
 * Models one business calendar choice, either a holiday tag code or a location bean path with its
 * own label, and builds the full list of choices. Ordering and equality first split the two kinds,
 * tags before locations, then compare display strings.
 */
package gw.api.activity;

import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.pl.domain.calendar.tl.HolidayTagCode;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents a single calendar type, given either by a holiday tag or by a location bean path.
 */
@PublishInGosu
public class BusCalType implements Comparable {
  @Scriptable(ScriptabilityModifier.UI)
  public static List<BusCalType> createListWithLocations(Map<String,String> locMap) {
    List<BusCalType> ret = new ArrayList<BusCalType>();

    // Every holiday tag code is added first, in the order getAllTypeKeys returns them.
    List tags = HolidayTagCode.getAllTypeKeys();
    Iterator it = tags.iterator();

    while (it.hasNext()) {
      HolidayTagCode ht = (HolidayTagCode) it.next();
      ret.add(new BusCalType(ht));
    }

    if (locMap != null) {
      // Copying into a TreeMap orders the locations by their display key, e.g. "East" before
      // "West"; a null locMap yields tags only.
      TreeMap<String, String> sortedMap = new TreeMap<String, String>(locMap);
      Iterator<Map.Entry<String, String>> locIter = sortedMap.entrySet().iterator();
      while (locIter.hasNext()) {
        Map.Entry<String, String> e = locIter.next();
        BeanPath bp = new BeanPath(e.getValue());
        ret.add(new BusCalType(bp, e.getKey()));
      }
    }

    return ret;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public BusCalType(HolidayTagCode tagValue) {
    _tagValue = tagValue;
    _locValue = null;
    _displayStr = tagValue.getDisplayName();
  }

  /**
   * Creates a location calendar type from a bean path and its display string.
   */
  public BusCalType(BeanPath locValue, String displayStr) {
    _tagValue = null;
    _locValue = locValue;
    _displayStr = displayStr;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public HolidayTagCode getTagValue() {
    return _tagValue;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public BeanPath getLocValue() {
    return _locValue;
  }

  @Override
  public int hashCode() {
    // Every tag type hashes to 0, so tag types share one bucket in hash collections.
    return _locValue != null ? _locValue.hashCode() : 0;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof BusCalType)
      return compareTo(obj) == 0;
    else
      return false;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)

  public int compareTo(Object obj) {
    // A non-BusCalType argument throws ClassCastException here; equals avoids that with its
    // instanceof check. Example: a location against a tag returns 1, and two tags compare by
    // display name.
    BusCalType other = (BusCalType) obj;

    // Locations sort after holiday tags.

    if (_locValue != null && other._locValue == null)
      return 1;
    else if (_locValue == null && other._locValue != null)
      return -1;
    else
      return this.toString().compareTo(other.toString());
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String toString() {
    return _displayStr;
  }

  private final HolidayTagCode _tagValue;
  private final BeanPath _locValue;
  private final String _displayStr;
}
