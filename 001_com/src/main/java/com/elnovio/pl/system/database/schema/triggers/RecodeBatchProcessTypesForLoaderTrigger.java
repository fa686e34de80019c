/*
 * Renames two BatchProcessType typecodes in the database through the inherited typelist recoding,
 * run only for platform upgrades.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.entity.ITypeList;

import java.util.HashMap;
import java.util.Map;

/**
 * Recode / rename STValidate => STIntegrityCheck and STPopulate => STLoad in the BatchProcessType typelist.
 */
public class RecodeBatchProcessTypesForLoaderTrigger extends RecodePlatformTypesTrigger {

  public RecodeBatchProcessTypesForLoaderTrigger(int schemaMajorVersion, int platformVersion) {
    super(schemaMajorVersion, platformVersion);
  }

  public String getDescription() {
    return "Rename entries related to staging table loader in BatchProcessType typelist.";
  }

  /**
   * Keys are old codes and values are new ones: STValidate becomes STIntegrityCheck and STPopulate
   * becomes STLoad. A fresh map is built on each call.
   */
  protected Map<String, String> getCodeMapping() {
    Map<String, String> codeMap = new HashMap<String, String>();
    codeMap.put("STValidate", "STIntegrityCheck");
    codeMap.put("STPopulate", "STLoad");
    return codeMap;
  }

  protected ITypeList getTypeList() {
    return BatchProcessType.TYPE.get();
  }

}
