package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.domain.database.TableDataDistPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.ArrayDataDist;
import entity.AssignableForKeyDataDist;
import entity.BlobColDataDist;
import entity.BooleanColDataDist;
import entity.ClobColDataDist;
import entity.DateAnalysisDataDist;
import entity.DateBinnedDataDist;
import entity.ForKeyDataDist;
import entity.GenericGroupDataDist;
import entity.HourAnalysisDataDist;
import entity.NullableColumnDataDist;
import entity.TableDataDist;
import entity.TypeKeyDataDist;

/**
 * Internal-only entity interface added to TableDataDist. The ordered getters return arrays sorted
 * by the field their names mention. The lookups return a single match, or null when none is found.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface TableDataDistInternalMethods extends TableDataDistPublicMethods {
  
  /**
   * @return ordered array of {@link ForKeyDataDist ForKeyDataDists} currently referenced by this TableDataDist
   */
  public ForKeyDataDist[] getForKeyDataDistsOrderedByName();
  
  /**
   * @return ordered array of {@link AssignableForKeyDataDist AssignableForKeyDataDists} currently referenced by this TableDataDist
   */
  public AssignableForKeyDataDist[] getAssignableForKeyDataDistsOrderedByName();
  
  /**
   * @return ordered array of {@link ClobColDataDist ClobColDataDists} currently referenced by this TableDataDist
   */
  public ClobColDataDist[] getClobColDataDistsOrderedByName();
  
  /**
   * @return ordered array of {@link BlobColDataDist BlobColDataDists} currently referenced by this TableDataDist
   */
  public BlobColDataDist[] getBlobColDataDistsOrderedByName();

  /**
   * @return ordered array of {@link BooleanColDataDist BooleanColDataDists} currently referenced by this TableDataDist
   */
  public BooleanColDataDist[] getBooleanColDataDistsOrderedByName();
  
  /**
   * @return ordered array of {@link DateBinnedDataDist DateBinnedDataDists} currently referenced by this TableDataDist
   */
  public DateBinnedDataDist[] getDateBinnedDataDistsOrderedByValueColumnName();

  
  /**
   * @return ordered array of {@link GenericGroupDataDist GenericGroupDataDists} currently referenced by this TableDataDist
   */
  public GenericGroupDataDist[] getGenericGroupDataDistsOrderedByDescription();

  /**
   * @return ordered array of {@link NullableColumnDataDist NullableColumnDataDists} currently referenced by this TableDataDist
   */
  public NullableColumnDataDist[] getNullableColumnDataDistsOrderedByName();
  
  /**
   * @return ordered array of {@link ArrayDataDist ArrayDataDists} currently referenced by this TableDataDist
   */
  public ArrayDataDist[] getArrayDataDistsOrderedByName();
  
  /**
   * @return the {@link ArrayDataDist ArrayDataDist} for the input array name
   */
  public ArrayDataDist getArrayDataDistByName(String arrayName);
  
  /**
   * @return the TableDataDists for the subtypes of this type
   */
  public TableDataDist[] getSubTypeDistributions();
  
  /**
   * @return ordered array of {@link TypeKeyDataDist TypeKeyDataDists} currently referenced by this TableDataDist
   */
  public TypeKeyDataDist[] getTypeKeyDataDistsOrderedByName();
  
  /**
   * This indicates if this table data dist is a data distribution on a sub table
   * 
   * @return true if this table is a sub type
   */
  public boolean isSubType();

  /**
   * Returns the ordered array of {@link ForKeyDataDist ForKeyDataDists} that reference this TableDataDist
   */
  public ForKeyDataDist[] getReferencingForKeyDataDistsOrderedByName();
  
  /**
   * Returns the date analysis distributions in ascending year order, with ties broken by month.
   */
  public DateAnalysisDataDist[] getDateAnalysisDataDistsOrderedByYearAndMonth();

  /**
   * Returns the hour analysis distributions in ascending year order, with ties broken by month.
   */
  public HourAnalysisDataDist[] getHourAnalysisDataDistsOrderedByYearAndMonth();
}
