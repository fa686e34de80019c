/*
 * Serves script parameter values by combining two sources: parameter definitions (packs) read
 * lazily from an XML config file, and ScriptParameter rows cached by name and refreshed on a
 * configured interval. A pack supplies the property to read, the feature type and the default
 * value. A cached row, when present, supplies the stored value. getOrCreateParameter writes
 * missing rows, or updates changed types, in its own bundle. init() must run first, because
 * getParamPack finds packs through the cache registered with PLDependencies.
 */
package com.elnovio.pl.system.gosu.entity.impl;

import com.google.common.base.Objects;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.entity.ScriptParameterCache;
import com.elnovio.pl.system.gosu.entity.ScriptParameterPack;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ScriptParameter;

import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import gw.config.CommonServices;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.FileUtil;
import gw.pl.util.xml.XMLCodec;
import gw.pl.util.xml.XMLObjectSerializerRegistry;
import gw.util.concurrent.LocklessLazyVar;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class ScriptParameterCacheImpl extends RarelyChangingBeanDataCache implements ScriptParameterCache {
  private static final String TAG_SCRIPT_PARAMETERS = "script-parameters";

  static {
    // Runs on class load, so the XML codec can read pack elements before any packs are loaded.
    XMLObjectSerializerRegistry.register(ScriptParameterPack.class);
  }

  private static ScriptParameterCacheImpl _instance = null;

  /**
   * Creates the singleton only once, but re-registers it with PLDependencies on every call.
   */
  public static void init() {
    if (_instance == null) {
      _instance = new ScriptParameterCacheImpl();
    }
    PLDependencies.setScriptParameterCache(_instance);
  }

  /**
   * Loaded on the first get. A missing config file yields an empty array, so every pack lookup
   * returns null. An IOException while reading is rethrown unchecked.
   */
  private LocklessLazyVar<ScriptParameterPack[]> _packs = new LocklessLazyVar<ScriptParameterPack[]>() {
    @Override
    protected ScriptParameterPack[] init() {
      File file = PLConfigResourceKeys.SCRIPT_PARAMETERS_XML.getFile();
      if (! FileUtil.isFile(file)) {
        return new ScriptParameterPack[0];
      } else {
        XMLCodec xmlCodec  = null;
        try {
          xmlCodec  = new XMLCodec(FileUtil.getFileReader(file));
          List scriptParams = xmlCodec.readListElement(TAG_SCRIPT_PARAMETERS);
          xmlCodec.close();
          // The cast assumes every element read under the script-parameters tag is a
          // ScriptParameterPack.
          return (ScriptParameterPack[]) scriptParams.toArray(new ScriptParameterPack[scriptParams.size()]);
        } catch (IOException e) {
          throw new RuntimeException(e);
        } finally {
          if (xmlCodec != null) {
            xmlCodec.close();
          }
        }
      }
    }
  };

  private ScriptParameterCacheImpl() {
    super(ScriptParameter.TYPE, PLConfigParameters.ScriptParametersRefreshIntervalSecs);
  }

  public ScriptParameter getCachedValue(String scriptParameterName) {
    // The base class hands back the object built by createCacheState, which is why this cast
    // holds.
    ScriptParameterCacheState state = (ScriptParameterCacheState) getCacheState();
    return state._cachedScriptParameters.get(scriptParameterName);
  }

  @Override
  protected Object createCacheState() throws Exception {
    return new ScriptParameterCacheState();
  }

  /**
   * Inner class for holding all of the actual info related to any
   * current cache version.
   */

  private class ScriptParameterCacheState {
    private HashMap<String, ScriptParameter> _cachedScriptParameters;

    private ScriptParameterCacheState() {
      QueryImpl query = new QueryImpl(ScriptParameter.TYPE.get());
      IQueryBeanResult processor = query.getProcessor();
      Iterator<ScriptParameter> iterator = processor.iterator();
      _cachedScriptParameters = new HashMap<String, ScriptParameter>();

      while(iterator.hasNext()) {
        ScriptParameter scriptParameter = iterator.next();
        _cachedScriptParameters.put(scriptParameter.getParameterName(), scriptParameter);
      }

    }
  }

  /**
   * A null pack throws. With no cached row, a new row gets the pack's name, type and default
   * value, and is committed in a fresh bundle. With an existing row whose type differs, only the
   * type is updated; the stored value is left as is.
   */
  @Override
  public ScriptParameter getOrCreateParameter(ScriptParameterPack scriptParameter) {
    if (scriptParameter == null) {
      throw new IllegalArgumentException("Tried to get or create a ScriptParameter for a null ScriptParameterPack");
    }
    ScriptParameter sp = getCachedValue(scriptParameter.getName());
    if (sp == null) {
      Bundle b = new EntityBundleImpl();
      sp = new ScriptParameter(b);
      sp.setParameterName(scriptParameter.getName());
      sp.setParameterType(scriptParameter.getTypeTypekey());
      sp.setFieldValue(scriptParameter.getProperty(), scriptParameter.getDefaultValueForDB());
      b.commit();
    } else {
      // The equality check is null-safe, so a null type on either side compares without throwing.
      if (!Objects.equal(sp.getParameterType(), scriptParameter.getTypeTypekey())) {
        Bundle b = new EntityBundleImpl();
        sp = b.add(sp);
        sp.setParameterType(scriptParameter.getTypeTypekey());
        b.commit();
      }
    }
    return sp;
  }

  @Override
  public Object getParameterValue(String scriptParameterName) {
    ScriptParameter sp = getCachedValue(scriptParameterName);
    ScriptParameterPack paramPack = getParamPack(scriptParameterName);

    // Without a pack there is no property to read the value from, so an unknown name gives null.
    if (paramPack == null) {
      return null;
    } else if (sp == null) {
      Object value = paramPack.getValueFromPack();
      value = CommonServices.getCoercionManager().convertValue(value, paramPack.getFeatureType());
      return value;
    } else {
      IEntityPropertyInfo propertyInfo = paramPack.getProperty();
      Object value;
      // Link properties are read through getFieldValue. All other properties use the raw stored
      // value.
      if ( propertyInfo instanceof ILinkPropertyInfo ) {
        value = sp.getFieldValue(propertyInfo);
      } else {
        value = InternalMethods.asScriptParameterInternal(sp).getRawFieldValue(propertyInfo);
      }
      // The decimal value is read as a string. For example, "12.50" becomes BigDecimal 12.50,
      // while null or "" becomes null.
      if (ObjectUtils.equals(propertyInfo, ScriptParameter.DECIMALVALUE_PROP.get())) {
        if (StringUtils.isEmpty((String) value)) {
          value = null;
        } else {
          value = new BigDecimal((String) value);
        }
      }
      return value;
    }
  }

  @Override
  public ScriptParameterPack[] getParameterPacks() {
    return _packs.get();
  }

  @Override
  public ScriptParameterPack getParamPack(String scriptParameterName) {
    // Reads packs through the cache registered in PLDependencies and scans them linearly. The
    // first pack whose name equals the given name is returned.
    ScriptParameterPack[] parameterPacks = PLDependencies.getScriptParameterCache().getParameterPacks();
    for (ScriptParameterPack parameterPack : parameterPacks) {
      if (parameterPack.getName().equals(scriptParameterName)) {
        return parameterPack;
      }
    }

    return null;
  }
}
