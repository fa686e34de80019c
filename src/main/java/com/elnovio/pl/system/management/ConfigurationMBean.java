/*
 * Exposes application parameters as attributes of a management bean, reading and writing them
 * through the ParameterMBeans given to the constructor. constructMBeanInfo publishes one attribute
 * per parameter without an entity name. getAttribute and setAttribute convert values to fit: enum,
 * date, list and set parameters travel as strings. Names matching no parameter fall back to the
 * base class on reads and fail on writes.
 */
package com.elnovio.pl.system.management;

import com.elnovio.pl.system.server.config.manager.ParameterMBeans;

import gw.api.system.EnumParameterKey;
import gw.api.system.ParameterKey;
import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class ConfigurationMBean extends AbstractMBean
{
  @SuppressWarnings("rawtypes")
public ConfigurationMBean(ParameterMBeans params)
  {
    // _params is set before init() because constructMBeanInfo and the attribute methods all read
    // it.
    this._params = params;
    init();
  }

  @Override
public String getBeanName()
  {
    return "com.elnovio.pl.system.configuration:type=configuration";
  }

  @Override
@SuppressWarnings("rawtypes")
public Object getAttribute(String attribName) throws AttributeNotFoundException
  {
    ParameterKey key = this._params.getParameterByName(attribName);
    if (key != null)
    {
      Object value = this._params.getParameterValue(key);
      // Enum values go out through toString, and a null stays null, matching the String type
      // declared for them in constructMBeanInfo.
      if (key instanceof EnumParameterKey) {
        return value != null ? value.toString() : null;
      } else if ((value instanceof Date) || (value instanceof List) || (value instanceof Set)) {
        // Dates, lists and sets become the key's own string form to match their declared String
        // type; other values are returned unchanged.
        value = key.asString(value);
      }
      return value;
    }
    else {
      return super.getAttribute(attribName);
    }
  }

  @Override
@SuppressWarnings("rawtypes")
public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    ParameterKey key = this._params.getParameterByName(attribute.getName());
    if (key == null)
      throw new AttributeNotFoundException(attribute.getName());
    try {
      // The value is taken as a string and parsed by the key, so the string form getAttribute
      // returns can be written back; a parse failure raised as IllegalArgumentException is
      // reported as InvalidAttributeValueException.
      this._params.setParameterValue(key, key.fromString(attribute.getValue().toString()));
    } catch (IllegalArgumentException ignore) {
      throw new InvalidAttributeValueException(attribute.getName());
    }
  }

  @Override
  @SuppressWarnings("rawtypes")
protected GWMBeanInfo constructMBeanInfo() {
    List<AttributeInfo> infoList = new ArrayList<>(5);
    for (ParameterKey def : this._params.getParameterDefinitions())
    {
      // Parameters with an entity name are not exposed at all.
      if (def.getEntityName() != null) {
        continue;
      }
      // list, set, enum and date parameters are exposed as strings
      if (List.class.isAssignableFrom(def.getType()) || Set.class.isAssignableFrom(def.getType())) {
        // Lists and sets always get false as the last flag, while enum, date and other parameters
        // take it from isDynamic.
        infoList.add(new AttributeInfo(def.getName(), def.getName(), String.class, true, false));
      }
      else if (def instanceof EnumParameterKey || Date.class.isAssignableFrom(def.getType())) {
        infoList.add(new AttributeInfo(def.getName(), def.getName(), String.class, true, def.isDynamic()));
      }
      else {
        infoList.add(new AttributeInfo(def.getName(), def.getName(), def.getType(), true, def.isDynamic()));
      }
    }

    infoList.addAll(STD_ATTRIBS.get());
    return new GWMBeanInfo(ConfigurationMBean.class.getName(), "Elnovio Configuration", infoList);
  }

  private ParameterMBeans _params;
}
