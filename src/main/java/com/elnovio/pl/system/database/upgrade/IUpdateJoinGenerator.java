package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import java.util.ArrayList;
import java.util.Map;

/**
 * Writes, in one database's dialect, an UPDATE whose restriction joins other tables.
 */
interface IUpdateJoinGenerator {

  /**
   * @param mappedValues the value of each updated column
   * @param list the bind values of the statement, in the order of their markers
   */
  String generateSQL(Map<IBeforeUpgradeColumnRefInternal, Object> mappedValues, BeforeUpgradeUpdateBuilder updateBuilder, ArrayList<ADTValuePair> list);
}
