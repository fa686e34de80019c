/*
 * Declares a tool that accepts KeyableBean entries under string keys, keeps a scratch key-value
 * map, and carries money, integer, string and message-code values through paired accessors.
 */
package com.elnovio.pl.system.velocity;

import com.elnovio.commons.entity.KeyableBean;

import java.math.BigDecimal;

/**
 * Tool for producing localized messages from entities that implement KeyableBean
 */
public interface MessageTool
{
  public void addKey(String key, KeyableBean keyable);

  /**
   * These two map methods share SessionTool's signatures, though this interface does not extend
   * it.
   */
  public void addToTempMap(Object key, Object value);

  public Object getFromTempMap(Object key);

  public BigDecimal getMoney();

  public void setMoney(BigDecimal money);

  public Integer getInteger();

  public void setInteger(Integer itg);

  public String getString();

  public void setString(String string);

  public String getMessageCode();

  public void setMessageCode(String messageCode);
}
