package com.elnovio.pl.system.gosu.entity.impl;

import com.google.common.base.Objects;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.ScriptParameterPropertyInfo;
import com.elnovio.pl.system.gosu.entity.ScriptParameter;
import com.elnovio.pl.system.gosu.entity.gen.ScriptParameterStub;
import typekey.ScriptParameterType;

import gw.api.system.PLLoggerCategories;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;

import java.math.BigDecimal;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class ScriptParameterImpl extends ScriptParameterStub implements ScriptParameter, UpdateCallback, InsertCallback
{
  public void initNew()
  {
    // Default the parameter type so that (if not set at some point)
    // this will always return a valid value
    setParameterType(ScriptParameterType.TC_DECIMAL.get());
    super.initNew();
  }

  /**
   * The codes "group" and "user" are returned unchanged. Every other code gets "Value" appended,
   * e.g. "abc" gives "abcValue".
   */
  public String getAccessorName()
  {
    String code = getParameterType().getCode();

    if ("group".equals(getParameterType().getCode()) || "user".equals(code))
    {
      return code;
    }
    else
    {
      return (code + "Value");
    }
  }

  /**
   * Returns the value for the given ScriptParameterPropertyInfo.
   *
   * @param propInfo  the ScriptParameterPropertyInfo for which to fetch the value
   * @return  the value for the property
   */
  public Object getValue( ScriptParameterPropertyInfo propInfo )
  {
    Object value;
    IEntityPropertyInfo propertyInfo = propInfo.getParamPack().getProperty();

    // Link properties are read through the overload with the extra true flag. All other properties
    // use the plain overload.
    if (propertyInfo instanceof ILinkPropertyInfo)
      value = getFieldValue(propertyInfo, true);
    else
      value = getFieldValue( propertyInfo );

    // The decimal value comes back as a String. A null or empty string becomes null, and anything
    // else is parsed, so a non-numeric string throws NumberFormatException.
    if ( ObjectUtils.equals(propertyInfo, ScriptParameter.DECIMALVALUE_PROP.get()))
    {
      if ( (StringUtils.isEmpty((String)value)))
        value = null;
      else
        value = new BigDecimal((String)value);
    }

    return value;
  }

  /**
   * Looks up a script parameter for the given ScriptParameterPropertyInfo. If none exists, creates one with the
   * right defaults.  Doesn't allow the ScriptParameter to lose track of it's type if there's a property with the
   * same name but a different type.
   *
   * @param propInfo  the ScriptParameterPropertyInfo for which to fetch the ScriptParameter
   * @return  the new or found ScriptParameter
   * @throws IllegalArgumentException if a ScriptParameterPropertyInfo that is null is passed in
   */
  public static ScriptParameterImpl getOrCreateParameter(ScriptParameterPropertyInfo propInfo)
  {
    if ( propInfo == null )
      throw new IllegalArgumentException( "Tried to get or create a ScriptParameter for a null " +
          "ScriptParameterPropertyInfo" );

    // The lookup goes through the script parameter cache, keyed by the property info's name.
    ScriptParameterImpl sp = (ScriptParameterImpl) PLDependencies.getScriptParameterCache().
        getScriptParameterByName( propInfo.getName() );

    if ( sp == null )
    {
      // Uses its own bundle, committed before returning, so the new row is written regardless of
      // any bundle the caller holds.
      final EntityBundle b = new EntityBundleImpl();
      sp = (ScriptParameterImpl) ScriptParameter.TYPE.newInstance(b);

      sp.setParameterName( propInfo.getName() );
      // The type comes from the param pack, which overrides the TC_DECIMAL default set in initNew.
      sp.setParameterType(propInfo.getParamPack().getTypeTypekey());

      // Ensure that the default value is persisted to the database.
      sp.setFieldValue(propInfo.getParamPack().getProperty(), (propInfo.getParamPack().getDefaultValueForDB()));

      b.commit();
    }
    else if (!Objects.equal(sp.getParameterType(), propInfo.getParamPack().getTypeTypekey()))
    {
      // Don't let the application lose the meta-data on the type
      final EntityBundle b = new EntityBundleImpl();
      // The cached instance is added to a fresh bundle so it can be changed. The returned sp is
      // the result of add, not the cached object.
      sp = (ScriptParameterImpl) b.add(sp);
      sp.setParameterType(propInfo.getParamPack().getTypeTypekey());
      b.commit();
    }
    return sp;
  }

  /**
   * Runs as the UpdateCallback. It logs only the name, never the value.
   */
  public void beforeUpdate()
  {
    // Admin audit trail
    PLLoggerCategories.CONFIG.info("Script parameter " + getParameterName() + " value changed.");
  }

  /**
   * Runs as the InsertCallback. This includes rows created by getOrCreateParameter.
   */
  public void beforeInsert()
  {
    // Admin audit trail
    PLLoggerCategories.CONFIG.info("Script parameter " + getParameterName() + " value added.");
  }
}
