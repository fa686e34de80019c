/*
 * Declares the PurgeError entity's accessors together with static handles for its type and each
 * property, which the stub class passes to the base proxy's field getters and setters.
 * ErrorMessage and ID are columns, while PurgeHistory and PurgeRecord are links.
 */
package com.elnovio.pl.system.purge.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.purge.PurgeError;
import com.elnovio.pl.system.purge.PurgeHistory;
import com.elnovio.pl.system.purge.PurgeRecord;

import gw.entity.EntityName;

@EntityName(name = "entity.PurgeError")
public interface PurgeErrorStubI
  extends KeyableBean {

  /**
   * Every property cache below is built from this type reference, so it must stay above them,
   * because static fields initialize in textual order.
   */
  public static final EntityIntrinsicTypeReference<PurgeError> TYPE =
      new EntityIntrinsicTypeReference<PurgeError>("entity.PurgeError");

  public static final ColumnPropertyInfoCache ERRORMESSAGE_PROP =
      new ColumnPropertyInfoCache(PurgeErrorStubI.TYPE, "ErrorMessage");

  public static final ColumnPropertyInfoCache ID_PROP =
      new ColumnPropertyInfoCache(PurgeErrorStubI.TYPE, "ID");

  public static final LinkPropertyInfoCache PURGEHISTORY_PROP =
      new LinkPropertyInfoCache(PurgeErrorStubI.TYPE, "PurgeHistory");

  public static final LinkPropertyInfoCache PURGERECORD_PROP =
      new LinkPropertyInfoCache(PurgeErrorStubI.TYPE, "PurgeRecord");

  public String getErrorMessage();

  public void setErrorMessage(String value);

  /**
   * Link properties come in pairs: an ID getter for the stored Key and a getter that returns the
   * linked entity.
   */
  public Key getPurgeHistoryID();

  public PurgeHistory getPurgeHistory();

  public void setPurgeHistory(PurgeHistory value);

  public Key getPurgeRecordID();

  public PurgeRecord getPurgeRecord();

  public void setPurgeRecord(PurgeRecord value);

}
