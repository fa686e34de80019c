/*
 * Runs a DeepDiff that keys beans by their public ID, which the getKey override returns for each
 * bean passed to it.
 */
package com.elnovio.pl.system.bundle.diff;

import com.elnovio.commons.entity.KeyableBean;

import java.util.Date;

public class PublicIdDeepDiff extends DeepDiff
{

  public PublicIdDeepDiff(KeyableBean fromBean,
                          KeyableBean toBean,
                          DiffFilter filter,
                          Date effDate)
  {
    super(fromBean, toBean, filter, effDate);
  }

  @Override
  protected Object getKey(KeyableBean bean)
  {
    return bean.getPublicID();
  }

}
