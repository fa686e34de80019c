package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple, not thread-safe class to keep track of the errors in an import or export operation.
 */
public class EximLog {
  /**
   * Each error is turned into its text form at the moment it is added.
   */
  static class EximError {
    private Key _key = null;
    private IType _type = null;
    private String _publicId = null;
    private String _fieldName = null;
    private String _msg = null;

    /**
     * The key and public id are not recorded here, so the text never shows a public id.
     */
    public EximError(KeyableBean bean, String errorMsg) {
      this(bean.getIntrinsicType(), null, errorMsg );
    }

    public EximError(KeyableBean bean, String fieldName, String errorMsg) {
      this(bean.getIntrinsicType(), fieldName, errorMsg );
      _key = bean.getId();
      _publicId = bean.getPublicID();
    }

    public EximError(IType type, String errorMsg) {
      this(type, null, errorMsg );
    }

    public EximError(IType type, String fieldName, String errorMsg) {
      _type = type;
      _fieldName = fieldName;
      _msg = errorMsg;
    }

    @Override
    public String toString() {
      StringBuffer toStr = new StringBuffer();
      toStr.append("[ ");
      toStr.append(_type.getRelativeName());
      // The public id is shown only when a key was recorded. Example: "[ Item(abc).name ]  msg".
      if (_key != null) {
        toStr.append("(");
        toStr.append(_publicId);
        toStr.append(")");
      }
      if (_fieldName != null) {
        toStr.append(".");
        toStr.append(_fieldName);
      }
      toStr.append(" ]  ");
      toStr.append(_msg);
      return toStr.toString();
    }
  }

  public static final int DEFAULT_MAX_ERRORS = 100;

  private List _log;
  private int _maxMsgs;


  /**
   * A maximum of zero or less means the log is always full and keeps nothing.
   */
  public EximLog(int maxMsgs) {
    _maxMsgs = maxMsgs;
    _log = new ArrayList();
  }

  /**
   * Add an error message related to a bean.
   */
  public void add(KeyableBean bean, String errorMsg) {
    add(new EximError(bean, errorMsg));
  }

  /**
   * Add an error message related to a bean and a field.
   */
  public void add(KeyableBean bean, String fieldName, String errorMsg) {
    add(new EximError(bean, fieldName, errorMsg));
  }

  /**
   * Add an error message related to a entity class.
   */
  public void add(IEntityType classData, String errorMsg) {
    add(new EximError(classData, errorMsg));
  }

  /**
   * Add an error message related to a entity class and a field.
   */
  public void add(IType classData, String fieldName, String errorMsg) {
    add(new EximError(classData, fieldName, errorMsg));
  }

  /**
   * Add an uncategorized error message.
   */
  public void add(String errorMsg) {
    // Messages past capacity are dropped silently. Earlier ones are kept.
    if (! isFull()) {
      _log.add(errorMsg);
    }
  }

  /**
   * Return true if this error log has been filled to capacity.
   */
  public boolean isFull() { return (_log.size() >= _maxMsgs); }

  /**
   * Return the error log.
   */
  public List getLog() { return _log; }

  /**
   * Return the array of error messages.
   */
  public String[] getMessages() { return (String []) getLog().toArray(new String[0]); }

  void add(EximError error) {
    if (! isFull()) {
      _log.add( error.toString() );
    }
  }

}
