/*
 * Declares an editable web-service end point on top of WSDLEndPoint. It carries named settings
 * groups and can be added, edited, deleted and saved within a module through a source-control
 * adapter. It can also be copied under a new name, serialized to XML bytes, and mapped to its own
 * file and WSDL file inside a module directory.
 */
package com.elnovio.pl.system.webservices.typeloader;

import gw.api.scm.IScmAdapter;
import gw.api.scm.ScmAdapterException;

import java.io.File;
import java.util.List;

public interface IEndPoint extends WSDLEndPoint {

  void setName(final String endPointName);

  void setWsdlLocation(final String wsdlUrl);

  List<EndPointSettings> getSettingsList();

  public void addSetting(EndPointSettings setting);

  public void removeSetting(EndPointSettings setting);

  EndPointSettings getDefaultSettings();

  EndPointSettings getSettings(final String moduleName, final String settingsName);

  /**
   * canEdit reports whether edit may be applied for the module; edit, add and delete can fail with
   * ScmAdapterException, while save declares no checked exception.
   */
  boolean canEdit(final String moduleName, final IScmAdapter scmAdapter);

  void edit(final String moduleName, final IScmAdapter scmAdapter) throws ScmAdapterException;

  void add(final String moduleName, final IScmAdapter scmAdapter) throws ScmAdapterException;

  void delete(final String moduleName, final IScmAdapter scmAdapter) throws ScmAdapterException;

  void save(final String moduleName, final IScmAdapter scmAdapter);

  boolean equals(Object obj);

  IEndPoint duplicate(final String endPointName);

  byte[] toXML();

  Object getParent();

  String getDisplayName();

  String getFileName();

  File getFile(String moduleDirectoryName);

  File getWSDLFile(String moduleDirectoryName);

  /**
   * @return Unique name of the wsdl file associated with this end point
   */
  public String getWsdlFileName();


}
