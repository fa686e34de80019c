/*
 * Declares the Gosu-published operations on a message. It can look up its primary object and
 * message root, and keep a name-keyed set of related entities. It reports its outcome as
 * acknowledged, duplicate, error, non-retryable error or skipped, and can be retried, which yields
 * a Message.
 */
package com.elnovio.pl.domain.messaging;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import entity.KeyableBean;
import entity.Message;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

import java.util.Date;
import java.util.Set;

import typekey.ErrorCategory;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface MessagePublicMethods {



  public Key getPrimaryObjectKey ();



  public KeyableBean getPrimaryObject ();

  public KeyableBean getMessageRoot();
  public void setMessageRoot( KeyableBean bean );

  public KeyableBean getEntityByName( String entityName );
  public void putEntityByName( String entityName, KeyableBean bean );
  public Set getEntityNames();




  public void reportAck ();



  public void reportDuplicate ();



  public void reportError ();



  public void reportError (ErrorCategory errorCategory );




  /**
   * The overloads that take a Date carry a retry date, and those that take an ErrorCategory attach
   * a category to the error.
   */
  public void reportError (Date retryDate);



  public void reportError (Date retryDate, ErrorCategory errorCategory );




  public void reportNonRetryableError ();




  public void skip ();




  public Message retry ();




  public boolean isActive ();



  public boolean isRetryable ();


  @OverridesAccessor
  public void setErrorDescription (String value);

}
