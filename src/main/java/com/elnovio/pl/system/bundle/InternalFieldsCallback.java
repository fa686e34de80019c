/*
 * Sets audit and version fields on beans before they are inserted, updated or removed, with
 * subclasses supplying the transaction time and user. A remove first does the update stamping,
 * then requires a retireable bean's retired value to equal its ID value. An insert sets both the
 * create and the update fields and starts the version at zero. An update raises the version from
 * its original value. A restored bean keeps its version in both cases.
 */
package com.elnovio.pl.system.bundle;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.DateTimeUtil;

import entity.Editable;
import entity.KeyableBean;
import entity.Retireable;
import entity.Versionable;

import gw.pl.persistence.core.Key;

import java.util.Date;

public abstract class InternalFieldsCallback
{
  public abstract Date getTransactionTime();
  public abstract Key getTransactionUserId();

  public void beforeRemove(KeyableBean bean)
  {
    beforeUpdate(bean);

    // The check runs after beforeUpdate, so a bean that fails it has already had its update fields
    // and version changed.
    if(bean instanceof Retireable && !((Retireable)bean).getRetiredValue().equals(bean.getID().getValue()))
      throw new IllegalStateException("Bean should already have its retired field set by the bundle");
  }

  public void beforeUpdate(KeyableBean bean)
  {
    if (bean instanceof Editable)
      setUpdateFields((Editable) bean);

    if (bean instanceof Versionable)
      incrementBeanVersion((Versionable) bean);
  }

  public void beforeInsert(KeyableBean bean)
  {
    if (bean instanceof Editable)
    {
      setCreateFields((Editable) bean);
      setUpdateFields((Editable) bean);
    }

    if (bean instanceof Versionable)
    {
      initBeanVersion((Versionable) bean);
    }
  }

  private void initBeanVersion(Versionable bean)
  {
    if (!InternalMethods.asVersionableInternal(bean).isRestored())
    {
      bean.setBeanVersion(StaticInt.get(0));
    }
  }

  protected void incrementBeanVersion(Versionable bean)
  {
    // Increment the bean's version set it on the proxy
    Integer currentVersion = (Integer) bean.getOriginalValue(Versionable.BEANVERSION_DYNPROP.get(bean.getIntrinsicType()));
    // Counting from the original value rather than the current one keeps repeated calls from
    // stacking increments.
    if(currentVersion == null)
      throw new IllegalStateException("Can't increment a null version: " + KeyUtil.toVerboseString(bean.getID()));
    if (!InternalMethods.asVersionableInternal(bean).isRestored())
    {
      Integer newVersion = StaticInt.inc(currentVersion);
      bean.setBeanVersion(newVersion);
    }
  }

  protected void setUpdateFields(Editable bean)
  {
    // The update time never falls before the create time: if the transaction time is earlier, the
    // create time is used instead.
    bean.setUpdateTime(DateTimeUtil.maxDate(bean.getCreateTime(), getTransactionTime()));
    bean.setFieldValue(Editable.UPDATEUSER_DYNPROP.get(bean.getIntrinsicType()), getTransactionUserId());
  }

  protected void setCreateFields(Editable bean)
  {
    bean.setCreateTime(getTransactionTime());
    bean.setFieldValue(Editable.CREATEUSER_DYNPROP.get(bean.getIntrinsicType()), getTransactionUserId());
  }
}
