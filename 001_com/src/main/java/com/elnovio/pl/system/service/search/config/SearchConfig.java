package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerFactory;

import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* This represents the search configuration. For each type of search criteria,
* it defines how it is matched against a target entity.
*/
public class SearchConfig extends ValidatedNode
  implements ParentNode
{
  /**
   * This method is called by the parser to add children of this type.
   * Only {@link CriteriaDef} children are kept.
   * @param obj a criteria definition to add to the list
   */
  public void addChild(final Object obj)
  {
    // Children other than CriteriaDef are dropped without an error.
    ensureNotValidated();
    if (obj instanceof CriteriaDef) {
      _defs.add(obj);
    }
  }

  /**
   * @return the top-level version of this search configuration
   */
  public int getVersion()
  {
    return _version;
  }

  /**
   * This method is called by the parser to initialize this value
   * @param version the version to set
   */
  public void setVersion(int version)
  {
    ensureNotValidated();
    _version = version;
  }

  /**
   * Validates this object and all children
   * @return true if the configuration is valid
   */
  public boolean validate()
  {
    List errors = new ArrayList();
    int n = _defs.size();
    for (int i = 0; i < n; i++) {
      CriteriaDef def = (CriteriaDef) _defs.get(i);
      def.validate(errors);
    }
    // This is marked validated whatever the outcome. The lookup map is built only when there are
    // no errors, so after a failed validation findCriteriaDef returns null for every type.
    setValidated();
    boolean isValid = (errors.size() == 0);
    if (isValid) {
      buildDefMap();
    }
    else {
      // Each error is logged, and the caller gets only false.
      logErrors(errors);
    }
    return isValid;
  }

  /**
   * Finds a criteria definition.
   * @param criteriaType the type of the criteria to find
   * @param targetType the target entity type to find
   * @return null if no criteria definition is found
   */
  public CriteriaDef findCriteriaDef(IType criteriaType, IType targetType) {
    ensureValidated();
    List list = (List) _defsByCriteriaType.get(criteriaType);
    if (list != null) {
      int n = list.size();
      for (int i = 0; i < n; i++) {
        CriteriaDef def = (CriteriaDef) list.get(i);
        // Target types are compared by reference, not with equals. The first matching definition
        // in configuration order wins.
        if (def.getTargetType() == targetType) {
          return def;
        }
      }
    }
    return null;
  }

  /**
   * Definitions are grouped by criteria type, and each group keeps configuration order.
   */
  private void buildDefMap() {
    int n = _defs.size();
    for (int i = 0; i < n; i++) {
      CriteriaDef def = (CriteriaDef) _defs.get(i);
      List list = (List) _defsByCriteriaType.get(def.getCriteriaType());
      if (list == null) {
        list = new ArrayList();
        _defsByCriteriaType.put(def.getCriteriaType(), list);
      }
      list.add(def);
    }
  }
  
  private void logErrors(List errors) {
    LOGGER.error("Errors in search configuration");
    int n = errors.size();
    for (int i = 0; i < n; i++) {
      LOGGER.error(errors.get(i));
    }
  }
  private static final Logger LOGGER = LoggerFactory.getInstance().getLogger("SearchConfiguration");


  private int _version;
  private List _defs = new ArrayList();
  private Map _defsByCriteriaType = new HashMap();
}
