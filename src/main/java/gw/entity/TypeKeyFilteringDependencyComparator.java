/*
 * Sorts typekey property infos so each typekey ranks after the key-filter typekeys it names on its
 * owner type. Ranks are handed out lazily on first comparison and cached, so one instance keeps a
 * fixed order.
 */
package gw.entity;

import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;

import gw.pl.util.StaticInt;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class TypeKeyFilteringDependencyComparator implements Comparator<ITypekeyPropertyInfo>
{
  private Map<ITypekeyPropertyInfo, Integer> _totalOrdering;
  /**
   * Next free rank, one per newly ranked typekey.
   */
  private int _lastRank;

  public TypeKeyFilteringDependencyComparator() {
    _totalOrdering = new HashMap<ITypekeyPropertyInfo, Integer>();
    _lastRank = 0;
  }

  @Override
  public int compare(ITypekeyPropertyInfo o1, ITypekeyPropertyInfo o2) {
    Integer i1 = _totalOrdering.get(o1);
    if (i1 == null) {
      i1 = order(o1);
    }
    Integer i2 = _totalOrdering.get(o2);
    if (i2 == null) {
      i2 = order(o2);
    }
    return i1.compareTo(i2);
  }

  private Integer order(ITypekeyPropertyInfo tk) {
    Integer rank = _totalOrdering.get(tk);
    if (rank == null) {
      // rank the key filter typekeys first so they come before the typekeys they filter
      for (String keyFilterName : ((ITypekeyPropInfoInternal) tk).getKeyfilters()) {
        // A filter name with no matching property yields null and is skipped.
        ITypekeyPropertyInfo tkParent = (ITypekeyPropertyInfo) tk.getOwnersType_Entity().getTypeInfo_Entity().getProperty(keyFilterName);
        if (tkParent != null) {
          order(tkParent);
        }
      }
      // If B names filter A and B is compared first, A gets rank 0 and B gets rank 1.
      rank = StaticInt.get(_lastRank++);
      _totalOrdering.put(tk, rank);
    }
    return rank;
  }
}
