/*
 * Declares the PurgeRecord entity's accessors and static handles for its type and each property,
 * which PurgeRecordStub passes to the base proxy. Of the ten property handles, seven are columns.
 * The other three are Errors, an array of PurgeError; PurgeHistory, a link to PurgeHistory; and
 * RecordType, a type-list key of PurgeRecordType.
 */
package com.elnovio.pl.system.purge.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.purge.PurgeError;
import com.elnovio.pl.system.purge.PurgeHistory;
import com.elnovio.pl.system.purge.PurgeRecord;
import com.elnovio.pl.system.typelist.tl.PurgeRecordType;

import gw.entity.EntityName;

@EntityName(name = "entity.PurgeRecord")
public interface PurgeRecordStubI
  extends KeyableBean {

  /**
   * Every handle below takes this type reference, so it has to stay above them, because static
   * fields initialize in textual order.
   */
  public static final EntityIntrinsicTypeReference<PurgeRecord> TYPE =
      new EntityIntrinsicTypeReference<PurgeRecord>("entity.PurgeRecord");

  public static final ColumnPropertyInfoCache ENTITYCLASS_PROP =
      new ColumnPropertyInfoCache(PurgeRecordStubI.TYPE, "EntityClass");

  public static final ColumnPropertyInfoCache ENTITYID_PROP =
      new ColumnPropertyInfoCache(PurgeRecordStubI.TYPE, "EntityID");

  public static final ArrayPropertyInfoCache ERRORS_PROP =
      new ArrayPropertyInfoCache(PurgeRecordStubI.TYPE, "Errors");

  public static final ColumnPropertyInfoCache FKID_PROP =
      new ColumnPropertyInfoCache(PurgeRecordStubI.TYPE, "FKID");

  public static final ColumnPropertyInfoCache FKNAME_PROP =
      new ColumnPropertyInfoCache(PurgeRecordStubI.TYPE, "FKName");

  public static final ColumnPropertyInfoCache ID_PROP =
      new ColumnPropertyInfoCache(PurgeRecordStubI.TYPE, "ID");

  public static final ColumnPropertyInfoCache PRIMARYRECORD_PROP =
      new ColumnPropertyInfoCache(PurgeRecordStubI.TYPE, "PrimaryRecord");

  /**
   * This one link handle backs both getPurgeHistoryID and getPurgeHistory, which differ only in
   * the getFieldValue form the stub calls.
   */
  public static final LinkPropertyInfoCache PURGEHISTORY_PROP =
      new LinkPropertyInfoCache(PurgeRecordStubI.TYPE, "PurgeHistory");

  public static final ColumnPropertyInfoCache PURGED_PROP =
      new ColumnPropertyInfoCache(PurgeRecordStubI.TYPE, "Purged");

  /**
   * RecordType uses a type-key handle rather than a plain column handle, matching its
   * PurgeRecordType values.
   */
  public static final TypekeyPropertyInfoCache RECORDTYPE_PROP =
      new TypekeyPropertyInfoCache(PurgeRecordStubI.TYPE, "RecordType");

  public String getEntityClass();

  public void setEntityClass(String value);

  public Integer getEntityID();

  public void setEntityID(Integer value);

  public Integer getFKID();

  public void setFKID(Integer value);

  public String getFKName();

  public void setFKName(String value);

  /**
   * Boolean properties use an is prefix and return a boxed Boolean, so callers must handle a null
   * result before unboxing.
   */
  public java.lang.Boolean isPrimaryRecord();

  public void setPrimaryRecord(java.lang.Boolean value);

  public Key getPurgeHistoryID();

  public PurgeHistory getPurgeHistory();

  public void setPurgeHistory(PurgeHistory value);

  public java.lang.Boolean isPurged();

  public void setPurged(java.lang.Boolean value);

  public PurgeRecordType getRecordType();

  public void setRecordType(PurgeRecordType value);

  /**
   * Errors has the same four array members as the Errors array on PurgeHistory: get, add, and
   * remove by element or by Key.
   */
  public PurgeError[] getErrors();

  public void addToErrors(PurgeError element);

  public void removeFromErrors(Key elementID);

  public void removeFromErrors(PurgeError element);

}
