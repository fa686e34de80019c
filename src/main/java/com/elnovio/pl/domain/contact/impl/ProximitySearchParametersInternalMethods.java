/*
 * Internal entity interface that adds two members to the public proximity-search methods: a search
 * that restricts a query by distance from the stored point, and access to the driving-info
 * indices.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.impl.QueryImpl;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;

@EntityInterface(value = InterfaceVisibility.INTERNAL)
public interface ProximitySearchParametersInternalMethods extends ProximitySearchParametersPublicMethods {

  <T extends KeyableBean> IQueryBeanResult<T> performSearch(QueryImpl<T> query, TableObjectColumn column, String beanPathToSpatialColumn);

  /**
   * The implementation returns the field copied in copyInstanceVariables, which may be null.
   */
  String [] getIndicesForDrivingInfo();

}
