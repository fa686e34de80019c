package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.util.DateTimeUtil;

import java.util.Date;

public abstract class InternalFieldsCallback
{
  public abstract Date getTransactionTime();
  public abstract Key getTransactionUserId();

  public void beforeRemove(KeyableBean bean)
  {
    // A removal stamps the update fields and bumps the version like an update. A retireable bean
    // must already have its retired value equal to its id's value.
    beforeUpdate(bean);

    if(bean instanceof EditableRetireable && !((EditableRetireable)bean).getRetiredValue().equals(new Integer(bean.getId().getValue())))
      throw new IllegalStateException("Bean should already have its retired field set by the bundle");
  }

  public void beforeUpdate(KeyableBean bean)
  {
    if (bean instanceof EditableBean)
      setUpdateFields((EditableBean) bean);

    if (bean instanceof VersionableBean)
      incrementBeanVersion((VersionableBean) bean);
  }

  public void beforeInsert(KeyableBean bean)
  {
    if (bean instanceof EditableBean)
    {
      setCreateFields((EditableBean) bean);
      // A new bean's update time and user start out equal to its create time and user.
      setUpdateFields((EditableBean) bean);
    }

    if (bean instanceof VersionableBean)
    {
      initBeanVersion((VersionableBean) bean);
    }
  }

  private void initBeanVersion(VersionableBean bean)
  {
    // Restored beans keep their stored version.
    if (!((BeanProxy)bean).isRestored())
    {
      bean.setBeanVersion(StaticInt.get(0));
    }
  }

  /**
   * The increment starts from the original version value, not the current one, and throws if that
   * value is null.
   */
  protected void incrementBeanVersion(VersionableBean bean)
  {
    // Increment the bean's version set it on the proxy
    Integer currentVersion = (Integer) bean.getOriginalValue(Versionable.BEANVERSION_DYNPROP.get(bean.getEntityIntrinsicType()));
    if(currentVersion == null)
      throw new IllegalStateException("Can't increment a null version: " + KeyUtil.toVerboseString(bean.getId()));
    if (!((BeanProxy)bean).isRestored())
    {
      Integer newVersion = StaticInt.inc(currentVersion);
      bean.setBeanVersion(newVersion);
    }
  }

  protected void setUpdateFields(EditableBean bean)
  {
    // The update time is never set earlier than the create time.
    bean.setUpdateTime(DateTimeUtil.maxDate(bean.getCreateTime(), getTransactionTime()));
    bean.setUpdateUserID(getTransactionUserId());
  }

  protected void setCreateFields(EditableBean bean)
  {
    bean.setCreateTime(getTransactionTime());
    bean.setCreateUserID(getTransactionUserId());
  }
}
