package com.elnovio.pl.system.filters;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.domain.contact.security.ViewABContactPermissionHandler;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.entity.Subtype;

import gw.entity.IEntityType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A QueryBasedQueryFilter that filter contact's sub-types based on user's permission
 */
public class ContactSubtypeSecurityFilter implements QueryBasedQueryFilter {

  private ViewABContactPermissionHandler _permHandler = new ViewABContactPermissionHandler();
  /**
   * When this is null or empty, nothing is excluded.
   */
  private Set<IEntityType> _excludedSubtypes = null;

  public ContactSubtypeSecurityFilter(IEntityType contactRootType, UserBase user) {
    initExcludedContactSubtype(user, contactRootType);
  }

  /**
   * Creates a filter that excludes the given subtypes.
   */
  public ContactSubtypeSecurityFilter(IEntityType[] excludedSubtypes) {
    // Duplicate subtypes collapse into one entry.
    _excludedSubtypes = new HashSet<IEntityType>(Arrays.asList(excludedSubtypes));
  }

  /**
   * Apply this filter to a domain query.
   * @param query the domain query to be filtered
   * @return the filtered domain query object
   */
  @Override
  public Query filterQuery(Query query) {
    TableObject table = query.getPrimaryTableObject();
    // Only queries whose primary table is a CommonContact type are accepted.
    if (!CommonContact.TYPE.get().isAssignableFrom(table.getPrimaryObjectType())) {
      throw new IllegalArgumentException("Expected CommonContact TableObejct");
    }
    if (_excludedSubtypes == null || _excludedSubtypes.isEmpty()) {
      return query;
    } else {
      // One not-equal subtype restriction is added per excluded type, all on the primary table.
      for (IEntityType excludedSubtype : _excludedSubtypes) {
        // We add excluded subtypes as restriction in query
        table.getRestriction().compare(Subtype.SUBTYPE_DYNPROP.get(excludedSubtype), Relop.NE_RELOP,
            SubtypeKey.getSubtypeKeyForSubType(excludedSubtype), true);
      }
      return query;
    }
  }

  /**
   * Apply this filter to a bean.
   *
   * @param bean the object to be filtered
   * @return true if the bean matches the filter, false otherwise
   */
  @Override
  public boolean applyFilter(Object bean) {
    // Non-Bean objects fail with ClassCastException. Non-contact beans fail with
    // IllegalArgumentException.
    if (!CommonContact.TYPE.get().isAssignableFrom(((Bean)bean).getEntityIntrinsicType()))
      throw new IllegalArgumentException("Expected object to be subtype of CommonContact.");

    if (_excludedSubtypes == null) {
      return true;
    } else {
      // This matches exact types only. A subtype passes unless it was itself added to the set.
      return !_excludedSubtypes.contains(((Bean)bean).getEntityIntrinsicType());
    }
  }

  /**
   * @return excluded subtypes as string array
   */
  public String[] getExcludedContactSubtypes() {
    if (_excludedSubtypes == null) {
      return null;
    } else {
      // The order follows HashSet iteration and is not specified.
      String[] excludedSubtypesStr = new String[_excludedSubtypes.size()];
      int i = 0;
      for (IEntityType excludedSubtype : _excludedSubtypes) {
        excludedSubtypesStr[i] = excludedSubtype.getRelativeName();
        i++;
      }
      return excludedSubtypesStr;
    }
  }

  private void initExcludedContactSubtype(UserBase user, IEntityType contactRootType) {
    // The set is filled only once.
    if (_excludedSubtypes == null) {
      _excludedSubtypes = new HashSet<IEntityType>();
      excludeSubtypeIfNecessary(user, contactRootType, _excludedSubtypes);
    }
  }

  private void excludeSubtypeIfNecessary(UserBase user, IEntityType contactRootType, Set<IEntityType> excludedSubtypes) {
    // The context argument is null. A permitted type stops the descent on its branch, so its
    // subtypes are never checked.
    if (!_permHandler.checkPermissionForSubtype(user, null, contactRootType)) {
      // If one subtype is excluded, we only need to go recursively in excluded subtypes, no need to go through all subtype
      excludedSubtypes.add(contactRootType);
      // Add subtypes recursively
      List subtypes = contactRootType.getImmediateSubtypes();
      for (int i = 0; i < subtypes.size(); i++) {
        IEntityType subtype = (IEntityType)subtypes.get(i);
        excludeSubtypeIfNecessary(user, subtype, excludedSubtypes);
      }
    }
  }
}
