/*
 * Keeps a lazily built list of names of Gosu classes that carry the gw.servlet.Servlet annotation,
 * and updates it from type loader events. The list is built under the type system's global lock on
 * the first getServletClasses call. It comes from the type info database's usage records when that
 * database is initialized, and otherwise from a scan of every type name in the default Gosu class
 * loader. Created and refreshed types are re-checked, deleted ones removed, and refreshed() drops
 * the list so the next read rebuilds it.
 */
package com.elnovio.pl.system.servlet;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoaderListener;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.tidb.IFeatureInfoId;
import gw.lang.tidb.IFeatureInfoRecord;
import gw.lang.tidb.TypeInfoDatabaseInit;
import gw.util.concurrent.LazyVar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class GosuServletRegistry implements ITypeLoaderListener {

  public static IType getServletAnnotationType() {
    return TypeSystem.getByFullName("gw.servlet.Servlet");
  }

  /**
   * Created at class load, so its constructor registers the weak listener at once; this field
   * keeps it alive.
   */
  private static GosuServletRegistry _instance = new GosuServletRegistry();

  public static GosuServletRegistry getInstance() {
    return _instance;
  }

  private LazyVar<List<String>> _classes = new LazyVar<List<String>>(TypeSystem.getGlobalLock()) {
    @Override
    protected List<String> init() {
      List<String> retValue = new ArrayList<String>();
      // Without a default class loader the list stays empty.
      if (GosuClassTypeLoader.getDefaultClassLoader() != null) {
        if (TypeInfoDatabaseInit.isInitialized()) {
          Set<IFeatureInfoRecord> recordSet = TypeInfoDatabaseInit.getFeatureInfoRecordFinder().findUsages(getServletAnnotationType().getTypeInfo());
          for (IFeatureInfoRecord infoRecord : recordSet) {
            // Keeps only reads of the annotation that are not inside a type-reference feature; the
            // class name comes from the qualifying enclosing feature.
            if (infoRecord.getDefUse() == IFeatureInfoRecord.DefUse.READ && IFeatureInfoId.FeatureType.TYPEREF != infoRecord.getEnclosingFeatureInfoID().getFeatureType()) {
              IType type = TypeSystem.getByFullName(infoRecord.getQualifyingEnclosingFeatureInfoID().getFeatureName().toString());
              retValue.add(type.getName());
            }
          }
        } else {
          //TODO - does expanding the set of root class names work as well here? or better?
          SortedSet<CharSequence> classes = new TreeSet<CharSequence>(GosuClassTypeLoader.getDefaultClassLoader().getAllTypeNames());
          IType webServiceAnnotation = getServletAnnotationType();
          for (CharSequence aClass : classes) {
            String typeName = (String) aClass;
            try {
              // Non-Gosu types fail the cast with ClassCastException and, like lookup failures,
              // are skipped.
              IGosuClass clazz = (IGosuClass) TypeSystem.getByFullName(typeName);
              if (clazz.hasInstanceOfAnnotationButDoNotCompileHeader(webServiceAnnotation)) {
                retValue.add(clazz.getName());
              }
            } catch (RuntimeException ex) {
              //ignore
            }
          }
        }
      }
      return retValue;
    }
  };

  public GosuServletRegistry() {
    TypeSystem.addTypeLoaderListenerAsWeakRef(this);
  }

  /**
   * Lookup errors inside the Runnable are ignored; only Gosu classes reach refreshedType.
   */
  public Runnable createdType(final String fullyQualifiedTypeName) {
    return new Runnable() {
      @Override
      public void run() {
        try {
          IType type = TypeSystem.getByFullName(fullyQualifiedTypeName);
          if (type instanceof IGosuClass) {
            refreshedType( type, false );
          }
        } catch (Exception e) {
          // do nothing
        }
      }
    };
  }

  /**
   * Does nothing before the list is built; otherwise it removes every matching entry.
   */
  public void deletedType(String fullyQualifiedTypeName) {
    if (_classes.isLoaded()) {
      Iterator<String> classIterator = _classes.get().iterator();
      while (classIterator.hasNext()) {
        String aClass = classIterator.next();
        if (aClass.equals(fullyQualifiedTypeName)) {
          classIterator.remove();
        }
      }
    }
  }

  /**
   * Removing before re-adding keeps a still-annotated class listed once and drops one that lost
   * its annotation.
   */
  public void refreshedType(IType type, boolean changed) {
    if (_classes.isLoaded()) {
      deletedType(type.getName());
      if (isServlet(type)) {
        _classes.get().add(type.getName());
      }
    }
  }

  public void refreshed()
  {
    _classes.clear();
  }

  private boolean isServlet(IType type) {
    if (type instanceof IGosuClass) {
      IType servletClass = getServletAnnotationType();
      // isAssignableFrom also counts subtypes of the Servlet annotation.
      for (IType iType : ((IGosuClass) type).getTypeInfo().getAnnotations().keySet()) {
        if (servletClass.isAssignableFrom(iType)) {
          return true;
        }
      }
    }
    return false;
  }

  public List<String> getServletClasses() {
    // Returns the live shared list that the listener callbacks change in place, building it on
    // first call.
    return _classes.get();
  }

}
