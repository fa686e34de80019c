package com.elnovio.pl.domain.database;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.DateAnalysisDataDist;
import entity.TableDataDist;

import gw.lang.PublishInGosu;

import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * Meta-data about a table being managed, and some data distribution information.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface TableDataDistPublicMethods {

	/**
	 * Tell this table to also include and show distributions for sub-types also in the given p_tableDataDistList.
	 * @param p_tableDataDistList list of table data dist object in which its distributions should be shown under this object.
	 */
	public void addAllSubTypeDistributions(Collection<TableDataDist> p_tableDataDistList);

	// Public tree map from column names to lists of date analysis data dist objects for this table.
	public TreeMap<String, List<DateAnalysisDataDist>> getDateAnalysisDataDistsByColumnName();
	
	/**
	 * Obtain total number of rows from Date Analysis for a given table and column name.
	 * 
	 * @param a_table Name of table to obtain information for.
	 * @param a_column Name of column to obtain information for.
	 * 
	 * @return Either the total number of rows from Date Analysis for a given table and column
	 *   name or null if the table and/or column name could not be found in the date analysis.
	 */
	public Long getNumRowsFromDateAnalysis(String a_table, String a_column);	
}
