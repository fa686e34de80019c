/*
 * Declares the encryption-chunk entity's contract together with its property descriptors: one type
 * reference named after the entity, and one cache per property built from that reference and the
 * property name. The stub passes these caches to its field-value methods.
 */
package com.elnovio.pl.system.staging.gen;

@gw.entity.EntityName(name="entity.LoadEncryptChunk")
public interface LoadEncryptChunkStubI extends com.elnovio.commons.entity.KeyableBean, com.elnovio.pl.system.staging.TimedLoaderObject
{
  /**
   * Must be declared before the property caches, because each cache is constructed from TYPE when
   * the interface's static fields are initialized in order.
   */
  static public com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.staging.LoadEncryptChunk> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<>("entity.LoadEncryptChunk");
  static public com.elnovio.commons.metadata.types.ColumnPropertyInfoCache CHUNKSIZE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ChunkSize");
  static public com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  static public com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * The only link property in this list, which is why it uses a link cache while every other
   * property uses a column cache.
   */
  static public com.elnovio.commons.metadata.types.LinkPropertyInfoCache LOADENCRYPTTABLE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadEncryptTable");
  static public com.elnovio.commons.metadata.types.ColumnPropertyInfoCache STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");

  public java.lang.Integer getChunkSize();

  public void setChunkSize(java.lang.Integer value);

  public com.elnovio.commons.entity.Key getLoadEncryptTableID();

  public com.elnovio.pl.system.staging.LoadEncryptTable getLoadEncryptTable();

  public void setLoadEncryptTable(com.elnovio.pl.system.staging.LoadEncryptTable value);
}
