/*
 * Describes a typekey-valued entity property: its typelist, default value, nullability and the
 * keys allowed for a bean or a key set. The nested comparator orders such properties so that each
 * one follows the properties it filters on, and it caches the ranks in each comparator instance.
 */
package gw.entity;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.commons.util.StaticInt;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@PublishInGosu
public interface ITypekeyPropertyInfo extends IEntityPropertyInfo
{
  @Scriptable( ScriptabilityModifier.HIDDEN )
  ITypeList<?> getFeatureType();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  List<? extends TypeKey> getDynamicTypeKeys( Bean bean );

  @Scriptable( ScriptabilityModifier.HIDDEN )
  List<? extends TypeKey> getDynamicTypeKeys( TypeKey[] keys );

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean allowNullValue();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  TypeKey getDefaultValue();

  public static class TypeKeyFilteringDependencyComparator implements Comparator<ITypekeyPropertyInfo>
  {
    /**
     * Ranks assigned so far. They persist across calls, so use one instance for a whole sort.
     */
    private Map<ITypekeyPropertyInfo, Integer> _totalOrdering = new HashMap<ITypekeyPropertyInfo, Integer>();
    private int _lastRank = 0;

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

    /**
     * Ranks each keyfilter property of the owner type first, then takes the next counter value.
     * For example, if B filters on A, order(B) ranks A 0 and B 1, so compare(B, A) is positive.
     * Filter names with no matching property are skipped.
     */
    private Integer order(ITypekeyPropertyInfo tk) {
      Integer rank = _totalOrdering.get(tk);
      if (rank == null) {
        //rank everything you filter on lower
        for (String keyFilterName : ((ITypekeyPropInfoInternal)tk).getKeyfilters()) {
          ITypekeyPropertyInfo tkParent = (ITypekeyPropertyInfo) tk.getOwnersType().getTypeInfo().getProperty(keyFilterName);
          if (tkParent != null) {
            order(tkParent);
          }
        }
        rank = StaticInt.get(_lastRank++);
        _totalOrdering.put(tk, rank);
      }

      return rank;
    }
  }

}
