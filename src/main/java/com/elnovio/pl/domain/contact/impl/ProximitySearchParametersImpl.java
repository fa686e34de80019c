/*
 * Adds behaviour to a ProximitySearchParameters entity and reads every setting from the owning
 * bean. It validates the two search modes: count-based, where the number is a result count, and
 * distance-based, where the number is a radius in a unit of distance. It also records geocodes
 * from latitude and longitude. performSearch first finds the narrowest radius through a
 * widening-radius search and then restricts the query to that distance. A distance search returns
 * the live processor, while a count search returns at most the requested number of rows in a list.
 * The proxy also carries driving-info indices that copyInstanceVariables copies from a source
 * bean.
 */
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
  /**
   * Initialize the bean proxy with a reference to the owning entity.
   *
   * @param owner the owning entity
   */
  public ProximitySearchParametersImpl(ProximitySearchParameters owner) {
    super(owner);
  }

  @Override
  protected ProximitySearchParameters getOwner() {
    return (ProximitySearchParameters) super.getOwner();
  }

  /**
   * Held only on this proxy, not on the entity, so copyInstanceVariables must carry it across when
   * a bean is copied.
   */
  private String[] _indicesForDrivingInfo = null;

  @Override
  public void copyInstanceVariables(Bean sourceBean) {
    super.copyInstanceVariables(sourceBean);
    // Runs after the base copy, and the source's array reference is assigned directly, not cloned.
    _indicesForDrivingInfo = InternalMethods.asProximitySearchParametersInternal((ProximitySearchParameters) sourceBean)
        .getIndicesForDrivingInfo();
  }

  @Override
  public String[] getIndicesForDrivingInfo() {
    return _indicesForDrivingInfo;
  }

  @Override
  public String getLabel() {
    // For example, a count-based search with number 5 gives "5" followed by the Closest display
    // text.
    return getNumber() + " " + getUnitsString();
  }

  @Override
  public String getUnitsString() {
    String result;
    if (!getOwner().isDistanceBasedSearch()) {
      result = DisplayKey.get("Java.AddressBook.Directions.Closest");
    } else {
      result = GeocodeUtils.getUnitsString(getOwner().getUnitOfDistance());
    }
    return result;
  }

  @Override
  public boolean isSearchValid() {
    // There has to be a number if it is a count-based search or distance-based search
    Integer searchNumber = getOwner().getNumber();
    // A null number or one below 1 fails in both modes; for example 0 is rejected, while 1 passes
    // a count-based search.
    if (searchNumber == null) {
      return false;
    } else if (searchNumber.intValue() < 1) {
      return false;
    } else if (!getOwner().isDistanceBasedSearch()) {
      return true; // OK, count-based search with number specified to be >= 1
    }

    // It is a distance-based search -- there must be a unit of distance specified
    UnitOfDistance unit = getOwner().getUnitOfDistance();
    // A distance-based search also needs a unit, otherwise the radius has no meaning.
    return unit != null;
  }

  @Override
  public boolean containsValidGeocodeForSearch() {
    GeocodeStatus status = getGeocodeStatus();
    // Both a success geocode status and a spatial point are required; the status alone is not
    // enough.
    if ((status == null) || !GeocodeUtils.isSuccessStatus(status)) {
      return false;
    }

    return (getOwner().getSpatialPoint() != null);
  }

  @Override
  public void setGeocodeFieldsFromLatLong(BigDecimal latitude, BigDecimal longitude) {
    if ((latitude != null) && (longitude != null)) {
      // SpatialPoint takes longitude first and latitude second, the reverse of this method's
      // parameter order.
      getOwner().setSpatialPoint(new SpatialPoint(longitude, latitude));
      getOwner().setGeocodeStatus(GeocodeStatus.TC_EXACT);
    } else {
      throw new IllegalArgumentException("setGeocodes() called without both Latitude and Longitude being set");
    }
  }

  private double findNarrowestRadius(QueryImpl query, TableObjectColumn beanKeyColumn, String beanLongitudeColumnPath) {
    double radiusOfSearch;
    // In distance mode, the user's number is the maximum radius and the result cap comes from the
    // entity or the config. In count mode, the maximum radius is the unit's default and the user's
    // number is the cap.
    if (getOwner().isDistanceBasedSearch()) {
      int maxRadiusOfSearch = getOwner().getNumber();
      Integer maxResults = getOwner().getRadiusSearchMaxResults();
      // If maxResults wasn't set, then set it to the default here
      if ((maxResults == null) || (maxResults.intValue() <= 0)) {
        maxResults = PLConfigParameters.ProximityRadiusSearchDefaultMaxResultCount.getValue();
      }
      radiusOfSearch = ProximitySearchWithWideningRadius.findNarrowestRadius(
              query, beanKeyColumn, beanLongitudeColumnPath, getOwner().getSpatialPoint(),
              getOwner().getUnitOfDistance(), maxRadiusOfSearch, maxResults.intValue());
    } else {
      double maxRadiusOfSearch = SpatialSearchUtil
              .getDefaultMaxRadiusForProximitySearchInUnit(getOwner().getUnitOfDistance());
      int maxResults = getOwner().getNumber();
      radiusOfSearch = ProximitySearchWithWideningRadius.findNarrowestRadius(
              query, beanKeyColumn, beanLongitudeColumnPath, getOwner().getSpatialPoint(),
              getOwner().getUnitOfDistance(), maxRadiusOfSearch, maxResults);
    }
    return radiusOfSearch;
  }

  @Override
  public <T extends KeyableBean> IQueryBeanResult<T> performSearch(QueryImpl<T> query, TableObjectColumn beanKeyColumn, String beanLongitudeColumnPath) {
    // SQL logging is switched on only when running tests.
    query.setLogSQLForQuery(InitTab.isRunningTests());
    // The radius is computed before withinDistance is added, so the widening search receives the
    // query without that final restriction.
    double radiusOfSearch = findNarrowestRadius(query, beanKeyColumn, beanLongitudeColumnPath);
    query.getPrimaryTableObject().getRestriction().withinDistance(
            beanKeyColumn,
            beanLongitudeColumnPath,
            this.getSpatialPoint(),
            Double.valueOf(radiusOfSearch), getUnitOfDistance());
    if (isDistanceBasedSearch()) {
      // Distance-based search: return the query processor directly
      return query.getProcessor();
    } else { // Count-based search
      // Use a ResultSetChunkingProcessor sized to the requested number of results
      DBQueryProcessor<T> queryProcessor = query.getProcessor();
      Integer number = getNumber();
      // Chunking is sized to the requested count; for example, number 10 gives chunks of 10.
      ResultSetChunkingProcessor processor = new ResultSetChunkingProcessor(number);
      queryProcessor.setChunkingProcessor(processor);
      // Collect at most the requested number of results into a list
      List<T> results = new ArrayList<T>(number);
      // limit stops after number rows even if the radius holds more; for example, with 10
      // requested and 14 inside the radius, only the first 10 the processor yields are kept.
      Iterables.addAll(results, Iterables.limit(queryProcessor, number));
      // The rows are copied into a list processor of the query's return type, so the caller gets a
      // fixed result rather than a live query.
      return new ListQueryProcessor<T>(results, query.getReturnType());
    }
  }

  /**
   * Private shorthands that read straight from the owning entity.
   */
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
