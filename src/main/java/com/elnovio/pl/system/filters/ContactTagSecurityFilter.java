package com.elnovio.pl.system.filters;

import com.elnovio.pl.domain.contact.security.ViewABContactPermissionHandler;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;

import entity.CommonContact;
import entity.ContactTag;
import entity.User;

import gw.api.util.TypeUtil;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import typekey.ContactTagType;

/**
 * This class implements QueryBasedQueryFilter by defining a filter
 * that excludes contacts based on their tags.
 */
public class ContactTagSecurityFilter implements QueryBasedQueryFilter {

  private Set<ContactTagType> _excludedTags = new HashSet<ContactTagType>();

  /**
   * Standard constructor
   */
  public ContactTagSecurityFilter(User user) {
    super();
    ViewABContactPermissionHandler permHandler = new ViewABContactPermissionHandler();
    // Tag permissions are evaluated once here, not per query.
    List<ContactTagType> contactTagTypes = ContactTagType.TYPE.get().getTypeKeys( false );
    for( ContactTagType contactTagType : contactTagTypes ) {
      if (!permHandler.checkPermissionForTag(user, null, contactTagType)) {
        _excludedTags.add(contactTagType);  
      }  
    }
  }

  /**
   * Apply this filter to the provided query. 
   * This implements <code>QueryBasedQueryFilter</code>.
   */
  public Query filterQuery(Query query) {
    TableObject contactTable = query.getPrimaryTableObject();
    if (!TypeUtil.isNominallyOrStructurallyAssignable(CommonContact.TYPE.get(), contactTable.getPrimaryObjectType())) {
      throw new IllegalArgumentException("Expected CommonContact TableObject");
    } else {
      // With no excluded tags, the query is returned unchanged.
      if (_excludedTags == null || _excludedTags.isEmpty()) {
        return query;
      }
      // use AntiReverseJoin here for ContactTag
      TableObject contactTagTable = contactTable.getRestriction().antiReverseJoinThroughSubquery(getContactTagContactProperty());
      // just use the InCond for the rest of the restriction
      contactTagTable.getRestriction().compareValueListWithInClause(getContactTagTypeProperty(), _excludedTags.toArray());
    }
    return query;
  }

  /**
   * Method to allow subclasses to change the Entity on which the AntiReverseJoin travels.
   */
  protected ILinkPropertyInfo getContactTagContactProperty() {
    return ContactTag.CONTACT_PROP.get();
  }

  /**
   * Method to allow subclasses to change the tag type property used in the restriction.
   */
  protected ITypekeyPropertyInfo getContactTagTypeProperty() {
    return ContactTag.TYPE_PROP.get();
  }

  /**
   * Apply the filter to the provided row of application
   * objects. This implements <code>BeanBasedQueryFilter</code>.
   */
  public boolean applyFilter(Object obj) {
    // there should only be contacts in here
    if (!TypeUtil.isNominallyOrStructurallyAssignable(CommonContact.TYPE.get(), ((Bean) obj).getIntrinsicType())) {
      throw new IllegalArgumentException("Expected object to be subtype of CommonContact.");
    } else {
      CommonContact contact = (CommonContact) obj;
      if (_excludedTags == null) {
        return true;
      }
      // check to see if the returned tag collection intersects with the _excludedTags set
      ContactTagType[] contactTagTypes = contact.getTagTypes();
      // A single excluded tag rejects the contact. A contact with no tags always passes.
      for( ContactTagType contactTagType : contactTagTypes ) {
        if (_excludedTags.contains(contactTagType)) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Accessor for excluded tags
   */
  public String[] getExcludedContactTags() {
    if (_excludedTags == null) {
      return null;
    }
    String[] excludedTagsStr = new String[_excludedTags.size()];
    int i = 0;
    for (ContactTagType excludedTag : _excludedTags) {
        // Returns display names, not codes, in HashSet order.
        excludedTagsStr[i] = excludedTag.getDisplayName();
        i++;
    }
    return excludedTagsStr;
  }
}
