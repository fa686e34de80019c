/*
 * Supplies the dynamic enumeration of schedulable batch process codes for XML attributes. values
 * lists the codes, getTypeByName resolves a code back to its type, and description reads its text
 * through getTypeByName.
 */
package com.elnovio.pl.system.scheduler.config;

import gw.xml.parser2.IXSDDynamicEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import typekey.BatchProcessType;
import typekey.BatchProcessTypeUsage;

public class ProcessType implements IXSDDynamicEnum {
  public static BatchProcessType getTypeByName(String name) {
    BatchProcessType type = BatchProcessType.TYPE.get().getTypeKey(name);
    // A code is accepted only if it names a type key that is not retired and has TC_SCHEDULABLE.
    // For example, a retired type that still has the category returns null.
    return (type == null || type.isRetired() || !type.hasCategory(BatchProcessTypeUsage.TC_SCHEDULABLE.get())) ? null : type;
  }

  public static Collection<String> values() {
    List<BatchProcessType> allTypeKeys = BatchProcessType.TYPE.get().getTypeKeys(false);
    List<String> values = new ArrayList<String>(allTypeKeys.size());
    for (BatchProcessType type : allTypeKeys) {
      // This filters on the category only; retirement is not checked here, only whatever
      // getTypeKeys(false) leaves out.
      if (type.hasCategory(BatchProcessTypeUsage.TC_SCHEDULABLE.get())) {
        values.add(type.getCode());
      }
    }
    return values;
  }

  public static String description(String key) {
    BatchProcessType type = getTypeByName(key);
    // Null for any code that getTypeByName rejects.
    return type != null ? type.getDescription() : null;
  }
}
