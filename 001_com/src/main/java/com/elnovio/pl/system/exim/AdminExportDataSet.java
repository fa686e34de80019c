/*
 * Defines the admin export data set as an ordered list of bean iterators over users,
 * organizations, groups and other administrative entity types, with product-specific iterators
 * from subclasses added last. getBeanIterators rebuilds the list field on each call, fills it
 * through the addBeanIterator helpers and returns it. Most iterators cover all instances of a type
 * taken from the core finder. Groups instead use a tree iterator that is told each group's parent.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.calendar.Holiday;
import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.UserSettingsBase;
import com.elnovio.pl.domain.currency.ExchangeRate;
import com.elnovio.pl.domain.currency.ExchangeRateSet;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.beaniterator.BeanIterator;
import com.elnovio.pl.system.exim.beaniterator.TreeBeanIterator;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.report.ReportGroup;
import com.elnovio.pl.system.security.SecurityZone;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

public abstract class AdminExportDataSet implements ExportDataSet
{
  public static final String DATA_SET_NAME="admin";

  /**
   * Set at the start of every getBeanIterators call and null before the first one, so the
   * addBeanIterator helpers only work while that method is running.
   */
  private List<BeanIterator> _beanIter;

  protected abstract void addProductSpecificBeanIterators();

  public final List<BeanIterator> getBeanIterators() {
    // A fresh list means repeated calls do not pile up iterators from earlier runs.
    _beanIter = new ArrayList<BeanIterator>();

    // These go deep and also add dependent beans.
    addBeanIterator(UserBase.TYPE.get(), true);
    addBeanIterator(OrganizationBase.TYPE.get(), true);

    // These are explicitly handled right here.
    addBeanIterator(ActivityPatternBase.TYPE.get());
    addBeanIterator(Region.TYPE.get());
    addBeanIterator(RolesExportDataSet.createRolesBeanIterator());
    addBeanIterator(ReportGroup.TYPE.get());
    addBeanIterator(SecurityZone.TYPE.get());
    addBeanIterator(Attribute.TYPE.get());
    addBeanIterator(UserSettingsBase.TYPE.get());
    addBeanIterator(ExchangeRate.TYPE.get());
    addBeanIterator(ExchangeRateSet.TYPE.get());
    // Groups are walked as a tree over all groups the group finder returns; the anonymous subclass
    // supplies each group's parent link.
    addBeanIterator(new TreeBeanIterator(GroupBase.TYPE.get(), PLDependencies.getGroupFinder().findAllGroups()) {
      protected KeyableBean getParent(KeyableBean groupBean)
      {
        return ((GroupBase)groupBean).getParent();
      }
    });

    // Take care of holiday
    addBeanIterator(Holiday.TYPE.get());

    // Assignable Queue
    addBeanIterator(AssignableQueue.TYPE.get());

    // Called after every common iterator is added, so product-specific types always come last in
    // the returned list.
    addProductSpecificBeanIterators();
    return _beanIter;
  }

  public boolean couldBeRidiculouslyLarge() {
    return true;
  }

  public String getDisplayName() {
    return PLDisplayKeys.Java_Export_AdminDataSet.localize();
  }

  public String getShortName() {
    return DATA_SET_NAME;
  }

  public String toString() {
    return getShortName();
  }

  protected final void addBeanIterator(IEntityType entityType) {
    addBeanIterator(entityType, false);
  }

  /**
   * The flag goes to BeanIterator unchanged; within this class only users and organizations pass
   * true, and the one-argument overload passes false.
   */
  protected final void addBeanIterator(IEntityType entityType, boolean explodeTypes) {
    addBeanIterator(new BeanIterator(entityType, PLDependencies.getCoreFinder().baseGetAllInstances(entityType), explodeTypes));
  }

  protected final void addBeanIterator(BeanIterator iterator) {
    _beanIter.add(iterator);
  }
}
