/*
 * Maps latitude/longitude pairs to Hierarchical Triangular Mesh trixel ids and uses those ids to
 * narrow database queries to addresses near a point. setHTMIDonAddress stores an address's id.
 * approximateFilterByRadius turns a circle around a center into merged id ranges and registers a
 * query filter that adds them as OR'd inclusive bounds on the address table's HTMID column.
 * Lookups and range searches share one index built at the same depth, so stored ids and searched
 * ids line up.
 */
package com.elnovio.pl.domain.geodata.util;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.geodata.proximitysearch.ContactExtractor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import edu.jhu.htm.core.Domain;
import edu.jhu.htm.core.HTMException;
import edu.jhu.htm.core.HTMindexImp;
import edu.jhu.htm.core.HTMrange;
import edu.jhu.htm.geometry.Circle;

import gw.api.database.IQueryBeanResult;
import gw.api.database.optimizer.oracle.DisableHashJoin;
import gw.api.database.optimizer.oracle.DisableIndexFastFullScan;
import gw.api.system.PLConfigParameters;
import gw.entity.IEntityPropertyInfo;

import java.math.BigDecimal;

import org.apache.commons.lang.NotImplementedException;

public class HTMIndexUtils {

  /**
   * Depth used for both id lookup and range search; ids stored on addresses only match query
   * ranges built at this same level.
   */
  private static final int HTM_LEVELS = 12;
  private static final int HTM_LEVELS_IN_MEMORY = 5;
  /**
   * Target range count for merging, so the generated SQL stays short; merged gaps widen the match,
   * which is why the filter is approximate.
   */
  private static final int MAX_NUM_HTM_RANGES = 4;

  /**
   * Shared by lookups and range searches, built once per instance.
   */
  private HTMindexImp _htm;

  public HTMIndexUtils() {
    _htm = new HTMindexImp(HTM_LEVELS, HTM_LEVELS_IN_MEMORY);
  }

  /**
   * The range is computed once here and captured by the filter; restrictions are only added when
   * the query itself is built.
   */
  public void approximateFilterByRadius(long radiusInMillimeters, final BigDecimal latitudeOfCenterPoint, final BigDecimal longitudeOfCenterPoint, IQueryBeanResult bundle, final ContactExtractor contactExtractor) {
    final HTMrange range = getHtmRange(latitudeOfCenterPoint, longitudeOfCenterPoint, radiusInMillimeters);

    bundle.addFilter(new QueryBasedQueryFilter() {
      @Override
      public boolean applyFilter(Object entityObj) {
        throw new NotImplementedException();
      }

      @Override
      public Query filterQuery(Query query) {
        // Resolves the address table reached from the query's primary table, so the HTMID bounds
        // land on address rows.
        TableObject addressTable = contactExtractor.getAddressTableFromInputTable(query.getPrimaryTableObject());
        addHTMRestrictions(addressTable, range);
        addOptimizersIfConfigIsSet(query);
        return query;
      }
    });
  }

  private void addOptimizersIfConfigIsSet(Query query) {
    if (PLConfigParameters.DisableIndexFastFullScanForProximitySearch.getValue()) {
      query.addOptimizer(DisableIndexFastFullScan.INSTANCE);
    }
    if (PLConfigParameters.DisableHashJoinForProximitySearch.getValue()) {
      query.addOptimizer(DisableHashJoin.INSTANCE);
    }
  }

  private void addHTMRestrictions(TableObject addressObject, HTMrange range) {
    IEntityPropertyInfo htmIdProp = (IEntityPropertyInfo) addressObject.getPrimaryObjectType().getTypeInfo().getProperty(AddressBase.HTMID_PROP.get().getName());
    Restriction baseRestriction = addressObject.getRestriction();

    // The captured range is walked again on every filterQuery call, so its cursor must be rewound
    // first.
    range.reset();
    // The range iterator signals its end with a {0, 0} element
    for (long[] ival = range.getNext(); !(ival[0] == 0 && ival[1] == 0); ival = range.getNext()) {
      // Each interval gets its own OR branch, so an address matches if its id lies in any
      // interval.
      Restriction orRestriction = baseRestriction.createOrRestriction();
      addRangeRestriction(ival[0], ival[1], htmIdProp, orRestriction);
    }
  }

  private void addRangeRestriction(long restrictedHtmIdStart, long restrictedHtmIdEnd, IEntityPropertyInfo htmIdProp, Restriction orRestriction) {
    PLLoggerCategory.GEODATA.debug("Adding Range element= "+restrictedHtmIdStart+" - "+restrictedHtmIdEnd);
    // Both bounds are inclusive: an interval {a, b} becomes HTMID >= a AND HTMID <= b.
    orRestriction.compare(htmIdProp, Relop.GE_RELOP, new BigDecimal(restrictedHtmIdStart), true);
    orRestriction.compare(htmIdProp, Relop.LE_RELOP, new BigDecimal(restrictedHtmIdEnd), true);
  }

  public void setHTMIDonAddress(AddressBase address) {
    BigDecimal latitude = address.getLatitude();
    BigDecimal longitude = address.getLongitude();

    // An address missing either coordinate keeps whatever HTMID it already had.
    if (latitude != null && longitude != null) {
      long htmId = htmLookup(latitude, longitude);
      address.setHTMID(new BigDecimal(htmId));
    }
  }

  public long htmLookup(BigDecimal latitude, BigDecimal longitude) {
    long htmID = 0;

    try {
      // The index takes longitude before latitude.
      htmID = _htm.lookupId(longitude.doubleValue(), latitude.doubleValue());
      PLLoggerCategory.GEODATA.debug("Result of lookup: latitude = " + latitude + "; longitude =  " + longitude + "; HTMID = " + htmID);
    } catch (HTMException e) {
      // Wrapped so callers need not handle the checked HTMException.
      throw new RuntimeException(e);
    }

    return htmID;
  }

  private HTMrange getHtmRange(BigDecimal latitude, BigDecimal longitude, long distanceInMillimeters) {
    assert latitude != null;
    assert longitude != null;
    Domain domain = new Domain();
    domain.setOlevel(HTM_LEVELS);
    // Converts the radius to arc minutes for the circle; a radius equal to one
    // ARC_MINUTE_IN_MILLIMETERS gives 1.0.
    double distanceInArcMin = (double) distanceInMillimeters / GeodataConstants.ARC_MINUTE_IN_MILLIMETERS;
    Circle circle = new Circle(longitude.doubleValue(),
        latitude.doubleValue(),
        distanceInArcMin);
    domain.add(circle.getConvex());
    HTMrange range = new HTMrange();
    domain.intersect(_htm, range, false);
    // bestgap picks a gap size aimed at MAX_NUM_HTM_RANGES ranges, and defrag then merges
    // neighbouring ranges across gaps of that size.
    long gapSize = range.bestgap(MAX_NUM_HTM_RANGES);
    range.defrag(gapSize);
    return range;
  }
}
