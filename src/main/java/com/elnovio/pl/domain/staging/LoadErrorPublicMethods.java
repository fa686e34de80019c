/*
 * Exposes to Gosu and domain code the error rows of a load error, plus a quick check for whether
 * any of them carries a LUWID.
 */
package com.elnovio.pl.domain.staging;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.LoadErrorRow;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface LoadErrorPublicMethods
{
  public IQueryBeanResult<LoadErrorRow> getLoadErrorRows();
  public boolean isLUWIDErrorRowPresent();
}
