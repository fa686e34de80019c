/*
 * Supplies the shared base for management beans: an attribute description built once, a set of
 * standard attributes that subclasses append, and bulk get and set that loop over the
 * single-attribute methods. Subclasses build their attribute list in constructMBeanInfo and must
 * call init once their own fields are ready. getAttribute here answers only the standard names and
 * is the fallback that subclasses delegate to. Operations are not supported unless a subclass
 * overrides executeOperation.
 */
package com.elnovio.pl.system.management;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.system.PLLoggerCategory;
import gw.api.util.DateUtil;
import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBean;
import gw.plugin.management.GWMBeanInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public abstract class AbstractMBean
    implements GWMBean
{
  public static final String  INCLUDE_SERVERID_SYSTEM_PROPERTY_NAME      = "gw.plugin.management.GWMBean.ServerID";
  public static final String  INCLUDE_RETRIEVETS_SYSTEM_PROPERTY_NAME    = "gw.plugin.management.GWMBean.RetrievedTS";

  public static final String  STD_ATTRIB_ALIVE_NAME                      = "$_LifeTimeMS";
  public static final String  STD_ATTRIB_RETRIEVED_NAME                  = "$_RetrievedTS";
  public static final String  STD_ATTRIB_SERVER_NAME                     = "$_ServerID";

  /**
   * The list is evaluated anew on each get, so the system properties are read every time it is
   * built. The lifetime attribute is always present. Server id and retrieval time are added only
   * when their property is set to true, ignoring case, as Boolean.getBoolean requires.
   */
  public static final Supplier<List<AttributeInfo>> STD_ATTRIBS = () -> {
    ImmutableList.Builder<AttributeInfo> list = ImmutableList.builder();
    list.add(new AttributeInfo(STD_ATTRIB_ALIVE_NAME, "The number of milliseconds since the " +
                                                     "creation of this bean or its last reset",
                               Long.class, true, false));
    if (Boolean.getBoolean(INCLUDE_SERVERID_SYSTEM_PROPERTY_NAME)) {
      list.add(new AttributeInfo(STD_ATTRIB_SERVER_NAME, "The server id",
                                 String.class, true, false));
    }
    if (Boolean.getBoolean(INCLUDE_RETRIEVETS_SYSTEM_PROPERTY_NAME)) {
      list.add(new AttributeInfo(STD_ATTRIB_RETRIEVED_NAME, "The System's timestamp of the get",
                                 Date.class, true, false));
    }
    return list.build();
  };

  /**
   * Initializes the bean for use
   */
  protected void init()
  {
    // The description is cached here, and getMBeanInfo returns null until this has run.
    _mBeanInfo = constructMBeanInfo();
  }

  private GWMBeanInfo _mBeanInfo;



  /**
   * @inheritDoc
   */
  @Override
  public GWMBeanInfo getMBeanInfo()
  {
    return _mBeanInfo;
  }



  /**
   * @inheritDoc
   */
  @Override
  public Object getAttribute(String name) throws AttributeNotFoundException
  {
    switch (name) {
      case STD_ATTRIB_RETRIEVED_NAME:
        return DateUtil.currentDate();
      case STD_ATTRIB_ALIVE_NAME:
        // Milliseconds since construction or the last reset; for example, created at 1000 and read
        // at 4500 gives 3500.
        return System.currentTimeMillis() - _since;
      case STD_ATTRIB_SERVER_NAME:
        return PLDependencies.getEnvironment().getServerId();
      default:
        throw new AttributeNotFoundException("Unknown attribute name " + name);
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public List<Attribute> getAttributes(String[] names)
  {
    List<Attribute> list = new ArrayList<Attribute>();

    // A name that fails is logged and left out, so the result can be shorter than names and
    // follows the order of the names that succeeded.
    for (String name : names) {
      try {
        list.add(new Attribute(name, getAttribute(name)));
      }
      catch (Exception e) {
        PLLoggerCategory.SERVER.warn("Exception on get attribute. MBean = '{}', attribute = '{}'.",
                                     _mBeanInfo.getName(), name, e);
      }
    }
    return list;
  }

  public List<Attribute> setAttributes(List<Attribute> attributes)
  {
    List<Attribute> list = new ArrayList<Attribute>();

    for (Attribute attribute : attributes) {
      try {
        setAttribute(attribute);
        // Each value is read back after setting, so the result holds what the bean now reports. A
        // failure on either step drops that attribute from the result.
        list.add(new Attribute(attribute.getName(), getAttribute(attribute.getName())));
      }
      catch (Exception e) {
        PLLoggerCategory.SERVER.warn("Exception on set attribute. MBean = '{}', attribute = '{}'.",
                                     _mBeanInfo.getName(), attribute.getName(), e);
      }
    }
    return list;
  }

  protected abstract GWMBeanInfo constructMBeanInfo();



  /**
   * @inheritDoc
   */
  @Override
  public Object executeOperation(String name, Object[] parameters)
  {
    // No operations by default; subclasses that offer any override this.
    throw new UnsupportedOperationException("Operation: " + name + " not found");
  }



  protected void checkNumberOfParameters(String name, Object[] parameters, int expected)
  {
    // For example, expected 2 with three parameters throws with the message "Unexpected number of
    // parameters 3 in call to operation" followed by the operation name.
    if (parameters.length != expected) {
      FormattingTuple msgTuple = MessageFormatter.format("Unexpected number of parameters {} in call to operation {}",
                                                         parameters.length,
                                                         name);
      throw new IllegalArgumentException(msgTuple.getMessage());
    }
  }



  //region fields
  private long _since = System.currentTimeMillis();
  //endregion


  //region helper method implementations
  protected void reset()
  {
    // Restarts the lifetime reported by the $_LifeTimeMS attribute.
    _since = System.currentTimeMillis();
  }
  //endregion
}
