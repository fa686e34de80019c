/*
 * Holds one generated template payload together with its metadata: template name, root bean,
 * late-binding flag, optional message code, money, integer and string values, a key map and bad
 * keys. It is a mutable, serializable bean. Every field starts as null, or false for the flag,
 * until its setter runs. toString renders all fields as a multi-line report for reading.
 */
package com.elnovio.pl.system.webservices.templateEngine;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayloadResult implements Serializable {

  private String _payload;
  /**
   * Starts false until setLateBound runs; toString uses it to pick between "Contains late bound
   * fields." and "Contains no late bound fields."
   */
  private boolean _isLateBound;
  private String _rootBean;
  private String _templateName;
  private BigDecimal _optionalMoney;
  private Integer _optionalInteger;
  private String _optionalString;
  private String _messageCode;
  private String _keyMap;
  /**
   * When null, toString reports "none found" instead of the text "null".
   */
  private String _badKeys;

  public String getPayload() {
    return _payload;
  }

  public void setPayload(String payload) {
    _payload = payload;
  }

  public boolean isLateBound() {
    return _isLateBound;
  }

  public void setLateBound(boolean lateBound) {
    _isLateBound = lateBound;
  }

  public String getRootBean() {
    return _rootBean;
  }

  public void setRootBean(String rootBean) {
    _rootBean = rootBean;
  }

  public String getTemplateName() {
    return _templateName;
  }

  public void setTemplateName(String templateName) {
    _templateName = templateName;
  }

  public BigDecimal getOptionalMoney() {
    return _optionalMoney;
  }

  public void setOptionalMoney(BigDecimal optionalMoney) {
    _optionalMoney = optionalMoney;
  }

  public Integer getOptionalInteger() {
    return _optionalInteger;
  }

  public void setOptionalInteger(Integer optionalInteger) {
    _optionalInteger = optionalInteger;
  }

  public String getOptionalString() {
    return _optionalString;
  }

  public void setOptionalString(String optionalString) {
    _optionalString = optionalString;
  }

  public String getMessageCode() {
    return _messageCode;
  }

  public void setMessageCode(String messageCode) {
    _messageCode = messageCode;
  }

  public String getKeyMap() {
    return _keyMap;
  }

  public void setKeyMap(String keyMap) {
    _keyMap = keyMap;
  }

  public String getBadKeys() {
    return _badKeys;
  }

  public void setBadKeys(String badKeys) {
    _badKeys = badKeys;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // A template name or root bean that was never set is appended as the text "null".
    sb.append("Payload generated from template ")
            .append(_templateName)
            .append(" with root bean ")
            .append(_rootBean)
            .append("\n");
    sb.append("Contains ")
            .append((_isLateBound ? "" : "no "))
            .append("late bound fields.\n");
    sb.append("Optional fields: ")
            .append("Message code: ").append(_messageCode)
            .append(" Money: ").append(_optionalMoney)
            .append(" Integer: ").append(_optionalInteger)
            .append(" String: ").append(_optionalString)
            .append("\nKey map: ").append(_keyMap)
            .append("\nBad keys: ").append(_badKeys == null ? "none found" : _badKeys)
            .append("\nPayload\n-------\n")
            .append(_payload);

    return sb.toString();
  }
}
