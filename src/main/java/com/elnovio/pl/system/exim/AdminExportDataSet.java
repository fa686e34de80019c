package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.beaniterator.BeanIterator;
import com.elnovio.pl.system.exim.beaniterator.TreeBeanIterator;

import entity.ActivityPattern;
import entity.AssignableQueue;
import entity.Attribute;
import entity.ExchangeRate;
import entity.ExchangeRateSet;
import entity.Group;
import entity.Holiday;
import entity.KeyableBean;
import entity.Organization;
import entity.Region;
import entity.SecurityZone;
import entity.User;
import entity.UserSettings;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * The root dataset which contains all the data that would be thought of as an
 * instance's 'configuration' (groups, users, administrators etc.)
 */
public abstract class AdminExportDataSet implements ExportDataSet {
    public static final String DATA_SET_NAME = "admin";

    private List<BeanIterator> _beanIter;

    /**
     * Subclasses must implement to add any product-specific bean iterators.
     */
    protected abstract void addProductSpecificBeanIterators();

    /**
     * Do not override. Instead override addProductSpecificBeanIterators.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final List<BeanIterator> getBeanIterators() {
        // Rebuilt on every call, so repeated calls do not accumulate iterators. The add methods
        // need this list, so they only work while this method runs.
        _beanIter = new ArrayList<BeanIterator>();

        // Users and organizations are exported deep
        addBeanIterator(User.TYPE.get(), true);
        addBeanIterator(Organization.TYPE.get(), true);
        addBeanIterator(ActivityPattern.TYPE.get());
        addBeanIterator(Region.TYPE.get());
        // Roles are exported before the security zones
        addBeanIterator(RolesExportDataSet.createRolesBeanIterator());
        addBeanIterator(SecurityZone.TYPE.get());
        addBeanIterator(Attribute.TYPE.get());
        addBeanIterator(UserSettings.TYPE.get());
        addBeanIterator(ExchangeRate.TYPE.get());
        addBeanIterator(ExchangeRateSet.TYPE.get());
        // Groups use a tree iterator over all groups that is told each group's parent, unlike the
        // flat per-type iterators around it.
        addBeanIterator(new TreeBeanIterator(Group.TYPE.get(), PLDependencies.getGroupFinder().findAllGroups()) {
            @Override
            protected KeyableBean getParent(KeyableBean groupBean) {
                return ((Group) groupBean).getParent();
            }
        });
        addBeanIterator(Holiday.TYPE.get());
        addBeanIterator(AssignableQueue.TYPE.get());

        // Product-specific iterators always come after the shared ones, so their types are
        // exported last.
        addProductSpecificBeanIterators();
        return _beanIter;
    }

    @Override
    public boolean couldBeRidiculouslyLarge() {
        return true;
    }

    @Override
    public String getDisplayName() {
        return DisplayKey.get("Java.Export.AdminDataSet");
    }

    @Override
    public String getShortName() {
        return DATA_SET_NAME;
    }

    @Override
    public String toString() {
        return getShortName();
    }

    /**
     * All this really does is call addBeanIterator(type, false)
     */
    protected final void addBeanIterator(IEntityType type) {
        addBeanIterator(type, false);
    }

    /**
     * Generate and add a BeanIterator to the list for this data set from a given entity
     * type. The beans to be iterated are all instances of the type, as pulled from the
     * core finder.
     *
     * @param type The entity type to be iterated over.
     * @param goDeep Whether the BeanIterator should export the beans deeply.
     */
    protected final void addBeanIterator(IEntityType type, boolean goDeep) {
        // Every instance of the type is taken from the core finder, with no filtering.
        addBeanIterator(new BeanIterator(type, PLDependencies.getCoreFinder()
                .baseGetAllInstances(type), goDeep));
    }

    /**
     * Add a BeanIterator to the list for this data set.
     */
    protected final void addBeanIterator(BeanIterator beanIterator) {
        _beanIter.add(beanIterator);
    }

}
