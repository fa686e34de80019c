package com.elnovio.pl.system.database.typelist;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.typelist.TypeKeyIDFactory;
import com.elnovio.pl.system.typelist.TypeKeyIDMap;
import com.elnovio.pl.system.typelist.TypeKeyIDResolverBase;
import com.elnovio.pl.system.typelist.TypeKeyIDSource;

import gw.entity.ITypeList;
import gw.entity.TypeKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Resolves type key IDs from the typelist tables. Type keys with no row yet get new IDs: internal
 * ones counting up from startInternal, the others from startExternal, each above the largest ID
 * already used in its range.
 */
public class DBTypeKeyIDResolver extends TypeKeyIDResolverBase {

  public DBTypeKeyIDResolver(int startInternal, int startExternal, Collection<String> typeListNames) {
    init(new TableSource(new DBTypeKeyIDSource()), new RangeFactory(startInternal, startExternal));
    for (String typeListName : typeListNames) {
      loadTypeKeyIDMap(MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typeListName));
    }
  }

  /**
   * A typelist whose table does not exist yet has no IDs.
   */
  private static class TableSource implements TypeKeyIDSource {
    private final TypeKeyIDSource _source;

    TableSource(TypeKeyIDSource source) {
      _source = source;
    }

    @Override
    public TypeKeyIDMap loadTypeKeyIDs(ITypeList<?> typelist) {
      TypeKeyIDMap ids = _source.loadTypeKeyIDs(typelist);
      return ids == null ? new TypeKeyIDMap() : ids;
    }
  }

  private static class RangeFactory implements TypeKeyIDFactory {
    private final int _startInternal;
    private final int _startExternal;

    RangeFactory(int startInternal, int startExternal) {
      _startInternal = startInternal;
      _startExternal = startExternal;
    }

    @Override
    public List<Integer> mintTypeKeyIDs(List<? extends TypeKey> newTypeKeys, TypeKeyIDMap existingIds) {
      int nextInternal = _startInternal;
      int nextExternal = _startExternal;
      for (Object o : existingIds.getIds()) {
        int id = (Integer) o;
        if (id >= _startExternal) {
          nextExternal = Math.max(nextExternal, id + 1);
        } else if (id >= _startInternal) {
          nextInternal = Math.max(nextInternal, id + 1);
        }
      }
      List<Integer> ids = new ArrayList<Integer>(newTypeKeys.size());
      for (TypeKey typeKey : newTypeKeys) {
        ids.add(typeKey.isInternal() ? nextInternal++ : nextExternal++);
      }
      return ids;
    }
  }
}
