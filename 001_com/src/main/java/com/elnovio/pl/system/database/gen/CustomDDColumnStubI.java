/*
 * Declares the contract for the entity named entity.CustomDDColumn. It holds a ColumnName string,
 * an Integer ColumnOrder, a ReturnTypeClassName string, and a link to a CustomDataDistRequest.
 * Each property has a cache constant built from TYPE. CustomDDColumnStub resolves these caches
 * with get() to read and write the matching fields.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.CustomDDColumn;

import gw.entity.EntityName;

@EntityName(name = "entity.CustomDDColumn")
public interface CustomDDColumnStubI extends KeyableBean {

/**
 * Must stay above the property caches, since each is constructed from it and interface constants
 * initialise in declaration order.
 */
EntityIntrinsicTypeReference<CustomDDColumn> TYPE = new EntityIntrinsicTypeReference<CustomDDColumn>("entity.CustomDDColumn");

/** Property Infos */
ColumnPropertyInfoCache COLUMNNAME_PROP = new ColumnPropertyInfoCache(TYPE, "ColumnName");



ColumnPropertyInfoCache COLUMNORDER_PROP = new ColumnPropertyInfoCache(TYPE, "ColumnOrder");



/**
 * A link cache rather than a column cache. It backs the Key getter, the bean getter and setter,
 * and the merge method for CustomDataDistRequest.
 */
LinkPropertyInfoCache CUSTOMDATADISTREQUEST_PROP = new LinkPropertyInfoCache(TYPE, "CustomDataDistRequest");



ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");



ColumnPropertyInfoCache RETURNTYPECLASSNAME_PROP = new ColumnPropertyInfoCache(TYPE, "ReturnTypeClassName");



// COLUMN: ColumnName
java.lang.String getColumnName();
void setColumnName(java.lang.String value);



// COLUMN: ColumnOrder
java.lang.Integer getColumnOrder();
void setColumnOrder(java.lang.Integer value);



// FOREIGN KEY: CustomDataDistRequestID
Key getCustomDataDistRequestID();


// FOREIGN KEY: CustomDataDistRequestID
com.elnovio.pl.system.database.CustomDataDistRequest getCustomDataDistRequest();
void setCustomDataDistRequest(com.elnovio.pl.system.database.CustomDataDistRequest value);
/**
 * Offers a merge route for the request link, separate from setCustomDataDistRequest.
 */
void mergeImportedCustomDataDistRequest( com.elnovio.pl.system.database.CustomDataDistRequest value );



// COLUMN: ReturnTypeClassName
java.lang.String getReturnTypeClassName();
void setReturnTypeClassName(java.lang.String value);



}
