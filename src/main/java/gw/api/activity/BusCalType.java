/*
 * Each instance names a business-calendar choice that is either a holiday tag or a location bean
 * path, exactly one of the two being set, with a display string. Instances order tag entries
 * before location entries and then by display string, and equals follows that order. The static
 * block hands private accessors to BusCalTypeAccessor.
 */
package gw.api.activity;

import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.pl.domain.activity.impl.BusCalTypeAccessor;

import gw.lang.PublishInGosu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import typekey.HolidayTagCode;

@PublishInGosu
public class BusCalType implements Comparable<BusCalType> {
  private final HolidayTagCode _tagValue;
  private final BeanPath _locValue;
  private final String _displayStr;

  /**
   * Tag entries come first, in getAllTypeKeys order, then location entries ordered by display key
   * through the TreeMap, e.g. {"Paris"->p1, "Berlin"->p2} adds Berlin then Paris; a null map
   * yields tag entries only.
   */
  public static List<BusCalType> createListWithLocations(Map<String, String> locMap) {
    List<BusCalType> list = new ArrayList<BusCalType>();
    for (Object htag : HolidayTagCode.getAllTypeKeys()) {
      list.add(new BusCalType((HolidayTagCode) htag));
    }
    if (locMap != null) {
      TreeMap<String, String> sortedLocMap = new TreeMap<String, String>(locMap);
      for (Map.Entry<String, String> loc : sortedLocMap.entrySet()) {
        BeanPath beanPath = new BeanPath(loc.getValue()) ;
        list.add(new BusCalType(beanPath, loc.getKey()));
      }

    }
    return list;
  }
   public BusCalType(HolidayTagCode tag) {
    _tagValue = tag;
    _locValue = null;
    // The display text is the tag's display name, so a null tag throws NullPointerException here.
    _displayStr = tag.getDisplayName();
  }

  
  public BusCalType(BeanPath locValue, String displayStr) {
        _tagValue = null;
        _locValue = locValue;
        _displayStr = displayStr;
      }

  private HolidayTagCode getTagValue() {
    return _tagValue;
  }

  private BeanPath getLocValue() {
    return _locValue;
  }

  @Override
  public int hashCode() {
    return (_locValue != null) ? _locValue.hashCode() : 0;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof BusCalType) {
      // Two entries are equal when compareTo returns 0, which means the same kind and the same
      // display string, regardless of the tag or path held.
      return this.compareTo((BusCalType) other) == 0;
    }
    return false;
  }

  @Override
  public int compareTo(BusCalType otherBct) {
    // a location-based one should sort to the end - just choose that
    if ((this._locValue != null) && (otherBct._locValue == null)) {
      return 1;
    }
    if ((this._locValue == null) && (otherBct._locValue != null)) {
      return -1;
    }
    // Same-kind entries compare by display string with case-sensitive String.compareTo.
    return this.toString().compareTo(otherBct.toString());
  }

  @Override
  public String toString() {
    return _displayStr;
  }

  static {
    // Runs once at class load, so the accessor is ready before any other code can hold a
    // BusCalType.
    BusCalTypeAccessor.FRIEND_ACCESSOR.init(new BusCalTypeAccessor.FriendAccess() {
      @Override
      public HolidayTagCode getTagValue(BusCalType busCalType) {
        return busCalType.getTagValue();
      }

      @Override
      public BeanPath getLocValue(BusCalType busCalType) {
        return busCalType.getLocValue();
      }
    });
  }
}
