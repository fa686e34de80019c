/*
 * Exposes the system configuration parameters held by a ParameterMBeans as attributes of a
 * management bean, alongside the standard attributes of AbstractMBean. constructMBeanInfo runs
 * once from the constructor through init and declares one attribute per non-entity parameter.
 * getAttribute and setAttribute then map each attribute name back to its ParameterKey and read or
 * write the value through the same ParameterMBeans. Values whose type has no direct attribute form
 * travel as strings, converted with the key's asString and fromString.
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

public class ConfigurationMBean extends AbstractMBean
{
  public ConfigurationMBean(ParameterMBeans params)
  {
    // _params must be assigned before init, because init calls constructMBeanInfo, which iterates
    // the parameter definitions.
    _params = params;
    init();
  }



  /**
   * @inheritDoc
   */
  @Override
  public String getBeanName()
  {
    return "com.elnovio.pl.system.configuration:type=configuration";
  }



  /**
   * @inheritDoc
   */
  @SuppressWarnings("unchecked")
  @Override
  public Object getAttribute(String attribName) throws AttributeNotFoundException
  {
    ParameterKey key = _params.getParameterByName(attribName);
    if(key != null) {
      Object value = _params.getParameterValue(key);
      if(key instanceof EnumParameterKey) {
        // enums are exposed as strings
        return value != null ? value.toString() : null;
      }
      // Dates and lists become strings, matching the String type declared for them in
      // constructMBeanInfo; other values are returned as their own type.
      if(value instanceof Date || value instanceof List) {
        value = key.asString(value);
      }
      return value;
    }
    // Names that match no parameter fall through to the standard attributes, or to
    // AttributeNotFoundException.
    return super.getAttribute(attribName);
  }



  /**
   * @inheritDoc
   */
  @SuppressWarnings("unchecked")
  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException
  {
    ParameterKey key = _params.getParameterByName(attribute.getName());
    if (key == null) {
      throw new AttributeNotFoundException(attribute.getName());
    }
    try {
      // The incoming value is always turned into a string and parsed by the key, so a number 5
      // arrives as "5". A parse failure signalled by IllegalArgumentException becomes
      // InvalidAttributeValueException.
      _params.setParameterValue(key, key.fromString(attribute.getValue().toString()));
    }
    catch (IllegalArgumentException ignore) {
      throw new InvalidAttributeValueException(attribute.getName());
    }
  }



  /**
   * @inheritDoc
   */
  @Override
  protected GWMBeanInfo constructMBeanInfo()
  {
    List<AttributeInfo> infoList = new ArrayList<AttributeInfo>(5);
    for (ParameterKey def : _params.getParameterDefinitions()) {
      // Parameters with an entity name are left out of the advertised attributes.
      if (def.getEntityName() != null) {
        // skip over entity parameters
        continue;
      }
      else if (List.class.isAssignableFrom(def.getType())) {
        // list types are exposed as read-only strings
        infoList.add(new AttributeInfo(def.getName(), def.getName(), String.class, true, false));
        continue;
      }
      else if(def instanceof EnumParameterKey || Date.class.isAssignableFrom(def.getType())) {
        // Enums and dates are declared as String and are writable only when the parameter is dynamic.
        // setAttribute parses them back with fromString.
        infoList.add(new AttributeInfo(def.getName(), def.getName(), String.class, true, def.isDynamic()));
      } else {
        infoList.add(new AttributeInfo(def.getName(), def.getName(), def.getType(), true, def.isDynamic()));
      }
    }
    // The standard attributes are appended last; which of them appear depends on system properties
    // read at this moment.
    infoList.addAll(STD_ATTRIBS.get());
    return new GWMBeanInfo(ConfigurationMBean.class.getName(), "Elnovio Configuration", infoList);
  }



  private ParameterMBeans _params;
}
