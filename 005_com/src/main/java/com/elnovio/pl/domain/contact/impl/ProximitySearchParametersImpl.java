package com.elnovio.pl.domain.contact.impl;

import com.google.common.collect.Iterables;
import com.elnovio.pl.domain.geodata.proximitysearch.ProximitySearchWithWideningRadius;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.database.spatial.SpatialSearchUtil;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;

import entity.KeyableBean;
import entity.ProximitySearchParameters;

import gw.api.database.IQueryBeanResult;
import gw.api.database.spatial.SpatialPoint;
import gw.api.geocode.GeocodeUtils;
import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.pl.persistence.core.Bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import typekey.GeocodeStatus;
import typekey.UnitOfDistance;

public class ProximitySearchParametersImpl extends AbstractVersionableBeanProxy implements ProximitySearchParametersInternalMethods {

  public ProximitySearchParametersImpl(ProximitySearchParameters owner) {
    super(owner);
  }

  @Override
  protected ProximitySearchParameters getOwner() {
    return (ProximitySearchParameters) super.getOwner();
  }

  private String[] _indicesForDrivingInfo = null;

  @Override
  public void copyInstanceVariables(Bean bean) {
    super.copyInstanceVariables(bean);
    // The indices array is assigned as is, not cloned, so both beans share it.
    _indicesForDrivingInfo = InternalMethods.asProximitySearchParametersInternal((ProximitySearchParameters) bean).getIndicesForDrivingInfo();
  }

  public String[] getIndicesForDrivingInfo() {
    return _indicesForDrivingInfo;
  }

  /**
   * For example, number 5 gives "5 " followed by the unit text. A closest search shows the
   * "closest" text instead of a unit.
   */
  public String getLabel() {
    return String.valueOf(getNumber()) + " " + getUnitsString();
  }

  public String getUnitsString() {
    if (!getOwner().isDistanceBasedSearch()) {
      return DisplayKey.get("Java.AddressBook.Directions.Closest");
    } else {
      return GeocodeUtils.getUnitsString(getOwner().getUnitOfDistance());
    }
  }

  /**
   * A search is valid only with a number of at least 1. A distance search also needs a unit of
   * distance.
   */
  public boolean isSearchValid() {
    
    Integer io = getOwner().getNumber();

    if (io == null) {
      return false;
    }
    if (io < 1) {
      return false;
    }
    if (!getOwner().isDistanceBasedSearch()) {
      return true; // search based on closest n results so don't need to check unit of distance
    } else {

      //search based on a distance, so check unit of distance has been set
      UnitOfDistance uod = getOwner().getUnitOfDistance();

      if (uod == null) {
        return false;
      }
    }

    return true;
  }

  public boolean containsValidGeocodeForSearch() {

    GeocodeStatus status = getGeocodeStatus();
    // A geocode is usable only when the status counts as a success and a spatial point is present.
    if (status != null && GeocodeUtils.isSuccessStatus(status)) {
      return getOwner().getSpatialPoint() != null;
    } else {
      return false;
    }

  }

  public void setGeocodeFieldsFromLatLong(BigDecimal latitude, BigDecimal longitude) {
    if (latitude == null || longitude == null) {
      throw new IllegalArgumentException("setGeocodes() called without both Latitude and Longitude being set");
    }
    // SpatialPoint takes longitude first, then latitude. The status is set to exact because the
    // coordinates were given directly.
    getOwner().setSpatialPoint(new SpatialPoint(longitude, latitude));
    getOwner().setGeocodeStatus(GeocodeStatus.TC_EXACT.get());
  }



  /**
   * For a distance search, number is the largest radius and the result cap is maxResults, or the
   * config default when that is null or not positive. For a closest search, number is the result
   * count and the radius is capped at the default maximum for the unit. Number must not be null
   * here, because unboxing it would throw.
   */
  private double findNarrowestRadius(QueryImpl query, TableObjectColumn column, String beanPathToSpatialColumn){

    double radiusOfSearch;

    if (getOwner().isDistanceBasedSearch()) {
      //do a search jumping out at max radius defined by user

      int maxRadiusOfSearch = getOwner().getNumber();

      Integer maxResults = getOwner().getRadiusSearchMaxResults();
      if (maxResults == null || (maxResults.intValue() <= 0)) {
        // no input for max results, so use PLConfigParam default
        maxResults = PLConfigParameters.ProximityRadiusSearchDefaultMaxResultCount.getValue();
      }

      radiusOfSearch = ProximitySearchWithWideningRadius.findNarrowestRadius(query, column, beanPathToSpatialColumn, getOwner().getSpatialPoint(), getOwner().getUnitOfDistance(),
          maxRadiusOfSearch, maxResults);



    } else { //closest search, so define a max radius that won't limit any distance to database


     // default maximum radius for proximity search expressed in current unit of distance
      double defaultMaxRadius = SpatialSearchUtil.getDefaultMaxRadiusForProximitySearchInUnit(getOwner().getUnitOfDistance());


      // the number of closest results requested is the result count to look for
      int count = getOwner().getNumber();

      radiusOfSearch = ProximitySearchWithWideningRadius.findNarrowestRadius(query, column, beanPathToSpatialColumn, getOwner().getSpatialPoint(), getOwner().getUnitOfDistance(),
          defaultMaxRadius, count);


    }

    return radiusOfSearch;
  }

  /**
   * Applies a radius-based restriction to the provided QueryImpl, and returns a QueryProcessor that will only return results within the geographic bounds in Query.
   */

  public <T extends KeyableBean> IQueryBeanResult<T> performSearch(QueryImpl < T > query, TableObjectColumn column, String beanPathToSpatialColumn) {
    // SQL is logged only when tests are running.
    query.setLogSQLForQuery(InitTab.isRunningTests());

    double radiusOfSearch = findNarrowestRadius(query, column, beanPathToSpatialColumn);

    // do the search using narrowest radius
    query.getPrimaryTableObject().getRestriction()
        .withinDistance(column, beanPathToSpatialColumn, getSpatialPoint(), radiusOfSearch, getUnitOfDistance());

    // A distance search returns the lazy processor. A closest search reads at most N rows into a
    // list up front.
    if (isDistanceBasedSearch()) {
      return query.getProcessor();
    } else {
      //closest based search so limit result set to N results, where N is user defined
      DBQueryProcessor < T > queryProcessor = query.getProcessor();
      final Integer limit = getNumber();
      queryProcessor.setChunkingProcessor(new ResultSetChunkingProcessor(limit));
      // A null limit fails on unboxing here. A valid search guarantees at least 1.
      final List<T> results = new ArrayList<T>(limit);
      // Iterables.limit stops after N elements, even if the radius query matches more.
      Iterables.addAll(results, Iterables.limit(queryProcessor, limit));
      return new ListQueryProcessor<T>(results, query.getReturnType());
    }

  }

  private GeocodeStatus getGeocodeStatus() {
    return getOwner().getGeocodeStatus();
  }

  private UnitOfDistance getUnitOfDistance() {
    return getOwner().getUnitOfDistance();
  }

  private SpatialPoint getSpatialPoint() {
    return getOwner().getSpatialPoint();
  }

  private Boolean isDistanceBasedSearch() {
    return getOwner().isDistanceBasedSearch();
  }

  private Integer getNumber() {
    return getOwner().getNumber();
  }

}
