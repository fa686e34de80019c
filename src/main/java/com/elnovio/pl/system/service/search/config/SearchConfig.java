/*
 * Root node of the parsed search configuration, holding CriteriaDef children in document order.
 * validate checks every definition and collects all errors before deciding the outcome. If there
 * are no errors it builds the lookup map; otherwise it logs the errors. findCriteriaDef then
 * searches the map by criteria type and target type.
 */
package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.xml.parser.ParentNode;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchConfig extends ValidatedNode implements ParentNode
{
  private static final Logger LOGGER = LoggerFactory.getLogger("SearchConfiguration");
  private int _version;
  private List _defs;
  /**
   * Maps each criteria entity type to the list of its definitions, in document order; it is filled
   * only after a clean validation.
   */
  private Map _defsByCriteriaType;

  public SearchConfig()
  {
    _defs = new ArrayList();
    _defsByCriteriaType = new HashMap();
  }

  public void addChild(Object obj)
  {
    ensureNotValidated();
    if (obj instanceof CriteriaDef)
    {
      _defs.add(obj);
    }
  }

  public int getVersion()
  {
    return _version;
  }

  public void setVersion(int version)
  {
    ensureNotValidated();
    _version = version;
  }

  public boolean validate()
  {
    List errors = new ArrayList();

    int n = _defs.size();
    for (int i = 0; i < n; i++)
    {
      CriteriaDef def = (CriteriaDef) _defs.get(i);
      def.validate(errors);
    }

    // Marked validated even when errors were found; the map then stays empty and every lookup
    // returns null.
    setValidated();

    boolean isValid = errors.size() == 0;
    if (isValid)
    {
      buildDefMap();
    }
    else
    {
      logErrors(errors);
    }

    return isValid;
  }

  public CriteriaDef findCriteriaDef(IEntityType criteriaType, IEntityType targetType)
  {
    ensureValidated();
    // No definition for the criteria type leaves list null, and the method returns null.
    List list = (List) _defsByCriteriaType.get(criteriaType);
    if (list != null)
    {
      int n = list.size();
      for (int i = 0; i < n; i++)
      {
        CriteriaDef def = (CriteriaDef) list.get(i);
        // Compares types by identity; when several definitions share both types, the first one in
        // document order wins.
        if (def.getTargetType() == targetType)
        {
          return def;
        }
      }
    }
    return null;
  }

  private void buildDefMap()
  {
    final int n = _defs.size();
    for (int i = 0; i < n; i++)
    {
      CriteriaDef def = (CriteriaDef) _defs.get(i);
      List list = (List) _defsByCriteriaType.get(def.getCriteriaType());
      if (list == null)
      {
        list = new ArrayList();
        _defsByCriteriaType.put(def.getCriteriaType(), list);
      }

      list.add(def);
    }
  }

  private void logErrors(List errors)
  {
    LOGGER.error("Errors in search configuration");
    int n = errors.size();
    for (int i = 0; i < n; i++)
    {
      LOGGER.error(errors.get(i).toString());
    }
  }

}
