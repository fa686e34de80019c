/*
 * Hides contact subtypes that a user may not view. The user constructor walks the type tree from a
 * given root, collecting each type the permission handler denies. filterQuery then adds a
 * not-equal subtype restriction for each collected type, while applyFilter rejects beans whose
 * exact type was collected. A second constructor takes the excluded types directly. Both filter
 * methods throw unless the query's primary type or the bean is assignable to CommonContact.
 */
package com.elnovio.pl.system.filters;

import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.contact.security.ViewABContactPermissionHandler;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.entity.Subtype;

import entity.CommonContact;
import entity.User;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class implements QueryBasedQueryFilter by defining a filter to exclude
 * unauthorized subtypes of CommonContact.
 */
public class ContactSubtypeSecurityFilter implements QueryBasedQueryFilter {

  private ViewABContactPermissionHandler _permHandler = new ViewABContactPermissionHandler();
  /**
   * Null until a constructor fills it; an empty set makes both filter methods accept everything.
   */
  private Set<IEntityType> _excludedSubtypes = null;

  /**
   * Standard constructor
   */
  public ContactSubtypeSecurityFilter(IEntityType contactRootType, User user) {
    super();
    initExcludedContactSubtype( user, contactRootType );
  }

  /**
   * Constructor taking an explicit list of excluded subtypes
   */
  public ContactSubtypeSecurityFilter(IEntityType[] excludedSubtypes) {
    super();
    // Duplicates in the array collapse into one entry; a null array throws here.
    _excludedSubtypes = new HashSet<IEntityType>(Arrays.asList(excludedSubtypes));
  }

  /**
   * Apply this filter to the provided query. 
   * This implements <code>QueryBasedQueryFilter</code>.
   */
  public Query filterQuery(Query query) {
    TableObject table = query.getPrimaryTableObject();
    if (!TypeUtil.isNominallyOrStructurallyAssignable(CommonContact.TYPE.get(), table.getPrimaryObjectType())) {
      throw new IllegalArgumentException("Expected CommonContact TableObejct");
    } else {
      // With no excluded types the query is returned unchanged.
      if (_excludedSubtypes == null || _excludedSubtypes.isEmpty()) {
        return query;
      }
      for (IEntityType excludedSubtype : _excludedSubtypes) {
        // Adds one restriction per excluded type, comparing that type's subtype column against its
        // subtype key with the not-equal operator.
        table.getRestriction().compare(Subtype.SUBTYPE_DYNPROP.get(excludedSubtype), Relop.NE_RELOP, SubtypeKeyUtil.getSubtypeKeyForSubType(excludedSubtype), true);
      }
    }
    return query;
  }

  /**
   * Apply this filter to the provided row of application
   * objects. This implements <code>BeanBasedQueryFilter</code>.
   */
  public boolean applyFilter(Object obj) {
    if (!TypeUtil.isNominallyOrStructurallyAssignable(CommonContact.TYPE.get(), ((Bean) obj).getIntrinsicType())) {
      throw new IllegalArgumentException("Expected object to be subtype of CommonContact.");
    } else {
      if (_excludedSubtypes == null) {
        return true;
      }
      // Matches the bean's exact type only, so a subtype is rejected only if it was collected
      // itself.
      return !_excludedSubtypes.contains(((Bean) obj).getIntrinsicType());
    }
  }

  /**
   * Accessor for array of excluded Contact subtypes
   */
  public String[] getExcludedContactSubtypes() {
    if (_excludedSubtypes == null) {
      return null;
    }
    String[] excludedSubtypesStr = new String[_excludedSubtypes.size()];
    int i = 0;
    for (IEntityType excludedSubtype : _excludedSubtypes) {
      // Names come out in the set's iteration order, which HashSet does not define.
      excludedSubtypesStr[i] = excludedSubtype.getRelativeName();
      i++;
    }
    return excludedSubtypesStr;
  }

  /**
   * Initialize excluded subtypes set for specified user
   */
  private void initExcludedContactSubtype(User user, IEntityType contactRootType) {
    // Builds the set only once; if it already exists, a second call keeps it as is.
    if (_excludedSubtypes == null) {
      _excludedSubtypes = new HashSet<IEntityType>();
      excludeSubtypeIfNecessary(user, contactRootType, _excludedSubtypes);
    }
  }

  private void excludeSubtypeIfNecessary(User user, IEntityType contactType, Set<IEntityType> excludedSubtypes) {
    // When the type is allowed the walk stops there, so its subtypes are neither checked nor
    // excluded. Example: root denied, child A allowed, child B denied: the set gets root, then B
    // and B's denied descendants, while nothing under A is checked.
    if (!_permHandler.checkPermissionForSubtype(user, null, contactType)) {
      excludedSubtypes.add(contactType);
      // recursively call down
      List<IEntityType> subtypes = contactType.getImmediateSubtypes();
      for (IEntityType subtype : subtypes) {
        excludeSubtypeIfNecessary(user, subtype, excludedSubtypes);
      }
    }
  }
}
