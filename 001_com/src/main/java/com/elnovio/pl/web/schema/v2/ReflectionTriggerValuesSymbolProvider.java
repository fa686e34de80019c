/*
 * Computes the names and types of the trigger-value symbols available inside Reflect and
 * ReflectCondition expressions. Both methods take the triggerIds text from the node itself when it
 * is a ReflectNode, otherwise from its parent, and split it on commas. getNames returns one name
 * per trigger. getTypes returns one type per trigger, taken from that trigger's "value"
 * expression, so the two lists match in length.
 */
package com.elnovio.pl.web.schema.v2;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;
import gw.xml.IXMLNode;
import gw.xml.parser2.MultipleInferredSymbolProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ReflectionTriggerValuesSymbolProvider
    extends MultipleInferredSymbolProvider {

  @Override
  protected List<String> getNames(IXMLNode node, ISymbolTable context) {
    String triggers = null;
    if (node instanceof ReflectNode) {
      triggers = ((ReflectNode) node).getAttributeValue(ReflectNode.TRIGGER_IDS.getAttributeName());
    } else if (node.getParent() != null) {
      triggers = node.getParent().<String>getAttributeValue(ReflectNode.TRIGGER_IDS.getAttributeName());
    }
    if (triggers == null) {
      // With no triggerIds found, a single VALUE symbol is offered.
      return Arrays.asList("VALUE");
    }
    final String[] triggerIds = triggers.split(",");
    // "a" or an empty string splits into one element and yields VALUE. "a,b,c" yields VALUE1,
    // VALUE2 and VALUE3, numbered from 1.
    if (triggerIds.length <= 1) {
      return Arrays.asList("VALUE");

    }
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < triggerIds.length; i++) {
      names.add("VALUE" + (i +1));
    }
    return names;
  }

  @Override
  protected List<IType> getTypes(IXMLNode node, ISymbolTable context) {
    String triggers = null;
    if (node instanceof ReflectNode) {
      triggers = ((ReflectNode) node).getAttributeValue(ReflectNode.TRIGGER_IDS.getAttributeName());
    } else if (node.getParent() != null) {
      triggers = node.getParent().<String>getAttributeValue(ReflectNode.TRIGGER_IDS.getAttributeName());
    }
    if (triggers == null) {
      // Paired with the single VALUE name, typed as Object when no triggers are known.
      return Arrays.<IType>asList(IJavaType.OBJECT);
    }
    final String[] triggerIds = triggers.split(",");
    List<IType> types = new ArrayList<IType>();
    for (String triggerId : triggerIds) {
      // An id that resolves to no node still adds Object, so each name keeps a matching type in
      // the same position.
      IXMLNode trigger = findNodeById(node, triggerId);
      if (trigger == null) {
        types.add(IJavaType.OBJECT);
      } else {
        types.add(getExpressionType(trigger.<String>getAttributeValue("value"), context));
      }
    }

    return types;
  }
}
