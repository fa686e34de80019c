/*
 * Typed accessors for an encryption-chunk entity. Start and end times go to a lazily created
 * timed-loader delegate, and the chunk size is a plain column. The parent encrypt table is a link
 * that can be read as a Key or as a bean.
 */
package com.elnovio.pl.system.staging.gen;

abstract public class LoadEncryptChunkStub extends com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy implements com.elnovio.pl.system.staging.gen.LoadEncryptChunkStubI
{
  private com.elnovio.pl.system.staging.TimedLoaderObject _timedLoaderObject;

  /**
   * Creates the delegate on the first call, with this proxy as its argument, and returns that same
   * instance on every later call.
   */
  public com.elnovio.pl.system.staging.TimedLoaderObject getTimedLoaderObjectDelegate() {
    if (_timedLoaderObject == null) {
      _timedLoaderObject = new com.elnovio.pl.system.staging.impl.TimedLoaderObjectImpl(this);
    }
    return _timedLoaderObject;
  }

  @Override
  public java.util.Date getEndTime() {
    return getTimedLoaderObjectDelegate().getEndTime();
  }

  @Override
  public java.util.Date getStartTime() {
    return getTimedLoaderObjectDelegate().getStartTime();
  }

  @Override
  public void setEndTime(java.util.Date endTime) {
    getTimedLoaderObjectDelegate().setEndTime(endTime);
  }

  @Override
  public void setStartTime(java.util.Date startTime) {
    getTimedLoaderObjectDelegate().setStartTime(startTime);
  }


  @Override
  public java.lang.Integer getChunkSize()
  {
    return (java.lang.Integer)getFieldValueForCodegen(CHUNKSIZE_PROP.get());
  }

  @Override
  public void setChunkSize(java.lang.Integer value)
  {
    setFieldValueForCodegen(CHUNKSIZE_PROP.get(), value);
  }

  /**
   * Without the flag the link read is cast to a Key; getLoadEncryptTable passes true and casts to
   * the table bean. No setter takes a Key, so the link is set only through setLoadEncryptTable.
   */
  @Override
  public com.elnovio.commons.entity.Key getLoadEncryptTableID()
  {
    return (com.elnovio.commons.entity.Key)getFieldValue(LOADENCRYPTTABLE_PROP.get());
  }

  @Override
  public com.elnovio.pl.system.staging.LoadEncryptTable getLoadEncryptTable()
  {
    return (com.elnovio.pl.system.staging.LoadEncryptTable)getFieldValue(LOADENCRYPTTABLE_PROP.get(), true);
  }

  @Override
  public void setLoadEncryptTable(com.elnovio.pl.system.staging.LoadEncryptTable value)
  {
    setFieldValue(LOADENCRYPTTABLE_PROP.get(), value, true);
  }
}
