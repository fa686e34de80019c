/*
 * Backs a management page over the management agent's beans. It lists beans by name fragment,
 * reads readable attributes, builds typed attribute values from form text, and runs operations
 * that take no parameters. Each operation's result is stored per instance under the operation
 * name. getBeanOperationResult shows that stored value afterwards, or an empty string if nothing
 * has been stored yet.
 */
package gw.api.tools;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.plugin.management.Attribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MBeansData {
  /**
   * Keyed by operation name alone, so a later run of any operation with the same name replaces the
   * earlier result.
   */
  private Map<String, Object> _operationResults = new HashMap<String, Object>();

  /**
   * Collects only readable attribute names, then fetches all of their values in one getAttributes
   * call.
   */
  public Attribute[] getBeanAttributes(String beanName) {
    gw.plugin.management.GWMBean beanByName = ServerDependencies.getManagementAgent().getBeanByName(beanName);
    List<String> attributeNames = new ArrayList<String>();
    for (gw.plugin.management.AttributeInfo attributeInfo : beanByName.getMBeanInfo().getAttributes()) {
      if (attributeInfo.isReadable()) {
        attributeNames.add(attributeInfo.getName());
      }
    }
    String[] attributeNameArray = attributeNames.toArray(new String[attributeNames.size()]);
    List attributes = beanByName.getAttributes(attributeNameArray);
    return (gw.plugin.management.Attribute[]) attributes.toArray(new Attribute[attributes.size()]);
  }

  public gw.plugin.management.GWMBean getBeanByName(String beanName) {
    return ServerDependencies.getManagementAgent().getBeanByName(beanName);
  }

  /**
   * Returns false when no attribute has the given name.
   */
  public boolean isBeanAttributeEditable(gw.plugin.management.GWMBean gwmBean, String attributeName) {
    for (gw.plugin.management.AttributeInfo attributeInfo : gwmBean.getMBeanInfo().getAttributes()) {
      if (attributeInfo.getName().equals(attributeName)) {
        return attributeInfo.isWritable();
      }
    }
    return false;
  }

  /**
   * The target type comes from the first attribute whose name matches. With no match the type
   * stays null, and the trimmed string is used as the value unchanged.
   */
  public gw.plugin.management.Attribute newAttributeFromValue(gw.plugin.management.GWMBean gwmBean, String attrName, String value) {
    Class attributeClass = null;
    for (gw.plugin.management.AttributeInfo attributeInfo : gwmBean.getMBeanInfo().getAttributes()) {
      if (attributeInfo.getName().equals(attrName)) {
        attributeClass = attributeInfo.getType();
        break;
      }
    }
    // Whitespace-only input is treated the same as null.
    if (value != null) {
      value = value.trim();
      if (value.length() == 0) {
        value = null;
      }
    }
    Object valueResult = value;
    if (attributeClass == Boolean.class) {
      // A blank value becomes FALSE. Boolean.valueOf is true only for "true" in any case, so "yes"
      // also becomes FALSE.
      valueResult = value == null ? Boolean.FALSE : Boolean.valueOf(value);
    } else if (attributeClass == Integer.class) {
      // Blank becomes null. Non-numeric text throws NumberFormatException here. For example, " 12 "
      // becomes 12.
      valueResult = value == null ? null : Integer.valueOf(value);
    }
    return new gw.plugin.management.Attribute(attrName, valueResult);
  }

  public List<gw.plugin.management.OperationInfo> getMBeanOperations(gw.plugin.management.GWMBean gwmBean) {
    return new ArrayList<gw.plugin.management.OperationInfo>(gwmBean.getMBeanInfo().getOperations());
  }

  public Object executeBeanOperation(gw.plugin.management.GWMBean gwmBean, final String operation) {
    // Picks the first operation with a matching name in the bean's iteration order. Later
    // operations with the same name are never reached.
    final Optional<gw.plugin.management.OperationInfo> optInfo = Iterables.tryFind(gwmBean.getMBeanInfo().getOperations(), new Predicate<gw.plugin.management.OperationInfo>() {
      @Override
      public boolean apply(gw.plugin.management.OperationInfo info) {
        return info.getName().equals(operation);
      }
    });
    if (!optInfo.isPresent()) {
      throw new UserDisplayableException(new DisplayKey("Java.JMX.Operation.NotFound"));
    }

    return executeBeanOperation(gwmBean, optInfo.get());
  }

  public Object executeBeanOperation(gw.plugin.management.GWMBean gwmBean, final gw.plugin.management.OperationInfo opInfo) {
    // Any operation that takes input parameters is rejected before it runs, because it is always
    // invoked with an empty argument array.
    if (opInfo.getInputParameters().size() > 0) {
      throw new UserDisplayableException(new DisplayKey("Java.JMX.Operation.UnsupportedType"));
    }
    Object result;
    String operation = opInfo.getName();
    try {
      result = gwmBean.executeOperation(operation, new Object[0]);
    } catch (Exception e) {
      // Any failure is rethrown as a displayable error built from the operation name, the bean
      // name and the cause's localized message.
      throw new UserDisplayableException(gw.api.locale.DisplayKey.get("Java.JMX.Operation.Error", operation, gwmBean.getBeanName(), e.getLocalizedMessage()), e);
    }
    _operationResults.put(operation, result);
    return result;
  }

  public Object getBeanOperationResult(gw.plugin.management.OperationInfo opInfo) {
    // Operations that return void show a dash instead of a stored result.
    if (opInfo.getReturnType() == Void.class || opInfo.getReturnType() == void.class) {
      return "—";
    } else {
      if (!_operationResults.containsKey(opInfo.getName())) {
        return "";
      } else {
        return _operationResults.get(opInfo.getName());
      }
    }
  }

  /**
   * get all the beans whose name contains input beanCategory, sorted by name
   */
  public gw.plugin.management.GWMBean[] getAllBeans(String beanCategory) {
    List<gw.plugin.management.GWMBean> beans = ServerDependencies.getManagementAgent().getAllBeans();
    ArrayList<gw.plugin.management.GWMBean> resultBeans = new ArrayList<gw.plugin.management.GWMBean>();

    for (gw.plugin.management.GWMBean bean : beans) {
      // Case-sensitive substring match, so an empty category selects every bean.
      if (bean.getBeanName().contains(beanCategory)) {
        resultBeans.add(bean);
      }
    }
    Collections.sort(resultBeans, MBEAN_COMPARATOR);
    return resultBeans.toArray(new gw.plugin.management.GWMBean[resultBeans.size()]);
  }

  private static final Comparator<gw.plugin.management.GWMBean> MBEAN_COMPARATOR = new Comparator<gw.plugin.management.GWMBean>() {
    @Override
    public int compare(gw.plugin.management.GWMBean bean1, gw.plugin.management.GWMBean bean2) {
      // Plain String ordering, so uppercase names sort before lowercase ones.
      return bean1.getBeanName().compareTo(bean2.getBeanName());
    }
  };
}
