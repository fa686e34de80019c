/*
 * Declares the typed contract for the entity named entity.BlobColDataDist. It holds four numeric
 * statistics columns: AverageLength, MaximumLength and MinumumLength as BigDecimal, and NumNonNull
 * as Integer. It also holds a BlobColName string and a link to a TableDataDist. Each property has
 * a cache constant derived from TYPE, and BlobColDataDistStub resolves these caches with get()
 * whenever it reads or writes a field.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.BlobColDataDist;

import gw.entity.EntityName;

@EntityName(name = "entity.BlobColDataDist")
public interface BlobColDataDistStubI extends KeyableBean {

/**
 * Must come before the property caches, because each of them is constructed from it and interface
 * constants initialise top to bottom.
 */
EntityIntrinsicTypeReference<BlobColDataDist> TYPE = new EntityIntrinsicTypeReference<BlobColDataDist>("entity.BlobColDataDist");

/** Property Infos */
ColumnPropertyInfoCache AVERAGELENGTH_PROP = new ColumnPropertyInfoCache(TYPE, "AverageLength");



ColumnPropertyInfoCache BLOBCOLNAME_PROP = new ColumnPropertyInfoCache(TYPE, "BlobColName");



ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");



ColumnPropertyInfoCache MAXIMUMLENGTH_PROP = new ColumnPropertyInfoCache(TYPE, "MaximumLength");



ColumnPropertyInfoCache MINUMUMLENGTH_PROP = new ColumnPropertyInfoCache(TYPE, "MinumumLength");



ColumnPropertyInfoCache NUMNONNULL_PROP = new ColumnPropertyInfoCache(TYPE, "NumNonNull");



/**
 * Backs getTableDataDistID, getTableDataDist, setTableDataDist and mergeImportedTableDataDist, so
 * a change to the link name affects all four.
 */
LinkPropertyInfoCache TABLEDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "TableDataDist");



// COLUMN: AverageLength
java.math.BigDecimal getAverageLength();
void setAverageLength(java.math.BigDecimal value);



// COLUMN: BlobColName
java.lang.String getBlobColName();
void setBlobColName(java.lang.String value);



// COLUMN: MaximumLength
java.math.BigDecimal getMaximumLength();
void setMaximumLength(java.math.BigDecimal value);



// COLUMN: MinumumLength
java.math.BigDecimal getMinumumLength();
void setMinumumLength(java.math.BigDecimal value);



// COLUMN: NumNonNull
java.lang.Integer getNumNonNull();
void setNumNonNull(java.lang.Integer value);



// FOREIGN KEY: TableDataDistID
Key getTableDataDistID();


// FOREIGN KEY: TableDataDistID
com.elnovio.pl.system.database.TableDataDist getTableDataDist();
void setTableDataDist(com.elnovio.pl.system.database.TableDataDist value);
/**
 * Offers a merge route for the link that is distinct from the plain setter above.
 */
void mergeImportedTableDataDist( com.elnovio.pl.system.database.TableDataDist value );



}
