package com.elnovio.pl.system.scheduler.config;

import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.typelist.tl.BatchProcessTypeUsage;

import gw.xml.parser2.IXSDDynamicEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is responsible for reading the batch process typelist and
 * creating enum elements for them.  It is used by the schema generator to
 * create enumerated types for the schedule file.  It is also used by the schema
 * loader to determine if the batch process is valid.
 * <p/>
 * This guy creates the enum elements.
 */
public class ProcessType implements IXSDDynamicEnum {
  /**
   * Returns null for an unknown name, a retired type, or a type lacking the schedulable category.
   * Callers treat null as an invalid process.
   */
  public static BatchProcessType getTypeByName (String name) {
    BatchProcessType type = (BatchProcessType) BatchProcessType.TYPE.get().getTypeKey(name);

    return ((type == null) || type.isRetired() || !type.hasCategory(BatchProcessTypeUsage.TC_SCHEDULABLE.get())) ? null : type;
  }

  /**
   * return my values so they can be deployed in the schema.
   */
  public static Collection<String> values () {
    // The list is sized for every type key as an upper bound. Only codes with the schedulable
    // category are kept, and these become the schema enumeration.
    List<BatchProcessType> allTypeKeys = BatchProcessType.TYPE.get().getTypeKeys(false);
    List<String> values = new ArrayList<String>(allTypeKeys.size());

    for (BatchProcessType type : allTypeKeys) {
      if (type.hasCategory(BatchProcessTypeUsage.TC_SCHEDULABLE.get())) {
        values.add(type.getCode());
      }
    }

    return values;
  }

  /**
   * Null whenever getTypeByName rejects the key.
   */
  public static String description(String key) {
    BatchProcessType type = getTypeByName(key);

    return type != null ? type.getDescription() : null;
  }
}
