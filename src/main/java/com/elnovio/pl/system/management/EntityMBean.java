/*
 * Exposes one entity type's cache settings and statistics as a management bean named after the
 * entity's relative name. Size, stale time and statistics go to and from the global cache for that
 * entity type. Eviction time and key generator range size are per-entity configuration parameters,
 * whose names join the relative name to the attribute or parameter name. MaxSize, StaleTime and
 * EvictTimeMinutes are declared writable, and the other attributes are declared read-only.
 */
package com.elnovio.pl.system.management;

import com.elnovio.commons.util.StaticInt;
import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;
import gw.api.tools.CacheStatistics;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

public class EntityMBean extends AbstractMBean {

  public static final String CACHE_SIZE = "MaxSize";
  public static final String CACHE_STALE_TIME = "StaleTime";
  public static final String CACHE_TYPE = "Type";
  public static final String CACHE_HIT_PERCENTAGE = "HitPercentage";
  public static final String CACHE_REQUESTS = "TotalRequests";
  public static final String CACHE_CURRENT_USAGE = "CurrentUsage";
  public static final String EVICT_TIME_MINUTES = "EvictTimeMinutes";

  private IEntityType _entityType;
  private String _beanName;
  private GlobalCache _globalCache;

  public EntityMBean(IEntityType entityType, GlobalCache globalCache) {
    _entityType = entityType;
    // The relative name is captured once and used both in the bean name and as the value of the
    // Type attribute.
    _beanName = _entityType.getRelativeName();
    _globalCache = globalCache;
    init();
  }

  public String getBeanName() {
    // For an entity whose relative name is "Foo", the name is
    // com.elnovio.pl.system.entity:type=Foo.
    return "com.elnovio.pl.system.entity:type=" + _beanName;
  }

  protected GWMBeanInfo constructMBeanInfo() {
    List attributeList = new ArrayList(8);
    attributeList.add(new AttributeInfo(CACHE_SIZE, "Size of the cache", Integer.class, true, true));
    attributeList.add(new AttributeInfo(CACHE_STALE_TIME, "Time in seconds before cached items are considered stale", Integer.class, true, true));
    attributeList.add(new AttributeInfo(CACHE_TYPE, "Entity that's being cached", String.class, true, false));
    attributeList.add(new AttributeInfo(CACHE_HIT_PERCENTAGE, "Hit percentage", Double.class, true, false));
    attributeList.add(new AttributeInfo(CACHE_REQUESTS, "Total number of requests", Long.class, true, false));
    attributeList.add(new AttributeInfo(CACHE_CURRENT_USAGE, "Current number of objects in the cache", Integer.class, true, false));
    attributeList.add(new AttributeInfo(EVICT_TIME_MINUTES, "The time for eviction", Integer.class, true, true));
    // The attribute uses the name of the global KeyGeneratorRangeSize parameter, but getAttribute
    // reads the entity's own parameter of that name.
    attributeList.add(new AttributeInfo(PLConfigParameters.KeyGeneratorRangeSize.getName(), "Key generator range size", Integer.class, true, false));
    return new GWMBeanInfo(EntityMBean.class.getName(), "Elnovio Cache Monitor", attributeList);
  }

  public Object getAttribute(String attributeName) throws AttributeNotFoundException {
    if (attributeName.equals(EVICT_TIME_MINUTES)) {
      // The parameter name is the relative name followed by "EvictTimeMinutes"; for "Foo" that is
      // "FooEvictTimeMinutes".
      return ServerDependencies.getSystemConfiguration().getParameterByName(_entityType.getRelativeName() + attributeName).getValue();
    }
    if (attributeName.equals(PLConfigParameters.KeyGeneratorRangeSize.getName())) {
      // The entity's parameter is the relative name followed by the KeyGeneratorRangeSize
      // parameter name.
      return ServerDependencies.getSystemConfiguration().getParameterByName(_entityType.getRelativeName() + PLConfigParameters.KeyGeneratorRangeSize.getName()).getValue();
    }
    if (attributeName.equals(CACHE_SIZE)) {
      return StaticInt.get(_globalCache.getCacheSize(_entityType));
    }
    if (attributeName.equals(CACHE_STALE_TIME)) {
      return StaticInt.get(_globalCache.getCacheStaleTimeSeconds(_entityType));
    }
    if (attributeName.equals(CACHE_TYPE)) {
      return _beanName;
    }
    if (attributeName.equals(CACHE_HIT_PERCENTAGE)) {
      CacheStatistics stats = _globalCache.getCacheStatistics(_entityType);
      // With no hits and no misses, 0.0 is returned instead of dividing zero by zero. The result
      // is a fraction: 1 hit and 3 misses give 0.25.
      if (stats.getNumHits() == 0 && stats.getNumMisses() == 0) {
        return new Double(0);
      }
      return new Double((double) stats.getNumHits() / (stats.getNumHits() + stats.getNumMisses()));
    }
    if (attributeName.equals(CACHE_CURRENT_USAGE)) {
      CacheStatistics stats = _globalCache.getCacheStatistics(_entityType);
      // The count is narrowed to int before boxing, matching the Integer type declared for
      // CurrentUsage.
      return StaticInt.get((int) stats.getNumInCache());
    }
    if (attributeName.equals(CACHE_REQUESTS)) {
      CacheStatistics stats = _globalCache.getCacheStatistics(_entityType);
      // Total requests is the sum of hits and misses for this entity type.
      return new Long(stats.getNumHits() + stats.getNumMisses());
    }

    throw new AttributeNotFoundException(attributeName);
  }

  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    try {
      if (attribute.getName().equals(EVICT_TIME_MINUTES)) {
        // The setter builds the parameter name from the entity's relative name plus the attribute
        // name.
        ParameterKey param = ServerDependencies.getSystemConfiguration().getParameterByName(_entityType.getRelativeName() + attribute.getName());
        // A missing per-entity parameter is reported as InvalidAttributeValueException, not as
        // AttributeNotFoundException.
        if (param == null) {
          throw new InvalidAttributeValueException("Could not find " + attribute.getName() + " for " + _entityType.getName());
        }
        // The value is cast to Integer and stored as an int parameter value.
        ServerDependencies.getSystemConfiguration().setParameterValue(param, ((Integer) attribute.getValue()).intValue());
      } else if (attribute.getName().equals(CACHE_SIZE)) {
        // The size goes straight to the global cache for this entity type, which is where
        // getAttribute reads it back.
        _globalCache.setCacheSize(_entityType, (Integer) attribute.getValue());
      } else if (attribute.getName().equals(CACHE_STALE_TIME)) {
        // The stale time is in seconds, matching getCacheStaleTimeSeconds on the read side.
        _globalCache.setCacheStaleTime(_entityType, (Integer) attribute.getValue());
      } else {
        throw new AttributeNotFoundException(attribute.getName());
      }
    } catch (IllegalArgumentException e) {
      // An IllegalArgumentException from any of the setters is rethrown as
      // InvalidAttributeValueException, naming both the value and the attribute.
      throw new InvalidAttributeValueException(attribute.getValue() + " isn't a legal value for attribute " + attribute.getName());
    }
  }

}
