/*
 * Orders users in two passes. precalculateComparisonData reduces each User to a small record that
 * holds whether it is the priority user and what its contact is, and compare then orders those
 * records. Null records come first, then the priority user, then users without a contact, then the
 * rest by the contact's own compareTo.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.util.TwoPassComparator;

import entity.Contact;
import entity.Person;
import entity.User;

import gw.pl.persistence.core.Key;

/**
 *  A comparator which compares users in lexicographic order by contact, but
 *  which always compares a certain user, called the priority user,
 *  as less than all other users
 */
public class UserComparator implements TwoPassComparator
{
  /**
   * Stays null when the no-argument constructor is used, so no user is ever flagged as priority.
   */
  Key _priorityUserId;

  public UserComparator()
  {
  }

  public UserComparator(Key priorityUserId)
  {
    _priorityUserId = priorityUserId;
  }

  @Override
  public TwoPassComparisonData precalculateComparisonData (Object obj)
  {
    if (obj == null)
    {
      return null;
    }

    User user = (User) obj;
    if (user == null)
    {
      return null;
    }

    UserComparisonData data = new UserComparisonData();
    // Matched by key equality with the user's ID; e.g. with a priority key equal to user B's ID,
    // only B gets the flag.
    if (_priorityUserId != null && _priorityUserId.equals(user.getID()))
    {
      data.setPriorityUser(true);
    }

    Person person = user.getContact();
    if (person != null)
    {
      data.setContact(person);
    }
    return data;
  }

  @Override
  public int compare (TwoPassComparisonData aData1, TwoPassComparisonData aData2)
  {
    UserComparisonData data1 = (UserComparisonData) aData1;
    UserComparisonData data2 = (UserComparisonData) aData2;

    if (data1 == null)
    {
      // Two null records are equal, and a single null sorts first, ahead of the priority user too.
      return (data2 == null) ? 0 : -1;
    }
    else if (data2 == null)
    {
      return 1;
    }

    if (data1.isPriorityUser())
    {
      // Two priority records tie, which happens only when both carry the priority user's ID.
      return (data2.isPriorityUser()) ? 0 : -1;
    }
    else if (data2.isPriorityUser())
    {
      return 1;
    }

    Contact contact1 = data1.getContact();
    Contact contact2 = data2.getContact();

    if (contact1 == null)
    {
      return (contact2 == null) ? 0 : -1;
    }
    else if (contact2 == null)
    {
      return 1;
    }

    // Reached only when neither record is priority and both contacts are set.
    return contact1.compareTo(contact2);
  }

  private static class UserComparisonData implements TwoPassComparisonData
  {
    boolean _isPriorityUser;
    Contact _contact;

    public boolean isPriorityUser ()
    {
      return _isPriorityUser;
    }

    public void setPriorityUser (boolean priorityUser)
    {
      this._isPriorityUser = priorityUser;
    }

    public Contact getContact ()
    {
      return _contact;
    }

    public void setContact (Contact contact)
    {
      this._contact = contact;
    }
  }
}
