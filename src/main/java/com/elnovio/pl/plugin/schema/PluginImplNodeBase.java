/*
 * Defines the schema behaviour shared by plugin implementation elements nested under a plugin
 * element. Name and interface come from the parent PluginNode, params are the param child
 * elements, and the disabled attribute defaults to false. Every kind check here answers false and
 * every typed getter for the Java, Gosu and OSGi variants throws UnsupportedOperationException.
 */
package com.elnovio.pl.plugin.schema;

import com.elnovio.pl.system.server.config.manager.PluginTemplate;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * Common implementation of fields and methods shared by schema definitions for both
 *
 * {@link com.elnovio.pl.plugin.schema.PluginJavaNode} and
 *
 * {@link com.elnovio.pl.plugin.schema.PluginGosuNode}.
 */
public abstract class PluginImplNodeBase extends EnvSpecificNodeBase implements PluginTemplate {
  public static final XMLAttributeDeclaration<Boolean> DISABLED =
      XMLNodeMetadataBuilder.attribute("disabled",Boolean.class).withDefault("false").build();

  public static final XMLChildListDeclaration<ParamNode> PARAMS =
      XMLNodeMetadataBuilder.childList("param",ParamNode.class).build();


  @Override
  public String getName() {
    // The cast requires the parent element to be a PluginNode; any other parent type throws
    // ClassCastException.
    return ((PluginNode) getParent()).getName();
  }

  @Override
  public String getInterface() {
    return ((PluginNode) getParent()).getInterface();
  }

  @Override
  public List<ParamNode> getParams() {
    return getChildList(ParamNode.class);
  }

  @Override
  public boolean getDisabled() {
    // When the attribute is absent, the declared default "false" is used, so an element without a
    // disabled attribute counts as enabled.
    return Boolean.valueOf(getAttributeValue(DISABLED));
  }

  @Override
  public void setParams(List<ParamNode> params) {
    // All current param children are removed first, so the result holds only the passed params,
    // not a merge with the old ones.
    for (ParamNode param : getParams()) {
      removeChildElement(param);
    }
    for (ParamNode param : params) {
      // Clones are added rather than the passed nodes themselves, so the caller's ParamNode
      // objects are not attached to this element.
      addChild((PLXMLNode)param.clone());
    }
  }

  @Override
  public void setDisabled(boolean isDisabled) {
    setAttributeValue(DISABLED,String.valueOf(isDisabled));
  }

  @Override
  public boolean isPluginJava() {
    return false;
  }

  @Override
  public boolean isPluginGosu() {
    return false;
  }

  @Override
  public PluginJavaNode getPluginJava() {
    throw new UnsupportedOperationException();
  }

  @Override
  public PluginGosuNode getPluginGosu() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isPluginOsgi() {
    return false;
  }

  @Override
  public PluginOsgiNode getPluginOsgi() {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns whether duplicate entries for the same plug-in parameter exists
   * @param param the parameter
   * @return true if a duplicate <param> exists within <plugin-*> and false otherwise
   */
  public boolean hasDuplicateParam(ParamNode param){
    for (ParamNode p : getParams()) {
      // The identity check skips the param itself, so a param is never reported as a duplicate of
      // itself. The loop returns true at the first other param that isDuplicate matches.
      if(p != param && p.isDuplicate(param)){
        return true;
      }
    }
    return false;
  }
}
