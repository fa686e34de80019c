package com.elnovio.ab.system.database.datamodel.datadistribution;

import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistributionBatchProcess;

import gw.entity.IColumnPropertyInfo;
import gw.entity.ITypeList;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The data distribution of the product with the code "ab": the platform's typelists and columns,
 * as the product adds no typelists or nullable columns of its own to the report.
 */
public class ABDataDistributionBatchProcess extends DataDistributionBatchProcess {

  public ABDataDistributionBatchProcess(Object[] args) {
    super(args);
  }

  @Override
  protected void addNullableColumnDistributions(Set<IColumnPropertyInfo> columnPropertyInfos) {
  }

  @Override
  protected List<ITypeList> getApplicationSpecificTypeLists() {
    return Collections.emptyList();
  }
}
