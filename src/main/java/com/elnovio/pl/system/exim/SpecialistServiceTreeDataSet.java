/*
 * Export data set with one bean iterator covering all SpecialistService instances returned by the
 * core finder. It is flagged as never large, shows a localized display name, and uses a fixed
 * short name.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.beaniterator.BeanIterator;

import entity.SpecialistService;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

public class SpecialistServiceTreeDataSet implements ExportDataSet{

  private static final String NAME = "vendorservicetree";

  @Override
  public List<BeanIterator> getBeanIterators() {
    List<BeanIterator> beanIter = new ArrayList<BeanIterator>();

    // The same type object is passed to both the iterator and the finder, so the iterator's type
    // always matches the instances it walks.
    IEntityType type = SpecialistService.TYPE.get();
    beanIter.add(new BeanIterator(type,
    PLDependencies.getCoreFinder().baseGetAllInstances(type)));

    return beanIter;
  }

  @Override
  public boolean couldBeRidiculouslyLarge() {
    return false;
  }

  @Override
  public String getDisplayName() {
    return DisplayKey.get("Java.Export.SpecialistServiceTreeDataSet");
  }

  @Override
  public String getShortName() {
    return NAME;
  }

}
