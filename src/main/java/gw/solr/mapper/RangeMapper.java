/*
 * Builds a Range query value from exactly two configured data properties, looked up through a data
 * holder and cast to Comparable. The base class keeps a lazy resolver for the element type, which
 * is used both for the lookups and for reporting a parameterized runtime type. The nested String,
 * Integer, Long and Double builders each fix that resolver and report their own unparameterized
 * type.
 */
package gw.solr.mapper;

import gw.api.util.Range;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.reflect.ClassLazyTypeResolver;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.solr.utils.PLSolrUtils;
import gw.xsd.config.solr_search_config.DataProperty;

import java.util.List;

import manifold.internal.runtime.Bootstrap;

public abstract class RangeMapper<T extends Comparable> implements ISolrQueryMapper<Range<T>>, IGosuClassObject {

  /**
   * Resolves T lazily; it is passed to both dataHolder.lookup calls and parameterizes the type
   * returned by getIntrinsicType.
   */
  final LazyTypeResolver typeParamResolver;

  static {
    Bootstrap.init();
  }

  public RangeMapper(LazyTypeResolver resolver) {
    typeParamResolver = resolver;
  }

  /**
   * The default resolver is Comparable, the bound declared on T.
   */
  public RangeMapper() {
    this(ClassLazyTypeResolver.Comparable);
  }

  /**
   * Supplies the element type that the Gosu count enhancement needs; it is resolved by full name
   * only when the count is taken.
   */
  private IType dataPropertyType() {
    return TypeSystem.getByFullName("gw.xsd.config.solr_search_config.DataProperty", "_default_");
  }

  @Override
  public Range<T> mapQuery(List<DataProperty> queryDataProperties, IDataHolder dataHolder) {
    // A null list leaves the count at 0, so the validate call receives false.
    int datapropCount = 0;
    if (queryDataProperties != null) {
      datapropCount = CoreIterableEnhancement.getCount(queryDataProperties, new LazyTypeResolver(this::dataPropertyType));
    }

    PLSolrUtils.validate(datapropCount == 2, "Range mapper requires exactly two criterion.");
    // The first property gives the lower bound and the second gives the upper bound; either one
    // may resolve to null.
    Comparable lower = (Comparable) dataHolder.lookup(typeParamResolver, queryDataProperties.get(0));
    Comparable upper = (Comparable) dataHolder.lookup(typeParamResolver, queryDataProperties.get(1));
    // Both bounds present give a closed range, for example 3 and 7 give Range.closed(3, 7). Only a
    // lower bound gives Range.from, only an upper bound gives Range.before, and neither gives a
    // null result.
    Range theRange = null;
    if (lower != null) {
      if (upper != null) {
        theRange = Range.closed(lower, upper);
      } else {
        theRange = Range.from(lower);
      }
    } else if (upper != null) {
      theRange = Range.before(upper);
    }
    return theRange;
  }

  /**
   * Parameterizes this object's runtime type with the resolved T; the nested builders override
   * this.
   */
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this).getParameterizedType(typeParamResolver.get());
  }

  public static class BuildStringRange extends RangeMapper<String> implements IGosuClassObject {
    static {
      Bootstrap.init();
    }

    public BuildStringRange() {
      super(ClassLazyTypeResolver.String);
    }

    /**
     * T is already fixed by the extends clause, so the plain runtime type is returned.
     */
    @Override
    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }
  }

  public static class BuildIntegerRange extends RangeMapper<Integer> implements IGosuClassObject {
    static {
      Bootstrap.init();
    }

    public BuildIntegerRange() {
      super(ClassLazyTypeResolver.Integer);
    }

    @Override
    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }
  }

  public static class BuildLongRange extends RangeMapper<Long> implements IGosuClassObject {
    static {
      Bootstrap.init();
    }

    public BuildLongRange() {
      super(ClassLazyTypeResolver.Long);
    }

    @Override
    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }
  }

  public static class BuildDoubleRange extends RangeMapper<Double> implements IGosuClassObject {
    static {
      Bootstrap.init();
    }

    public BuildDoubleRange() {
      super(ClassLazyTypeResolver.Double);
    }

    @Override
    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }
  }
}
