/*
 * Wraps one attribute of a management bean for viewing and editing. It finds the attribute's
 * metadata by name, reads live values through the bean, and buffers an edited value locally until
 * commitChangedValue writes it back. A null local value means there is no pending change, and
 * isChanged, getSimpleValue and commitChangedValue all rely on that; revertChangedValue discards
 * the pending edit. Array-typed attributes are summarized as a type with a length and are exposed
 * as index/value pairs.
 */
package gw.api.web;

import gw.api.tools.MBeansData;
import gw.config.CommonServices;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreArrayEnhancement;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.Function1;
import gw.lang.function.Procedure2;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBean;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

/**
 * This class represents a single attribute on an MBean. It contains the GW field
 * information (_attributeInfo), the MBean reference (_mBean) and local value (_localValue)
 */
public class MBeanAttribute implements IGosuClassObject {

  String _attrName;
  AttributeInfo _attributeInfo;
  GWMBean _mBean;
  MBeansData _mBeansData;
  Object _localValue;

  static {
    Bootstrap.init();
  }

  public MBeanAttribute(MBeansData mBeansData, GWMBean mbean, Attribute attribute) {
    // The attribute is wrapped in a one-element array so that the AttributeNameMatcher callback
    // can share it.
    Attribute[] attr = new Attribute[]{attribute};
    _attrName = attr[0] == null ? (String) null : attr[0].getName();
    _mBeansData = mBeansData;
    _mBean = mbean;
    GWMBean mbn = _mBean;
    GWMBeanInfo mBeanInfo = mbn == null ? (GWMBeanInfo) null : mbn.getMBeanInfo();
    List attrInfos = mBeanInfo == null ? (List) null : mBeanInfo.getAttributes();
    // Holds the first metadata entry whose name equals the attribute's name, where two null names
    // also match. When nothing matches it is null, which makes isEditable and isIsArrayValue
    // return false.
    _attributeInfo = (AttributeInfo)CoreIterableEnhancement.firstWhere(attrInfos, new AttributeNameMatcher(attr));
  }

  public String getName() {
    return _attrName;
  }

  public Object getSimpleValue() throws AttributeNotFoundException {
    if (isIsArrayValue()) {
      StringBuilder builder = new StringBuilder();
      AttributeInfo attrInfo = _attributeInfo;
      Class type = attrInfo == null ? (Class) null : attrInfo.getType();
      Class compType = type == null ? (Class) null : type.getComponentType();
      // Reads the bean again through getArrayValue; for example, a String[] attribute with three
      // elements yields java.lang.String[3].
      return builder.append(compType == null ? (String) null : compType.getName()).append("[").append(getArrayValue().size()).append("]").toString();
    } else {
      // A pending local value takes precedence over the bean's live value.
      return _localValue != null ? _localValue : _mBean.getAttribute(_attrName);
    }
  }

  public void setSimpleValue(Object value) {
    if (!isEditable()) {
      // Callers must check isEditable first, because metadata that is missing or not writable
      // rejects the set.
      throw new IllegalArgumentException();
    } else {
      _localValue = value;
    }
  }

  public boolean isChanged() {
    // Because null marks "no change", setting null through setSimpleValue cannot be distinguished
    // from an unchanged attribute and is never committed.
    return _localValue != null;
  }

  public boolean isIsArrayValue() {
    AttributeInfo attrInfo = _attributeInfo;
    Class attrType = attrInfo == null ? (Class) null : attrInfo.getType();
    return attrType == null ? false : attrType.isArray();
  }

  public List<Pair<Integer, Object>> getArrayValue() throws AttributeNotFoundException {
    ArrayList result = new ArrayList();
    Object arrayVal = _mBean.getAttribute(_attrName);
    boolean hasArrayValue = isIsArrayValue() && arrayVal != null;
    if (hasArrayValue) {
      // The raw value is coerced to Object[], and each element is then appended in order as an
      // (index, element) pair.
      Object[] arrayObjs = (Object[])TypeAsTransformer.coerceValue(arrayVal, TypeSystem.get(Object[].class), RuntimeCoercer.instance());
      CoreArrayEnhancement.eachWithIndex(arrayObjs, new IndexedValueCollector(new ArrayList[]{result}));
    }

    return result;
  }

  public boolean isEditable() {
    AttributeInfo attrInfo = _attributeInfo;
    return attrInfo == null ? false : attrInfo.isWritable();
  }

  public void commitChangedValue() throws AttributeNotFoundException, InvalidAttributeValueException {
    if (_localValue != null) {
      MBeansData mbeans = _mBeansData;
      GWMBean mbean = _mBean;
      String attrName = _attrName;
      Object localValue = _localValue;
      String stringValue;
      // newAttributeFromValue takes a string, so non-string values are first converted to text by
      // the coercion manager.
      if (!(localValue instanceof String) && localValue != null) {
        stringValue = CommonServices.getCoercionManager().makeStringFrom(localValue);
      } else {
        stringValue = (String) localValue;
      }

      Attribute newAttribute = mbeans.newAttributeFromValue(mbean, attrName, stringValue);
      _mBean.setAttribute(newAttribute);
      // The pending edit is cleared only after setAttribute returns, so if the write throws, the
      // edit remains and can be retried or reverted.
      _localValue = null;
    }

  }

  public void revertChangedValue() {
    _localValue = null;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  public class IndexedValueCollector extends Procedure2 {
    private final ArrayList[] resultHolder;

    public IndexedValueCollector(ArrayList[] resultHolder) {
      this.resultHolder = resultHolder;
    }

    @Override
    public final void invoke(Object el, Object idx) {
      // Appends to the list held in slot 0 of the shared holder array.
      resultHolder[0].add(Pair.make((Integer) idx, el));
    }
  }

  public class AttributeNameMatcher extends Function1 {
    private final Attribute[] attribute;

    public AttributeNameMatcher(Attribute[] attribute) {
      this.attribute = attribute;
    }

    @Override
    public final Object invoke(Object o) {
      AttributeInfo elt = (AttributeInfo) o;
      String attrInfoName = elt == null ? (String) null : elt.getName();
      Attribute attr = attribute[0];
      String attrName = attr == null ? (String) null : attr.getName();
      // Compares the metadata entry's name with the wrapped attribute's name, treating two nulls
      // as equal.
      return attrInfoName == null ? attrName == null : attrInfoName.equals(attrName);
    }
  }
}
