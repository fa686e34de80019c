/*
 * Declares a Gosu-published table data distribution that returns its per-column, per-key and
 * grouped distributions as arrays sorted by name, value column name or description. It also
 * exposes the table's subtype distributions, an isSubType flag, the foreign-key distributions that
 * reference the table, and lookup of one array distribution by column name.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.TableDataDistStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface TableDataDist extends TableDataDistStubI {
  public ForKeyDataDist[] getForKeyDataDistsOrderedByName();

  public AssignableForKeyDataDist[] getAssignableForKeyDataDistsOrderedByName();

  public ClobColDataDist[] getClobColDataDistsOrderedByName();

  public BlobColDataDist[] getBlobColDataDistsOrderedByName();

  public BooleanColDataDist[] getBooleanColDataDistsOrderedByName();

  public DateBinnedDataDist[] getDateBinnedDataDistsOrderedByValueColumnName();

  public GenericGroupDataDist[] getGenericGroupDataDistsOrderedByDescription();

  public NullableColumnDataDist[] getNullableColumnDataDistsOrderedByName();

  public ArrayDataDist[] getArrayDataDistsOrderedByName();

  public ArrayDataDist getArrayDataDistByName(String columnName);

  public TableDataDist[] getSubTypeDistributions();

  public TypeKeyDataDist[] getTypeKeyDataDistsOrderedByName();

  public boolean isSubType();

  public ForKeyDataDist[] getReferencingForKeyDataDistsOrderedByName();
}
