/*
 * Orders entity types, and beans by their intrinsic type, by the position of their table in the
 * factory's safe ordering list, breaking ties by root type name. The type-to-position map is built
 * on the first compare, getSafeOrderingBeanComparator or getSafelyOrderedTypes call and dropped by
 * stop, so the next use rebuilds it from the table metadata factory. start does nothing.
 */
package com.elnovio.pl.system.database.metadata;

import gw.pl.persistence.core.Bean;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.Startable;

import gw.entity.IEntityType;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SafeOrderingTypeComparator implements Comparator<IEntityType>, Startable
  {
    /**
     * Null until first use and after stop; every public method calls initMap before reading it.
     */
    private Map<IEntityType, Integer> _eitToOrderIndex;

    private SafeOrderingBeanComparator _beanComparator = new SafeOrderingBeanComparator();

    public static void init()
      {
        DatabaseDependencies.setSafeOrderingTypeComparator(new SafeOrderingTypeComparator());
      }

    SafeOrderingTypeComparator()
      {
      }

    public int compare(IEntityType eit1, IEntityType eit2)
      {
        initMap();
        Integer i1 = _eitToOrderIndex.get(eit1);
        Integer i2 = _eitToOrderIndex.get(eit2);

        int compare;

        // Types with no table carry -1, so they sort before every type whose table has an index of
        // 0 or more.
        compare = i1.compareTo(i2); //### Do primary comparison
        if (compare == 0)
          {
            // Subtypes share their root's index and root name, so two types of one hierarchy
            // compare as equal here.
            return eit1.getRootType().getRelativeName()
                .compareTo(eit2.getRootType().getRelativeName()); //### If order indexes equal, then order on root type name
          }

        return compare;
      }

    public SafeOrderingBeanComparator getSafeOrderingBeanComparator()
      {
        initMap();
        return _beanComparator;
      }

    public Collection<IEntityType> getSafelyOrderedTypes()
      {
        initMap();
        // Because types of one hierarchy compare equal, this TreeSet keeps only one type per root
        // hierarchy.
        Set<IEntityType> set = new TreeSet<IEntityType>(this);
        set.addAll(_eitToOrderIndex.keySet());
        return set;
      }

    private void initMap()
      {
        if (_eitToOrderIndex == null)
          {
            Map<IEntityType, Integer> eitToOrderIndex = new HashMap<IEntityType, Integer>();

            // A table's position in this list becomes its order index; for example, the third
            // table gets 2.
            List persistentTables = DatabaseDependencies.getTableMetadataFactory().getSafelyOrderedPersistentTables();
            for (int i = 0; i < persistentTables.size(); i++)
              {
                TableMetadata tm = (TableMetadata) persistentTables.get(i);
                eitToOrderIndex.put(tm.getType(), StaticInt.get(i));
              }

            // Subtypes share their root type's index; types without a table get -1
            for (IEntityType iEntityType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes())
              {
                IEntityType eit = iEntityType;
                if (!eitToOrderIndex.containsKey(eit))
                  {
                    if (eitToOrderIndex.containsKey(eit.getRootType()))
                      {
                        eitToOrderIndex.put(eit, eitToOrderIndex.get(eit.getRootType()));
                      }
                    else
                      {
                        eitToOrderIndex.put(eit, StaticInt.get(-1));
                      }
                  }
              }
            _eitToOrderIndex = eitToOrderIndex;
          }
      }

    public void start() throws Exception
      {
      }

    public void stop() throws Exception
      {
        _eitToOrderIndex = null;
      }

    private class SafeOrderingBeanComparator implements Comparator
      {
        public int compare(Object o1, Object o2)
          {
            Bean b1 = (Bean) o1;
            Bean b2 = (Bean) o2;
            // Both arguments must be Bean instances, or the casts throw ClassCastException.
            return SafeOrderingTypeComparator.this.compare(b1.getIntrinsicType(), b2.getIntrinsicType());
          }
      }
  }
