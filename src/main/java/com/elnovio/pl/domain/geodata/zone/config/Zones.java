/*
 * Holds one country's zone definitions, received as child Zone nodes and stored by lower-cased
 * code in configuration order, and answers CountryZonesDefinition queries over them. Children
 * arrive through addChild and the parent ZoneConfig through setParent. validate then resolves the
 * country typekey, picks the org zone type and checks that file columns, region match orders and
 * granularities each run 1, 2, 3 without gaps. The ordered zone-type lists and the link map are
 * built lazily from the stored definitions on first request and then reused, so they should be
 * requested only after all children have been added.
 */
package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.util.concurrent.LazyVar;
import gw.xml.parser2.BaseAbstractNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.Country;
import typekey.ZoneType;

public class Zones extends AbstractNode implements ParentNode, CountryZonesDefinition {

  /**
   * Keyed by lower-cased zone code; LinkedHashMap keeps configuration order, which decides which
   * org zone validate keeps when several are marked.
   */
  private Map<String, Zone> zonesByCode = new LinkedHashMap<String, Zone>();
  private ZoneConfig zoneConfig = null;
  private String countryCode = null;
  private String dataFile;
  private Country country;
  /**
   * Set by validate and null until then; it falls back to the country type when no zone is marked
   * as the org zone.
   */
  private ZoneType orgZoneType = null;

  public void addChild(Object obj) {
    if (!(obj instanceof Zone)) {
      throw new IllegalArgumentException("Child of Zones must be of type Zone");
    }
    Zone z = (Zone) obj;
    // Keys are lower-cased, so a duplicate is detected regardless of case and is rejected instead
    // of overwriting the earlier entry.
    if (zonesByCode.get(z.getCode().toLowerCase()) != null) {
      throw new IllegalArgumentException("Duplicate zone code in configuration:  " + z.getCode());
    }
    zonesByCode.put(((Zone) obj).getCode().toLowerCase(), (Zone) obj);
  }

  public void setParent(BaseAbstractNode parent) {
    // Throws ClassCastException if the parent is not a ZoneConfig.
    zoneConfig = (ZoneConfig) parent;
  }

  Collection<Zone> getZoneDefs() {
    return zonesByCode.values();
  }

  Zone getZoneDef(String zoneCode) {
    // The code is looked up as given, so it only matches a stored entry when it is already lower
    // case; the per-type lookups below that pass zt.getCode() share this rule.
    return zonesByCode.get(zoneCode);
  }

  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  int getNumZoneTypes() {
    return zonesByCode.size();
  }

  ZoneConfig getZoneConfig() {
    return zoneConfig;
  }

  public String getDataFile() {
    return dataFile;
  }

  public void setDataFile(String dataFile) {
    this.dataFile = dataFile;
  }

  public Country getCountry() {
    return country;
  }

  public ZoneType getOrgZoneType() {
    return orgZoneType;
  }

  void validate(List<String> errors) {
    // A null result means the code is not in the Country typelist; validation carries on so that
    // all errors are collected in one pass.
    country = Country.getTypeKey(countryCode);
    if (country == null) {
      errors.add("Country code is not defined in Country typelist (" + countryCode + ")");
    }

    List<Integer> fileColumns = new ArrayList<Integer>();
    List<Integer> regionMatchOrders = new ArrayList<Integer>();
    List<Integer> granularity = new ArrayList<Integer>();

    for (String zoneTypeName : zonesByCode.keySet()) {
      Zone def = zonesByCode.get(zoneTypeName);
      def.validate(errors);

      // The first org zone in configuration order is kept, and each later one adds an error naming
      // the type already chosen.
      if (orgZoneType == null) {
        orgZoneType = def.isOrgZone() ? def.getTypeList() : null;
      } else {
        if (def.isOrgZone()) {
          errors.add("Duplicate orgZone for zoneCode=" + def.getCode() + " there is already an orgZone defined on " + orgZoneType);
        }
      }

      // Missing values are skipped, so a zone may leave out any of these orderings; only the
      // values that are present must be consecutive.
      if (def.getFileColumn() != null) {
        fileColumns.add(def.getFileColumn());
      }
      if (def.getGranularity() != null) {
        granularity.add(def.getGranularity());
      }
      if (def.getRegionMatchOrder() != null) {
        regionMatchOrders.add(def.getRegionMatchOrder());
      }
    }
    if (orgZoneType == null) {
      orgZoneType = ZoneType.TC_COUNTRY.get();
    }

    checkConsecutive(fileColumns, errors, "file column");
    checkConsecutive(regionMatchOrders, errors, "region match orders");
    checkConsecutive(granularity, errors, "granularity");
  }

  static boolean checkConsecutive(List<Integer> numbers, List<String> errors, String type) {
    // Sorts the caller's list in place, then walks it expecting 1, 2, 3 and so on, reporting only
    // the first problem in each list. Example: [3, 1, 2] passes; [2, 3] fails with the
    // starts-with-1 error; [1, 3] and the duplicate [1, 1] fail as not consecutive; an empty list
    // passes.
    Collections.sort(numbers);
    Integer curValue = null;
    boolean valid = true;
    for(Integer i : numbers) {
      if (curValue == null) {
        if (i == 1) {
          curValue = i;
        } else {
          errors.add("There is no " + type + " that starts with 1.");
          valid = false;
          break;
        }
      } else {
        if (curValue + 1 == i) {
          curValue++;
        } else {
          errors.add("Need consecutive values for " + type + ".");
          valid = false;
          break;
        }
      }
    }
    return valid;
  }

  /**
   * Returns the property names used by the address expression of the given zone type.
   *
   * @param zoneType the zoneType for which to retrieve the address fields
   * @return the property names, empty if the zone type has no definition
   */
  public Set<String> getAddressFieldsForZoneType(ZoneType zoneType) {
    Zone z = getZoneDef(zoneType.getCode());
    // A type without a definition gets an empty, unmodifiable set rather than null.
    Set<String> propertyNames = Collections.emptySet();
    if (z != null) {
      AddressExpression expr = z.getAddressZoneValue();
      assert (expr != null);
      propertyNames = expr.getPropertyNames();
    }
    return propertyNames;
  }

  public String getDataFileName() {
    return dataFile;
  }

  public Integer getZoneTypeFileColumn(ZoneType zt) {
    // Throws NullPointerException when the type has no definition, unlike
    // getAddressZoneValueExpression.
    return zonesByCode.get(zt.getCode()).getFileColumn();
  }

  public List<ZoneType> getAllZoneTypes() {
    List<ZoneType> ztdList = new ArrayList<ZoneType>();
    for (Zone z : zonesByCode.values()) {
      // Includes every definition's type in configuration order, including zones with no file
      // column or granularity.
      ztdList.add(z.getTypeList());
    }
    return ztdList;
  }

  /**
   * @return true if we can have only one of this zone code to be part
   *         of an address if it has a containing zone already included in the address
   */
  public boolean isZoneTypeUnique(ZoneType zoneType) {
    // Throws NullPointerException when the type has no definition.
    return getZoneDef(zoneType.getCode()).isUnique();
  }

  public List<ZoneType> getOrderedLinkedZoneTypes(ZoneType zt) {
    // Returns null for a type with no definition; a defined type with no links yields an empty
    // list.
    return linkedZonesOrderedByLookupOrder.get().get(zt);
  }

  /**
   * Computed on the first get from the definitions present at that moment, then reused on later
   * calls.
   */
  private final LazyVar<Map<ZoneType, List<ZoneType>>> linkedZonesOrderedByLookupOrder = new LazyVar<Map<ZoneType, List<ZoneType>>>() {
    protected Map<ZoneType, List<ZoneType>> init() {
      return calculateLinkedZonesOrderedByLookupOrder();
    }
  };

  private Map<ZoneType, List<ZoneType>> calculateLinkedZonesOrderedByLookupOrder() {
    Map<ZoneType, List<ZoneType>> linkedZonesOrderedByLookupOrder = new HashMap<ZoneType, List<ZoneType>>();
    for (Zone ztd : zonesByCode.values()) {
      List<ZoneType> linkedZones = new ArrayList<ZoneType>();
      // The list is registered before it is filled, so every definition gets an entry even when it
      // has no links.
      linkedZonesOrderedByLookupOrder.put(ztd.getTypeList(), linkedZones);

      // Sorting a copy leaves the collection returned by getLinks in its original order.
      List<Link> links = new ArrayList<Link>(ztd.getLinks());
      Collections.sort(links, new Comparator<Link>() {
        public int compare(Link o1, Link o2) {
          return o1.getLookupOrder().compareTo(o2.getLookupOrder());
        }
      });

      for (Link l : links) {
        linkedZones.add(ZoneType.getTypeKey(l.getToZone()));
      }
    }
    return linkedZonesOrderedByLookupOrder;
  }

  public List<ZoneType> getZoneTypesOrderedByFileColumn() {
    return zoneTypesOrderedByFileColumn.get();
  }

  private final LazyVar<ArrayList<ZoneType>> zoneTypesOrderedByFileColumn = new LazyVar<ArrayList<ZoneType>>() {
    protected ArrayList<ZoneType> init() {
      return calculateZoneTypesOrderedByFileColumn();
    }
  };

  private ArrayList<ZoneType> calculateZoneTypesOrderedByFileColumn() {
    List<Zone> ztdList = new ArrayList<Zone>();
    for (Zone z : zonesByCode.values()) {
      // Zones without a file column are left out, so the result can be shorter than the number of
      // definitions.
      if (z.getFileColumn() != null) {
        ztdList.add(z);
      }
    }

    Collections.sort(ztdList, new Comparator<Zone>() {
      public int compare(Zone o1, Zone o2) {
        return o1.getFileColumn().compareTo(o2.getFileColumn());
      }
    });

    ArrayList<ZoneType> zoneTypesOrderedByFileColumn = new ArrayList<ZoneType>();
    for (Zone zone : ztdList) {
      zoneTypesOrderedByFileColumn.add(zone.getTypeList());
    }
    return zoneTypesOrderedByFileColumn;
  }

  public List<ZoneType> getZoneTypesOrderedByRegionOrder() {
    return zoneTypesOrderedByRegionOrder.get();
  }

  public List<ZoneType> getZoneTypesOrderedByGranularity() {
    return zoneTypesOrderedByGranularity.get();
  }

  private final LazyVar<ArrayList<ZoneType>> zoneTypesOrderedByRegionOrder = new LazyVar<ArrayList<ZoneType>>() {
    protected ArrayList<ZoneType> init() {
      return calculateZoneTypesOrderedByRegionOrder();
    }
  };
  
  private final LazyVar<ArrayList<ZoneType>> zoneTypesOrderedByGranularity = new LazyVar<ArrayList<ZoneType>>() {
    protected ArrayList<ZoneType> init() {
      return calculateZoneTypesOrderedByGranularity();
    }
  };

  private ArrayList<ZoneType> calculateZoneTypesOrderedByRegionOrder() {
    List<Zone> ztdList = new ArrayList<Zone>(zonesByCode.size());

    for (String zoneTypeName : zonesByCode.keySet()) {
      Zone def = zonesByCode.get(zoneTypeName);
      if (def.getRegionMatchOrder() != null) {
        ztdList.add(def);
      }
    }

    // Ascending region match order, so the zone with order 1 comes first.
    return calculateOrderedZoneTypes(ztdList, new Comparator<Zone>() {
      public int compare(Zone o1, Zone o2) {
        return o1.getRegionMatchOrder().compareTo(o2.getRegionMatchOrder());
      }
    });
  }

  private ArrayList<ZoneType> calculateOrderedZoneTypes(List<Zone> ztdList, Comparator<Zone> comparator) {
    // Sorts the passed list in place; both callers pass a fresh list built only for this call.
    Collections.sort(ztdList, comparator);

    ArrayList<ZoneType> orderedZoneTypes = new ArrayList<ZoneType>();
    for (Zone zone : ztdList) {
      orderedZoneTypes.add(zone.getTypeList());
    }
    return orderedZoneTypes;
  }

  private ArrayList<ZoneType> calculateZoneTypesOrderedByGranularity() {
    List<Zone> ztdList = new ArrayList<Zone>(zonesByCode.size());
    
    for (String zoneTypeName : zonesByCode.keySet()) {
      Zone def = zonesByCode.get(zoneTypeName);
      if (def.getGranularity() != null) {
        ztdList.add(def);
      }
    }  
    
    ArrayList<ZoneType> zoneTypes = calculateOrderedZoneTypes(ztdList, new Comparator<Zone>() {
      public int compare(Zone o1, Zone o2) {
        return o1.getGranularity().compareTo(o2.getGranularity());
      }
    });
    // Country is appended after the sorted types, so it always comes last. Example: types with
    // granularity 2 and 1 yield [granularity-1 type, granularity-2 type, country].
    zoneTypes.add(ZoneType.TC_COUNTRY.get());
    return zoneTypes;
  }

  public ZoneCodeExpression getZoneCodeExpression(ZoneType zt) {
    return  zonesByCode.get(zt.getCode()).getZoneCode();
  }

  /**
   * Returns the address zone value expression for the given zone type.
   *
   * @return the expression, null if the zone type is null or has no zone definition.
   */
  public AddressExpression getAddressZoneValueExpression(ZoneType zt) {
    if (zt == null) return null;
    // Unlike the other per-type lookups, a null type or a type without a definition gives null
    // instead of throwing.
    return zonesByCode.get(zt.getCode()) == null ? null : zonesByCode.get(zt.getCode()).getAddressZoneValue();
  }
}
