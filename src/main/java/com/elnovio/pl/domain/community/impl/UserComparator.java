package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.util.TwoPassComparator;

import entity.Contact;
import entity.Person;
import entity.User;

import gw.pl.persistence.core.Key;

/**
 * Orders users so that nulls come first, then the priority user, then the rest by contact. Users
 * with no contact come before those that have one.
 */
public class UserComparator implements TwoPassComparator {

  Key _priorityUserId;

  public UserComparator() { }

  /**
   * @param priorityUserID the UserID of the "priority" user - this user is guaranteed to be first in the list
   */
  public UserComparator(Key priorityUserID) {
    _priorityUserId = priorityUserID;
  }

  /**
   *
   * @param o the User object
   * @return the TwoPassComparisonData for the User including the user's contact and whether this user is the priority user
   */
  public TwoPassComparisonData precalculateComparisonData(Object o) {
    if (o == null) {
      return null;
    }
    User user = (User) o;

    UserComparisonData userData = new UserComparisonData();
    // Only the user whose ID equals _priorityUserId is flagged. With no priority ID set, no user
    // is flagged and the order is by contact only.
    if ((_priorityUserId != null) && (_priorityUserId.equals(user.getID()))) {
      userData.setPriorityUser(true);
    }
    Person person = user.getContact();
    if (person != null) {
      userData.setContact(person);
    }
    return userData;
  }

  /**
   * @param o1 the prepared object 1
   * @param o2 the prepared object 2
   * @return less than zero if user 1 first
   */
  public int compare(TwoPassComparisonData o1, TwoPassComparisonData o2) {
    UserComparisonData userData1 = (UserComparisonData) o1;
    UserComparisonData userData2 = (UserComparisonData) o2;

    // A null user gives null data, which sorts before all other data.
    if (userData1 == null) {
      return userData2 == null ? 0 : -1;
    }
    if (userData2 == null) {
      return 1;
    }
    
    // Two flagged entries compare equal. A flagged entry sorts before every non-null unflagged
    // one.
    if (userData1.isPriorityUser()) {
      return userData2.isPriorityUser() ? 0 : -1;
    } else if (userData2.isPriorityUser()) {
      return 1;
    } else {
      // otherwise compare by contact
      Contact contact1 = userData1.getContact();
      Contact contact2 = userData2.getContact();

      // A missing contact sorts before a present one, and two missing contacts compare equal.
      if (contact1 == null) return contact2 == null ? 0 : -1;
      if (contact2 == null) return 1;

      return contact1.compareTo(contact2);
    }
  }

  private static class UserComparisonData implements TwoPassComparisonData {
    boolean _isPriorityUser;
    Contact _contact;

    public UserComparisonData() { }

    public boolean isPriorityUser() {
      return _isPriorityUser;
    }

    public void setPriorityUser(boolean priorityUser) {
      _isPriorityUser = priorityUser;
    }

    public Contact getContact() {
      return _contact;
    }

    public void setContact(Contact contact) {
      _contact = contact;
    }
  }
}
