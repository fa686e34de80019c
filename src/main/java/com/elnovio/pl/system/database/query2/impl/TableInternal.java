/*
 * Adds one accessor to the query table type, giving the internal table object for that table.
 */
package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.system.database.TableObject;

import gw.api.database.Table;
import gw.pl.persistence.core.Bean;

/**
 * Platform-only view of a query table.
 */
public interface TableInternal<T extends Bean> extends Table<T> {

  public TableObject getInternalTableObject();
}
