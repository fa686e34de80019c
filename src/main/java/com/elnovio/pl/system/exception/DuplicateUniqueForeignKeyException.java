/*
 * Reports that a foreign key declared unique matched more than one row, and keeps the pointed-to
 * id and the link property for callers. The message is built before the fields are set, from the
 * owning type's relative name, the property name and the key value.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.commons.entity.Key;

import gw.entity.ILinkPropertyInfo;

public class DuplicateUniqueForeignKeyException extends DBException
{
  private Key _idWhichBeanPointsTo;
  private ILinkPropertyInfo _fkFieldOnBean;

  public DuplicateUniqueForeignKeyException(Key idWhichBeanPointsTo, ILinkPropertyInfo fkFieldOnBean)
  {
    super(generateErrorMessage(idWhichBeanPointsTo, fkFieldOnBean));
    _idWhichBeanPointsTo = idWhichBeanPointsTo;
    _fkFieldOnBean = fkFieldOnBean;
  }

  public Key getIdWhichBeanPointsTo()
  {
    return _idWhichBeanPointsTo;
  }

  public ILinkPropertyInfo getFkFieldOnBean()
  {
    return _fkFieldOnBean;
  }

  /**
   * Must be static because it runs inside the super call, before the instance is initialised; for
   * type Foo, property Owner and key value 7 it yields "Foo.Owner = 7 returned multiple rows; ..."
   * followed by the fixed sentence.
   */
  private static String generateErrorMessage(Key idWhichBeanPointsTo, ILinkPropertyInfo fkFieldOnBean)
  {
    return fkFieldOnBean.getOwnersType().getRelativeName() + "." +
        fkFieldOnBean.getName() + " = " + idWhichBeanPointsTo.getValue() + " returned multiple rows; " +
        "since this foreign key is unique it should return at most 1 row.";
  }
}
