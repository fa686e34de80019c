/*
 * Declares the domain methods of an upgrade storage set, published to Gosu: finding its column and
 * result child rows as typed query results, and deleting all of those children.
 */
package com.elnovio.pl.domain.upgrader;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.UpgradeDBStorageSetColumn;
import entity.UpgradeDBStorageSetResult;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface UpgradeDBStorageSetPublicMethods
{
  public IQueryBeanResult<UpgradeDBStorageSetColumn> findUpgradeDBStorageSetColumns();
  public IQueryBeanResult<UpgradeDBStorageSetResult> findUpgradeDBStorageSetResults();

  public void deleteAllChildren();
}
