/*
 * Wraps a collection so it can be sorted and shown as a single value. Comparison is delegated to
 * OrderedCollectionComparator.
 */
package gw.api.admin;

import com.elnovio.commons.util.OrderedCollectionComparator;

import gw.lang.PublishInGosu;

import java.util.Collection;

@PublishInGosu
public class DisplayableComparableCollection implements Comparable {
  public DisplayableComparableCollection(Collection comparables) {
    _comparables = comparables;
  }

  public int compareTo(Object o) {
    // Any argument that is not this type causes a ClassCastException.
    DisplayableComparableCollection other = (DisplayableComparableCollection) o;
    return OrderedCollectionComparator.INSTANCE.compare(_comparables, other._comparables);
  }

  public String toString() {
    String s = _comparables.toString();
    // Strips the outer brackets, so "[a, b]" becomes "a, b".
    return s.substring(1, s.length() - 1);
  }

  private Collection _comparables;
}
