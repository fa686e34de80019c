/*
 * Checks whether a bean is a retired editable-retireable bean and, if so, throws an exception
 * holding that bean. Callers normally go through the static throwIfBeanRetired helpers. The public
 * constructor builds a plain text message. The private one is reached only when a display key is
 * supplied, and builds a localizable message with the bean as its argument.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

/**
 * This exception is thrown when a retired bean is used.  The exception contains the retired bean.
 */
public class RetiredBeanException extends UserDisplayableException {

  private EditableRetireableBean _retiredBean;

  public RetiredBeanException( EditableRetireableBean bean )
  {
    super( "Attempt to use retired bean " + bean );
    _retiredBean = bean;
  }

  private RetiredBeanException( EditableRetireableBean bean, DisplayKey displayKey )
  {
    super( displayKey, bean );
    _retiredBean = bean;
  }

  public static void throwIfBeanRetired( Bean bean ) throws RetiredBeanException
  {
    throwIfBeanRetired( bean, null );
  }

  public static void throwIfBeanRetired( Bean bean, DisplayKey displayKey ) throws RetiredBeanException
  {
    // A null bean, or a bean of any other type, passes with no check.
    if( bean instanceof EditableRetireableBean )
    {
      EditableRetireableBean editableRetireableBean = (EditableRetireableBean) bean;
      // Boolean.TRUE.equals treats a null retired flag as not retired instead of failing on
      // unboxing.
      if( Boolean.TRUE.equals( editableRetireableBean.isRetired() ) )
      {
        if( displayKey == null )
        {
          throw new RetiredBeanException( editableRetireableBean );
        }
        else
        {
          throw new RetiredBeanException( editableRetireableBean, displayKey );

        }
      }
    }
  }

  public EditableRetireableBean getRetiredBean() {
    return _retiredBean;
  }
}
