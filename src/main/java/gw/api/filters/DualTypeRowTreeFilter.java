/*
 * Routes each object to one of two predicates based on its runtime type. If that type is
 * structurally assignable to L's resolved type, the object is coerced to L and passed to the
 * content filter. Otherwise it is coerced to P and passed to the container filter. The two
 * resolvers are kept so the intrinsic type can report the actual parameterization.
 */
package gw.api.filters;

import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.IFunction1;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.ClassLazyTypeResolver;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * A row tree filter that applies the content filter to objects of type L and the container filter to all
 * other objects.
 */
public class DualTypeRowTreeFilter<P, L> implements com.elnovio.pl.web.iterator.data.DualTypeRowTreeFilter, IGosuClassObject {

  IFunction1<Boolean, P> _containerFilter;
  IFunction1<Boolean, L> _contentFilter;

  /**
   * Resolvers for P and L, evaluated again on every applyFilter and getIntrinsicType call.
   */
  final LazyTypeResolver typeparam$P;
  final LazyTypeResolver typeparam$L;

  static {
    Bootstrap.init();
  }

  public DualTypeRowTreeFilter(LazyTypeResolver containerResolver, LazyTypeResolver contentResolver, IFunction1<Boolean, P> containerFilter, IFunction1<Boolean, L> contentFilter) {
    this.typeparam$P = containerResolver;
    this.typeparam$L = contentResolver;
    _containerFilter = containerFilter;
    _contentFilter   = contentFilter;
  }

  public DualTypeRowTreeFilter(IFunction1<Boolean, P> containerFilter, IFunction1<Boolean, L> contentFilter) {
    // Both type parameters resolve to Object, so either branch coerces to Object.
    this(ClassLazyTypeResolver.Object, ClassLazyTypeResolver.Object, containerFilter, contentFilter);
  }

  public boolean applyFilter(Object obj) {
    // The decision uses each object's runtime type, not a declared type, so mixed rows in one tree
    // are routed individually.
    if(GosuRuntimeMethods.isStructurallyAssignable(typeparam$L.get(), TypeSystem.getFromObject(obj))){
      return (Boolean) ((IFunction1) _contentFilter).invoke(
        TypeAsTransformer.coerceValue(obj, typeparam$L.get(), TypeVariableCoercer.instance()));
    }else{
      return (Boolean) ((IFunction1) _containerFilter).invoke(
        TypeAsTransformer.coerceValue(obj, typeparam$P.get(), TypeVariableCoercer.instance()));
    }
  }


  @Override
  public IType getIntrinsicType() {
    // Reports this generic class parameterized with the currently resolved P and L types.
    return GosuRuntimeMethods.getType(this).getParameterizedType(typeparam$P.get(), typeparam$L.get());
  }

}
