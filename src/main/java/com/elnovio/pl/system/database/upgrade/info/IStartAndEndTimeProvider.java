/*
 * Declares timing accessors for upgrade report items: start and end dates, run length in seconds,
 * and the total length of the enclosing container.
 */
package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import java.util.Date;

@EntityInterface(InterfaceVisibility.PUBLIC)
public interface IStartAndEndTimeProvider {
  Date getStartTime();

  Date getEndTime();

  Integer getExecDurationInSeconds();

  Integer getTotalAnalyzedDurationOfParentContainer();
}
