/*
 * Value object carrying a message code plus optional integer, money, string and sender reference
 * values, each of which may stay null when unused. It is either built empty and filled through the
 * setters or filled at once by the five-argument constructor, and no field is checked or
 * defaulted.
 */
package gw.api.webservice.messagingTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;

import java.math.BigDecimal;

@PublishInGosu
public class MessageOptionalFields implements GWRemotable
{
  public MessageOptionalFields()
  {
    _messageCode = null;
    _optionalInt = null;
    _optionalMoney = null;
    _optionalString = null;
    _senderRefID = null;
  }

  /**
   * Arguments are stored as given, nulls included, in the same order as the fields.
   */
  public MessageOptionalFields(String messageCode,
      Integer optionalInt, BigDecimal optionalMoney,
      String optionalString, String senderRefID)
  {
    _messageCode = messageCode;
    _optionalInt = optionalInt;
    _optionalMoney = optionalMoney;
    _optionalString = optionalString;
    _senderRefID = senderRefID;
  }

  public String getMessageCode()
  {
    return _messageCode;
  }

  public void setMessageCode(String _messageCode)
  {
    this._messageCode = _messageCode;
  }

  public Integer getOptionalInt()
  {
    return _optionalInt;
  }

  public void setOptionalInt(Integer _optionalInt)
  {
    this._optionalInt = _optionalInt;
  }

  public BigDecimal getOptionalMoney()
  {
    return _optionalMoney;
  }

  /**
   * BigDecimal keeps a money amount exact in decimal, which a double could not.
   */
  public void setOptionalMoney(BigDecimal _optionalMoney)
  {
    this._optionalMoney = _optionalMoney;
  }

  public String getOptionalString()
  {
    return _optionalString;
  }

  public void setOptionalString(String _optionalString)
  {
    this._optionalString = _optionalString;
  }

  public String getSenderRefID()
  {
    return _senderRefID;
  }

  public void setSenderRefID(String refID)
  {
    _senderRefID = refID;
  }

  private String _messageCode;
  private Integer _optionalInt;  // null if not used.
  private BigDecimal _optionalMoney; // null if not used.
  private String _optionalString; // null if not used.
  private String _senderRefID;  // null if not used
}
