package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.LoaderCallback;

import java.util.Comparator;

import typekey.LoaderCallbackTimeType;

/**
 * SPI Interface to define the ordering of loader callbacks.
 */
public interface LoaderCallbackComparatorSource
{
  /**
   * Returns the comparator used to order callback stages.
   *
   * @param loaderCallbackTimeType - The type of callback.
   *
   * @return a comparator that will put the LoaderCallbacks into the proper order.
   */
  public Comparator<LoaderCallback> getLoaderCallbackComparator(LoaderCallbackTimeType loaderCallbackTimeType);
}
