/*
 * Describes a plugin entry by name, interface, parameter nodes and a disabled flag, with setters
 * for the parameters and the flag. Is/get pairs expose Java, Gosu or OSGi implementation nodes,
 * and environment data comes from EnvSpecific.
 */
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.plugin.schema.ParamNode;
import com.elnovio.pl.plugin.schema.PluginGosuNode;
import com.elnovio.pl.plugin.schema.PluginJavaNode;
import com.elnovio.pl.plugin.schema.PluginOsgiNode;

import java.util.List;

public interface PluginTemplate extends EnvSpecific
{

  String getName();

  String getInterface();

  List<ParamNode> getParams();

  boolean getDisabled();
  void setParams(List<ParamNode> params);
  void setDisabled(boolean disabled);

  boolean isPluginJava();

  boolean isPluginGosu();

  PluginJavaNode getPluginJava();

  PluginGosuNode getPluginGosu();

  boolean isPluginOsgi();

  PluginOsgiNode getPluginOsgi();
}
