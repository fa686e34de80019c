/*
 * Exposes system configuration parameters as management attributes, found by parameter name
 * through ParameterMBeans. The bean info leaves out parameters bound to an entity. It declares
 * list parameters as read-only strings and date parameters as strings, and makes each remaining
 * parameter writable only when it is dynamic. Reads turn Date and List values into text with the
 * parameter's own asString, and writes parse the incoming value's text with fromString.
 */
package com.elnovio.pl.system.management;

import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;
import com.elnovio.pl.system.server.config.manager.ParameterMBeans;

import gw.api.system.ParameterKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConfigurationMBean extends AbstractMBean {

  private ParameterMBeans _params;

  public ConfigurationMBean(ParameterMBeans params) {
    _params = params;
    init();
  }

  public String getBeanName() {
    return "com.elnovio.pl.system.configuration:type=configuration";
  }

  public Object getAttribute(String attributeName) throws AttributeNotFoundException {
    ParameterKey param = _params.getParameterByName(attributeName);
    if (param == null) {
      throw new AttributeNotFoundException(attributeName);
    } else {
      Object o = _params.getParameterValue(param);
      // Dates and lists are converted here so that the returned value matches the String type
      // declared for them in constructMBeanInfo.
      if (o instanceof Date || o instanceof List) {
        o = param.asString(o);
      }
      return o;
    }
  }

  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    ParameterKey param = _params.getParameterByName(attribute.getName());
    if (param == null) {
      throw new AttributeNotFoundException(attribute.getName());
    } else {
      try {
        // The value goes through toString() before fromString, so any value type reaching this
        // method is parsed as text. An IllegalArgumentException from parsing or storing is
        // reported as InvalidAttributeValueException for the attribute.
        _params.setParameterValue(param, param.fromString(attribute.getValue().toString()));
      } catch (IllegalArgumentException ignore) {
        throw new InvalidAttributeValueException(attribute.getName());
      }
    }
  }

  protected GWMBeanInfo constructMBeanInfo() {
    List<AttributeInfo> infoList = new ArrayList<AttributeInfo>(2);
    for (ParameterKey def : _params.getParameterDefinitions()) {
      // Parameters that carry an entity name are skipped and get no attribute on this bean.
      if ( def.getEntityName() != null ) {
        continue;
      } else if (List.class.isAssignableFrom(def.getType())) {
        // List parameters are exposed as read-only strings
        infoList.add(new AttributeInfo(def.getName(), def.getName(), String.class, true, false));
      } else {
        // An attribute is writable only when its parameter is dynamic. Dates are exposed as strings.
        infoList.add(new AttributeInfo(def.getName(), def.getName(), Date.class.isAssignableFrom(def.getType()) ? String.class : def.getType(), true, def.isDynamic()));
      }
    }
    return new GWMBeanInfo(ConfigurationMBean.class.getName(), "Elnovio Configuration", infoList);
  }

}
