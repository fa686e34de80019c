/*
 * Declares the typed contract for the entity named entity.BeanVersionDataDist: two Integer
 * columns, BeanCount and BeanVersion, and a link to a TableDataDist that can be read either as a
 * Key or as the TableDataDist bean. Each property has a cache constant built from TYPE, and
 * accessor code passes that cache's get() result to the bean base class.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.BeanVersionDataDist;

import gw.entity.EntityName;

@EntityName(name = "entity.BeanVersionDataDist")
public interface BeanVersionDataDistStubI extends KeyableBean {

/**
 * Declared first because every property cache below takes it as an argument, and interface
 * constants are initialised in textual order.
 */
EntityIntrinsicTypeReference<BeanVersionDataDist> TYPE = new EntityIntrinsicTypeReference<BeanVersionDataDist>("entity.BeanVersionDataDist");

/** Property Infos */
ColumnPropertyInfoCache BEANCOUNT_PROP = new ColumnPropertyInfoCache(TYPE, "BeanCount");



ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");



ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");



/**
 * This is a link cache rather than a column cache, so one property backs three members: the Key
 * getter, the bean getter and setter, and the merge method.
 */
LinkPropertyInfoCache TABLEDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "TableDataDist");



// COLUMN: BeanCount
Integer getBeanCount();
void setBeanCount(Integer value);



// COLUMN: BeanVersion
Integer getBeanVersion();
void setBeanVersion(Integer value);



// FOREIGN KEY: TableDataDistID
Key getTableDataDistID();


// FOREIGN KEY: TableDataDistID
com.elnovio.pl.system.database.TableDataDist getTableDataDist();
void setTableDataDist(com.elnovio.pl.system.database.TableDataDist value);
/**
 * Kept separate from setTableDataDist so callers can choose a merge instead of a plain assignment
 * of the link.
 */
void mergeImportedTableDataDist( com.elnovio.pl.system.database.TableDataDist value );



}
