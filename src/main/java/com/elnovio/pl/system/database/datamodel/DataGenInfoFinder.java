/*
 * Declares DataGenInfo lookups for the record with the latest perform date, for all records, or
 * for one record by key.
 */
package com.elnovio.pl.system.database.datamodel;

import entity.DataGenInfo;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

/**
 * Interface for finding DataGenInfo's at runtime
 */
public interface DataGenInfoFinder {

  DataGenInfo findLastDataGen();

  IQueryBeanResult findAll();

  DataGenInfo findByID(Key id);

}
