/*
 * Orders proximity-search rows nearest first: non-null rows before null ones, then by great-circle
 * distance in millimeters from the origin, then by key value, so rows at equal distances still
 * sort in a fixed order.
 */
package com.elnovio.pl.domain.geodata.proximitysearch;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.geodata.util.GeodataUtils;

import gw.api.database.QueryRow;

import java.math.BigDecimal;
import java.util.Comparator;

@SuppressWarnings("unchecked")
public class ProximitySearchQueryComparator implements Comparator {
  
  private ContactExtractor _contactExtractor = null;
  private BigDecimal _originLatitude;
  private BigDecimal _originLongitude;
  
  public ProximitySearchQueryComparator(BigDecimal lat, BigDecimal lng, ContactExtractor contactExtractor) {
    assert(contactExtractor != null);
    assert(lat != null);
    assert(lng != null);
    _contactExtractor = contactExtractor;
    _originLatitude = lat;
    _originLongitude = lng;
  }
  
  /**
   * The null check comes first because the casts and column reads below need non-null rows.
   */
  public int compare(Object result1, Object result2) {
    
    int result = compareByPresence(result1, result2);
    if (result != 0)
      return result; // fast exit
    
    QueryRow qr1 = (QueryRow) result1;
    QueryRow qr2 = (QueryRow) result2;
    BigDecimal latitude1 = (BigDecimal) qr1.getColumn(_contactExtractor.getLatitudePath());
    BigDecimal longitude1 = (BigDecimal) qr1.getColumn(_contactExtractor.getLongitudePath());
    BigDecimal latitude2 = (BigDecimal) qr2.getColumn(_contactExtractor.getLatitudePath());
    BigDecimal longitude2 = (BigDecimal) qr2.getColumn(_contactExtractor.getLongitudePath());
    
    result = compareByLengthOfGreatCircleDistance(latitude1, longitude1, latitude2, longitude2);
    if (result != 0)
      return result; // slower exit
    
    // worse case tie-breaker
    Key key1 = (Key) qr1.getColumn(_contactExtractor.getIDPath());
    Key key2 = (Key) qr2.getColumn(_contactExtractor.getIDPath());   
    // For example, two rows both 1,200 mm away with keys 7 and 9 give a negative result, so key 7
    // comes first.
    return key1.getValue() - key2.getValue();
  }

  private int compareByLengthOfGreatCircleDistance(BigDecimal latitude1, BigDecimal longitude1, BigDecimal latitude2, BigDecimal longitude2) {
    long gcDistance1 = GeodataUtils.getGCDistanceInMillimeters(latitude1, _originLatitude, longitude1, _originLongitude);
    long gcDistance2 = GeodataUtils.getGCDistanceInMillimeters(latitude2, _originLatitude, longitude2, _originLongitude);
    // Distances are whole millimeters, so two rows whose distances differ by less than a
    // millimeter tie and fall through to the key comparison.
    return Long.compare(gcDistance1, gcDistance2);
  }

  private int compareByPresence(Object obj1, Object obj2) {
    int result = 0;
    // Equal null-ness returns 0; otherwise the non-null side sorts first, so compare(row, null) is
    // -1.
    if (!(obj1 == null) == !(obj2 == null)) {
      // ordinary case -- no value on either side, or non-null on both sides 
    } else {
      // special case -- non-null on one side and null on the other side 
      result = (obj1 != null) ? -1 : 1;
    }
    return result;
  }
}
