/*
 * Declares the metadata and accessor contract that CustomDataDistRequestStub implements for the
 * CustomDataDistRequest entity. A TYPE reference uses the same entity name as the @EntityName
 * annotation. There is one static property-info cache per property, and each cache pairs TYPE with
 * a property name string. The cache kind (array, column, typekey or link) matches the accessor
 * style the stub uses for that property.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.database.CustomDDColumn;
import com.elnovio.pl.system.database.CustomDDResult;
import com.elnovio.pl.system.database.CustomDataDistRequest;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.typelist.tl.DataDistributionType;

import gw.entity.EntityName;

@EntityName(name = "entity.CustomDataDistRequest")
public interface CustomDataDistRequestStubI extends KeyableBean
{

  /**
   * This string must equal the annotation's name. Interface static fields are initialised in
   * textual order, so TYPE is set before the caches below that take it as an argument.
   */
  public static final EntityIntrinsicTypeReference<CustomDataDistRequest> TYPE = new EntityIntrinsicTypeReference<>("entity.CustomDataDistRequest");

  /**
   * Array caches back the get, add and remove accessors for CustomDDColumns and CustomDDResults.
   * The stub calls get() on them each time it reads or changes an array.
   */
  public static final ArrayPropertyInfoCache CUSTOMDDCOLUMNS_PROP = new ArrayPropertyInfoCache(CustomDataDistRequestStubI.TYPE, "CustomDDColumns");

  public static final ArrayPropertyInfoCache CUSTOMDDRESULTS_PROP = new ArrayPropertyInfoCache(CustomDataDistRequestStubI.TYPE, "CustomDDResults");

  public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(CustomDataDistRequestStubI.TYPE, "Description");

  public static final TypekeyPropertyInfoCache DISTTYPE_PROP = new TypekeyPropertyInfoCache(CustomDataDistRequestStubI.TYPE, "DistType");

  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(CustomDataDistRequestStubI.TYPE, "ID");

  public static final ColumnPropertyInfoCache QUERY_PROP = new ColumnPropertyInfoCache(CustomDataDistRequestStubI.TYPE, "Query");

  /**
   * One link cache serves three things: the Key read by getTableDataDistID, the bean read and
   * written by getTableDataDist and setTableDataDist, and mergeImportedTableDataDist.
   */
  public static final LinkPropertyInfoCache TABLEDATADIST_PROP = new LinkPropertyInfoCache(CustomDataDistRequestStubI.TYPE, "TableDataDist");

  public abstract String getDescription();

  public abstract void setDescription(String value);

  public abstract DataDistributionType getDistType();

  public abstract void setDistType(DataDistributionType value);

  public abstract String getQuery();

  public abstract void setQuery(String value);

  public Key getTableDataDistID();

  public abstract TableDataDist getTableDataDist();

  public abstract void setTableDataDist(TableDataDist value);

  public abstract void mergeImportedTableDataDist(TableDataDist value);

  public abstract CustomDDColumn[] getCustomDDColumns();

  public abstract void addToCustomDDColumns(CustomDDColumn element);

  /**
   * Each array has two removal overloads. This one takes a Key, which the implementation resolves
   * to a bean first; the other takes the element itself.
   */
  public abstract void removeFromCustomDDColumns(Key elementID);

  public abstract void removeFromCustomDDColumns(CustomDDColumn element);

  public abstract CustomDDResult[] getCustomDDResults();

  public abstract void addToCustomDDResults(CustomDDResult element);

  public abstract void removeFromCustomDDResults(Key elementID);

  public abstract void removeFromCustomDDResults(CustomDDResult element);
}
