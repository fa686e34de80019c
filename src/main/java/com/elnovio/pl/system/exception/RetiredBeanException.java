/*
 * Exception for use of a retired bean; throwIfBeanRetired is the entry point that checks a bean
 * and throws with either a plain text message or a display-key message, and the retired bean stays
 * available through getRetiredBean.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Retireable;

import gw.pl.persistence.core.Bean;

public class RetiredBeanException extends UserDisplayableException
{
  /**
   * The retired bean that was used.
   */
  private Retireable _retiredBean;

  /**
   * An attempt was made to use a retired bean.
   */
  public RetiredBeanException ( final Retireable bean )
  {
    super ( "Attempt to use retired bean " + bean );
    _retiredBean = bean;
  }

  /**
   * A bean is already retired; the message comes from the given display key.
   */
  private RetiredBeanException ( final Retireable bean, final DisplayKey displayKey )
  {
    super (displayKey, bean);
    _retiredBean = bean;
  }

  public static void throwIfBeanRetired ( final Bean bean ) throws RetiredBeanException
  {
    RetiredBeanException.throwIfBeanRetired ( bean, null );
  }

  public static void throwIfBeanRetired ( final Bean bean, final DisplayKey displayKey ) throws RetiredBeanException
  {
    // Beans that are not Retireable pass silently; isRetired is compared with Boolean.TRUE, so a
    // null flag also counts as not retired.
    if ( bean instanceof Retireable )
    {
      final Retireable editableRetireableBean = (Retireable) bean;

      if ( Boolean.TRUE.equals ( editableRetireableBean.isRetired() ) )
      {
        // A null display key selects the plain-text constructor, which is how the one-argument
        // overload behaves.
        if ( null == displayKey )
        {
          throw new RetiredBeanException ( editableRetireableBean );
        }
        throw new RetiredBeanException ( editableRetireableBean, displayKey );
      }
    }
  }

  public Retireable getRetiredBean ( )
  {
    return _retiredBean;
  }

}
