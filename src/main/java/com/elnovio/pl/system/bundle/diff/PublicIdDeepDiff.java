package com.elnovio.pl.system.bundle.diff;

import entity.KeyableBean;

import java.util.Date;

/**
 * A deep diff of two beans keyed off publicid
 */
public class PublicIdDeepDiff extends DeepDiff {

  public PublicIdDeepDiff(KeyableBean fromBean, KeyableBean toBean, DiffFilter filter, Date effDate) {
    super(fromBean, toBean, filter, effDate);
  }

  @Override
  protected Object getKey(KeyableBean bean) {
    // Rows are keyed by public ID, so beans with the same public ID share a key.
    return bean.getPublicID();
  }
}
