/*
 * Reads and writes named, typed parameter records (string, boolean, integer, date) and registers
 * one instance with PLDependencies through init, the only way to create it given the private
 * constructor. Each setter finds a record by name and type or creates one in the caller's bundle,
 * adds it to that bundle and then writes the value. Each getter looks the record up by name and
 * type outside any bundle and returns the caller's default when none matches.
 */
package com.elnovio.pl.system.server;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Parameter;

import gw.pl.persistence.core.Bundle;

import java.util.Date;

import typekey.ParameterType;

public final class ParameterAccessImpl implements ParameterAccess {
  private ParameterAccessImpl() {}

  public static void init() {
    PLDependencies.setParameterAccess(new ParameterAccessImpl());
  }

  @Override
  public void setParameterString(Bundle bundle, String name, String value) {
    Parameter param = getOrCreateParameter(bundle, name, ParameterType.TC_STRING.get());
    // The value is written to the object bundle.add returns rather than the looked-up one, so the
    // change lands on the bundle's copy.
    param = bundle.add(param);
    param.setStringValue(value);
  }

  @Override
  public String getParameterString(String name, String strDefault) {
    Parameter param = getParameter(name, ParameterType.TC_STRING.get());
    // The lookup matches type as well as name, so a record with this name stored under another
    // type counts as absent and strDefault is returned.
    return (param == null) ? strDefault : param.getStringValue();
  }

  @Override
  public void setParameterBoolean(Bundle bundle, String name, boolean value) {
    Parameter param = getOrCreateParameter(bundle, name, ParameterType.TC_BOOLEAN.get());
    param = bundle.add(param);
    param.setBooleanValue(value);
  }

  @Override
  public boolean getParameterBoolean(String name, boolean bDefault) {
    Parameter param = getParameter(name, ParameterType.TC_BOOLEAN.get());
    return (param == null) ? bDefault : param.isBooleanValue().booleanValue();
  }

  @Override
  public void setParameterInt(Bundle bundle, String name, int value) {
    Parameter param = getOrCreateParameter(bundle, name, ParameterType.TC_INTEGER.get());
    param = bundle.add(param);
    param.setIntValue(new Integer(value));
  }

  @Override
  public int getParameterInt(String name, int nDefault) {
    Parameter param = getParameter(name, ParameterType.TC_INTEGER.get());
    return (param == null) ? nDefault : param.getIntValue().intValue();
  }

  @Override
  public void setParameterDate(Bundle bundle, String name, Date value) {
    Parameter param = getOrCreateParameter(bundle, name, ParameterType.TC_DATETIME.get());
    param = bundle.add(param);
    param.setDateValue(value);
  }

  @Override
  public Date getParameterDate(String name, Date dateDefault) {
    Parameter param = getParameter(name, ParameterType.TC_DATETIME.get());
    return (param == null) ? dateDefault : param.getDateValue();
  }

  private Parameter getParameter(String name, ParameterType paramtype) {
    Parameter param = PLDependencies.getParameterFinder().findByNameAndType(name, paramtype);
    return param;
  }

  /**
   * Because lookup includes the type, calling a setter with a name already stored under a
   * different type creates a second record of the new type rather than changing the existing one.
   */
  private Parameter getOrCreateParameter(Bundle bundle, String paramname, ParameterType paramtype) {
    Parameter param = getParameter(paramname, paramtype);
    if (param == null) {
      // A new record is created in the caller's bundle and given the name and type; the value
      // itself is set afterwards by the calling setter.
      param = new Parameter(bundle);
      param.setParameterName(paramname);
      param.setParameterType(paramtype);
    }
    return param;
  }
}
