package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * The annotation gives the typelist name with a typekey prefix, while TYPE below is built from the
 * bare name UpgradeExecutionTimeType.
 */
@TypeListName(name = "typekey.UpgradeExecutionTimeType")
public final class UpgradeExecutionTimeType extends TypeKeyImpl {
  /**
   * Cache of UpgradeExecutionTimeType with code {@code bootstrapmregs}
   */
  public static final UpgradeExecutionTimeTypeCache TC_BOOTSTRAPMREGS;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code checkdbstate}
   */
  public static final UpgradeExecutionTimeTypeCache TC_CHECKDBSTATE;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code copytoshadowtables}
   */
  public static final UpgradeExecutionTimeTypeCache TC_COPYTOSHADOWTABLES;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code custompostupgrade}
   */
  public static final UpgradeExecutionTimeTypeCache TC_CUSTOMPOSTUPGRADE;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code custompreupgrade}
   */
  public static final UpgradeExecutionTimeTypeCache TC_CUSTOMPREUPGRADE;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code dbparameters}
   */
  public static final UpgradeExecutionTimeTypeCache TC_DBPARAMETERS;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code dbspaceafter}
   */
  public static final UpgradeExecutionTimeTypeCache TC_DBSPACEAFTER;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code dbspacebefore}
   */
  public static final UpgradeExecutionTimeTypeCache TC_DBSPACEBEFORE;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code encryptdecrypt}
   */
  public static final UpgradeExecutionTimeTypeCache TC_ENCRYPTDECRYPT;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code executesteps}
   */
  public static final UpgradeExecutionTimeTypeCache TC_EXECUTESTEPS;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code gensteps}
   */
  public static final UpgradeExecutionTimeTypeCache TC_GENSTEPS;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code genviewsteps}
   */
  public static final UpgradeExecutionTimeTypeCache TC_GENVIEWSTEPS;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code postrowcounts}
   */
  public static final UpgradeExecutionTimeTypeCache TC_POSTROWCOUNTS;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code prerowcounts}
   */
  public static final UpgradeExecutionTimeTypeCache TC_PREROWCOUNTS;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code syncindexes}
   */
  public static final UpgradeExecutionTimeTypeCache TC_SYNCINDEXES;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code verifyschema}
   */
  public static final UpgradeExecutionTimeTypeCache TC_VERIFYSCHEMA;

  /**
   * Cache of UpgradeExecutionTimeType with code {@code vtbeforeschemadiff}
   */
  public static final UpgradeExecutionTimeTypeCache TC_VTBEFORESCHEMADIFF;

  /**
   * Instance that represents the typelist.
   */
  public static final TypeListIntrinsicTypeCache<UpgradeExecutionTimeType> TYPE;

  static {
    // TYPE is assigned first because every TC_ constant below reads it through the qualified class
    // name, which the compiler does not check for definite assignment. If it were moved later,
    // those caches would be built with a null typelist.
    TYPE = new TypeListIntrinsicTypeCache<UpgradeExecutionTimeType>("UpgradeExecutionTimeType");
    // Each constant holds only the typelist and a code string. The key object is fetched through
    // the cache when get() is called. The code strings, not the field names, are what getTypeKey
    // matches.
    TC_BOOTSTRAPMREGS = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "bootstrapmregs");
    TC_CHECKDBSTATE = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "checkdbstate");
    TC_COPYTOSHADOWTABLES = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "copytoshadowtables");
    TC_CUSTOMPOSTUPGRADE = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "custompostupgrade");
    TC_CUSTOMPREUPGRADE = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "custompreupgrade");
    TC_DBPARAMETERS = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "dbparameters");
    TC_DBSPACEAFTER = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "dbspaceafter");
    TC_DBSPACEBEFORE = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "dbspacebefore");
    TC_ENCRYPTDECRYPT = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "encryptdecrypt");
    TC_EXECUTESTEPS = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "executesteps");
    TC_GENSTEPS = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "gensteps");
    TC_GENVIEWSTEPS = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "genviewsteps");
    TC_POSTROWCOUNTS = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "postrowcounts");
    TC_PREROWCOUNTS = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "prerowcounts");
    TC_SYNCINDEXES = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "syncindexes");
    TC_VERIFYSCHEMA = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "verifyschema");
    TC_VTBEFORESCHEMADIFF = new UpgradeExecutionTimeTypeCache(UpgradeExecutionTimeType.TYPE, "vtbeforeschemadiff");
  }

  /**
   * See {@link TypeKeyImpl#TypeKeyImpl(gw.entity.ITypeList,String) TypeKeyImpl}.
   */
  public UpgradeExecutionTimeType(final ITypeList type, final String code) {
    super(type, code);
  }

  /**
   * See {@link TypeListIntrinsicTypeCache#getTypeKey(String)}.
   */
  public static UpgradeExecutionTimeType getTypeKey(final String code) {
    // Assumes the typelist entry for this code is an UpgradeExecutionTimeType; an entry
    // of any other class throws ClassCastException.
    return UpgradeExecutionTimeType.TYPE.get().getTypeKey(code);
  }

  /**
   * See {@link TypeListIntrinsicTypeCache#getTypeKeys(boolean)}.
   */
  public static List<UpgradeExecutionTimeType> getAllTypeKeys() {
    return UpgradeExecutionTimeType.TYPE.get().getTypeKeys(true);
  }

  /**********************************************************************
   * Specialized serialization support
   **********************************************************************/

  @Override
  public Object readResolve() {
    // Java serialization calls this after reading an object and substitutes the returned value. A
    // deserialized key therefore becomes whatever getTypeKey yields for the same code, not the
    // freshly read copy.
    return getTypeKey(this.getCode());
  }

  /**
   * Pairs a typelist with one code and hands back the key on request. get() narrows the generic
   * key to this class.
   */
  public static class UpgradeExecutionTimeTypeCache extends TypeKeyCache {
    public UpgradeExecutionTimeTypeCache(final TypeListIntrinsicTypeCache cache, final String code) {
      super(cache, code);
    }

    public UpgradeExecutionTimeType get() {
      // Each call goes back to getKey. The cast throws ClassCastException if the cache yields a
      // key of another class.
      return (UpgradeExecutionTimeType) super.getKey();
    }
  }
}
