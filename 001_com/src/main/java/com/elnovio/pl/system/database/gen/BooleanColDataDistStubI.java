/*
 * Declares the contract for the entity named entity.BooleanColDataDist: a column name string,
 * Integer counts NumFalse, NumTrue and NumNonNull, and a link to a TableDataDist. Every property
 * has a cache constant derived from TYPE. BooleanColDataDistStub resolves those caches with get()
 * when it reads or writes fields.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.BooleanColDataDist;

import gw.entity.EntityName;

@EntityName(name = "entity.BooleanColDataDist")
public interface BooleanColDataDistStubI extends KeyableBean {

/**
 * Placed ahead of the caches, since each is constructed from it and interface constants initialise
 * in declaration order.
 */
EntityIntrinsicTypeReference<BooleanColDataDist> TYPE = new EntityIntrinsicTypeReference<BooleanColDataDist>("entity.BooleanColDataDist");

/** Property Infos */
ColumnPropertyInfoCache BOOLEANCOLUMNNAME_PROP = new ColumnPropertyInfoCache(TYPE, "BooleanColumnName");



ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");



ColumnPropertyInfoCache NUMFALSE_PROP = new ColumnPropertyInfoCache(TYPE, "NumFalse");



ColumnPropertyInfoCache NUMNONNULL_PROP = new ColumnPropertyInfoCache(TYPE, "NumNonNull");



ColumnPropertyInfoCache NUMTRUE_PROP = new ColumnPropertyInfoCache(TYPE, "NumTrue");



/**
 * One link cache serves the Key getter, the bean getter and setter, and the merge method for
 * TableDataDist.
 */
LinkPropertyInfoCache TABLEDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "TableDataDist");



// COLUMN: BooleanColumnName
java.lang.String getBooleanColumnName();
void setBooleanColumnName(java.lang.String value);



// COLUMN: NumFalse
java.lang.Integer getNumFalse();
void setNumFalse(java.lang.Integer value);



// COLUMN: NumNonNull
java.lang.Integer getNumNonNull();
void setNumNonNull(java.lang.Integer value);



// COLUMN: NumTrue
java.lang.Integer getNumTrue();
void setNumTrue(java.lang.Integer value);



// FOREIGN KEY: TableDataDistID
Key getTableDataDistID();


// FOREIGN KEY: TableDataDistID
com.elnovio.pl.system.database.TableDataDist getTableDataDist();
void setTableDataDist(com.elnovio.pl.system.database.TableDataDist value);
void mergeImportedTableDataDist( com.elnovio.pl.system.database.TableDataDist value );



}
