/*
 * Base for smoke-test page elements: it holds the harness helper and the element's id, and builds
 * child elements lazily by reflection. Each getOrCreate method first looks in a per-element
 * property map by name. On a miss, it derives a child id from this element's id, calls the child
 * class's public constructor taking (ISmokeTest, PCFElementId) or (ISmokeTest), and stores the
 * result so later calls return the same instance. Constructors are cached per class in static
 * concurrent maps shared by all elements, one map per argument count.
 */
package gw.smoketest.platform.web;

import com.elnovio.commons.smoketest.ISmokeTestHelperInternal;

import gw.lang.PublishInGosu;
import gw.testharness.ISmokeTest;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.math.NumberUtils;

/**
 * This will be the base class of all elements (button, menu, field, etc...)
 */
@PublishInGosu
public class PCFElement {

  private ISmokeTest _helper;
  private PCFElementId _id;
  /**
   * Children already created, keyed by property name; the entries collection is stored under
   * "_Entries".
   */
  private Map<String, Object> _propertyMap = new HashMap<String, Object>();

  /**
   * Keyed by element class, so each class's constructor is looked up once per argument count and
   * then reused by every element.
   */
  private static Map<Class<?>, Constructor<?>> _oneArgConstructors = new ConcurrentHashMap<Class<?>, Constructor<?>>();
  private static Map<Class<?>, Constructor<?>> _twoArgConstructors = new ConcurrentHashMap<Class<?>, Constructor<?>>();
  private static Map<Class<?>, Constructor<?>> _threeArgConstructors = new ConcurrentHashMap<Class<?>, Constructor<?>>();

  protected PCFElement(ISmokeTest helper, PCFElementId id) {
    // Only the helper is checked; the id is stored as given.
    if (helper == null)
      throw new IllegalStateException("helper is null");
    _helper = helper;
    _id = id;
  }

  protected ISmokeTestHelperInternal getHelper_internal() {
    // The cast assumes the ISmokeTest passed to the constructor also implements
    // ISmokeTestHelperInternal, otherwise it throws ClassCastException.
    return (ISmokeTestHelperInternal) _helper;
  }

  public <T extends PCFElement> T getOrCreateProperty(String propName, String id, PCFElementId.PCFElementScope idScope, Class<T> elementClass) {
    // Class.cast throws ClassCastException if this property name already holds an element of
    // another type.
    T tmpValue = elementClass.cast(getPropertyMap().get(propName));
    if (tmpValue == null) {
      // The child id extends this element's id by the given part. The scope override applies only
      // to the new id.
      PCFElementId newId = getNewId().newElementId(id);
      if (idScope != null) {
        newId.setScope(idScope);
      }

      try {
        tmpValue = newInstance(elementClass, _twoArgConstructors, new Class[]{ISmokeTest.class, PCFElementId.class},
          getHelper_internal(), newId);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      getPropertyMap().put(propName, tmpValue);
    }
    return tmpValue;
  }

  public <T extends PCFElement> T getOrCreateWizardStepProperty(String propName, String id, PCFElementId.PCFElementScope idScope, Class<T> elementClass) {
    T tmpValue = elementClass.cast(getPropertyMap().get(propName));
    if (tmpValue == null) {
      //Skip ancestors whose ID part is numeric
      PCFElementId newId = getNewId();
      // Starts from the parent and climbs past every ancestor whose id part is all digits. For
      // example, if the parent's part is "3" and the grandparent's is "Steps", the child is
      // created under "Steps".
      newId = newId.getParent(); // Parent ID of Wizard Step Button
      while (newId != null && NumberUtils.isDigits(newId.getIdPart())) {
        newId = newId.getParent();
      }
      newId = newId.newElementId(id);
      if (idScope != null) {
        newId.setScope(idScope);
      }

      try {
        tmpValue = newInstance(elementClass, _twoArgConstructors, new Class[]{ISmokeTest.class, PCFElementId.class},
          getHelper_internal(), newId);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      getPropertyMap().put(propName, tmpValue);
    }
    return tmpValue;
  }

  public <T extends PCFElement> T getOrCreateMenuLinksProperty(String propName, String id, PCFElementId.PCFElementScope idScope, Class<T> elementClass, String convertedMenuLinksIdForExt) {
    T tmpValue = elementClass.cast(getPropertyMap().get(propName));
    if (tmpValue == null) {
      PCFElementId newId = getNewId().newElementId(id);
      if (idScope != null) {
        newId.setScope(idScope);
      }
      // The extra converted id is set only when supplied, leaving the default otherwise.
      if (convertedMenuLinksIdForExt != null) {
        newId.setConvertedMenuLinksIdForExt(convertedMenuLinksIdForExt);
      }

      try {
        tmpValue = newInstance(elementClass, _twoArgConstructors, new Class[]{ISmokeTest.class, PCFElementId.class},
          getHelper_internal(), newId);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      getPropertyMap().put(propName, tmpValue);
    }
    return tmpValue;
  }

  /**
   * In this variant, the child gets no id derived from this element and is built with the
   * one-argument constructor.
   */
  public <T extends PCFElement> T getOrCreateProperty(String propName, Class<T> elementClass) {
    T tmpValue = elementClass.cast(getPropertyMap().get(propName));
    if (tmpValue == null) {
      try {
        tmpValue = newInstance(elementClass, _oneArgConstructors, new Class[]{ISmokeTest.class},
          getHelper_internal());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      getPropertyMap().put(propName, tmpValue);
    }
    return tmpValue;
  }

  /**
   * Clicks this element and returns the helper's result only if it is an instance of expectedType,
   * otherwise null. For types whose simple name ends in "Worksheet", the click result is replaced
   * by the helper's current worksheet.
   */
  public <T extends PCFElement> T clickThis(Class<T> expectedType) {
    Object tmp = getHelper_internal().click(getNewId());
    if (expectedType.getSimpleName().endsWith("Worksheet")) {
      tmp = getHelper_internal().getCurrentWorksheet();
    }
    if (tmp != null && expectedType.isInstance(tmp)) {
      return expectedType.cast(tmp);
    } else {
      return null;
    }
  }

  public <T, E extends Collection<T>> E getOrCreateEntries(final PCFElementId.PCFElementScope idScope, final Class<T> entryType, final Class<E> entriesType) {
    // One entries collection per element. A later call with a different entriesType fails the
    // final cast.
    Object tmpValue = getPropertyMap().get("_Entries");
    if (tmpValue == null) {
      // The collection receives this creator through its three-argument constructor. Each call
      // sets the given scope on the supplied id, then builds an entry through the shared
      // two-argument constructor cache.
      NewEntryCreator entryCreator = new NewEntryCreator() {
        @Override
        public Object create(Object sHelper, PCFElementId sParentId) {

          if (idScope != null) {
            sParentId.setScope(idScope);
          }

          return newInstance(entryType, _twoArgConstructors, new Class[]{ISmokeTest.class, PCFElementId.class},
            sHelper, sParentId);
        }
      };

      tmpValue = newInstance(entriesType, _threeArgConstructors,
        new Class[]{ISmokeTest.class, PCFElementId.class, NewEntryCreator.class}, getHelper_internal(), getNewId(),
        entryCreator);
      getPropertyMap().put("_Entries", tmpValue);
    }

    return entriesType.cast(tmpValue);
  }

  public ISmokeTest getSmokeTest () {
    return _helper;
  }

  public String getId() {
    // Returns the id in its old-style string form; getNewId returns the structured id.
    return _id.getOldStyleId();
  }

  public PCFElementId getNewId() {
    return _id;
  }

  protected Map<String, Object> getPropertyMap() {
    return _propertyMap;
  }

  /**
   * Finds the public constructor matching paramTypes and caches it per class before invoking it.
   * Concurrent first calls for one class may each look it up, and the later put replaces an
   * equivalent entry. Reflective failures are rethrown as RuntimeException.
   */
  private <T> T newInstance(Class<T> cls, Map<Class<?>, Constructor<?>> cache, Class<?>[] paramTypes, Object... arguments) {
    try {
      Constructor<?> cons = cache.get(cls);
      if (cons == null) {
        cons = cls.getConstructor(paramTypes);
        cache.put(cls, cons);
      }
      return cls.cast(cons.newInstance(arguments));
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

}
