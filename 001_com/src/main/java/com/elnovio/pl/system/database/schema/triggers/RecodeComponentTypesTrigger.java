/*
 * Renames the ComponentType typecode ccauth to auth through the inherited typelist recoding, run
 * only for platform upgrades.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.parameter.tl.ComponentType;

import gw.entity.ITypeList;

import java.util.HashMap;
import java.util.Map;

/**
 * Recode / rename ccauth => auth in the component types list.
 */
public class RecodeComponentTypesTrigger extends RecodePlatformTypesTrigger {

  public RecodeComponentTypesTrigger(int schemaMajorVersion, int platformVersion) {
    super(schemaMajorVersion, platformVersion);
  }

  public String getDescription() {
    return "Rename ccauth to auth in the ComponentType typelist.";
  }

  /**
   * Holds a single old-to-new entry, and a new map is returned on every call.
   */
  protected Map<String, String> getCodeMapping() {
    Map<String, String> codeMap = new HashMap<String, String>();
    codeMap.put("ccauth", "auth");
    return codeMap;
  }

  protected ITypeList getTypeList() {
    return ComponentType.TYPE.get();
  }
}
