/*
 * Builds a proxy class at run time with Javassist. The class extends the given superclass and
 * implements the superclass's direct interfaces plus the delegate classes and delegate interfaces.
 * A DelegateClassWrapper adds a lazy delegate and forwarding methods for each delegate class,
 * taking an adapter type from the Gosu type system when there is one, and a
 * DelegateInterfaceWrapper handles each delegate interface. The result is defined in this class's
 * own loader.
 */
package com.elnovio.commons.metadata.internal.delegate;

import com.elnovio.commons.entity.type2.IDelegateTypeInternal;

import gw.lang.parser.GosuClassPool;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javassist.CannotCompileException;
import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.NotFoundException;

public class EntityProxyClassGenerator {
  private List<? extends Class> _delegateClasses;
  private Class _superClass;
  private String _fullyQualifiedName;
  private List<? extends Class> _delegateIfaceClasses;

  /**
   * One pool is shared by every generator and is set up once in the static block.
   */
  private static ClassPool _classPool;

  static {
    // Stops Javassist from pruning class data once a class has been written out.
    ClassPool.doPruning = false;
    _classPool = GosuClassPool.getInstance();
    // Lets the pool find classes on this class's own class path.
    _classPool.appendClassPath(new ClassClassPath(EntityProxyClassGenerator.class));
  }

  public EntityProxyClassGenerator(Class superClass, List<? extends Class> delegateClasses, String fullyQualifiedName, List<? extends Class> delegateIfaceClasses) {
    _superClass = superClass;
    _delegateClasses = delegateClasses;
    _fullyQualifiedName = fullyQualifiedName;
    _delegateIfaceClasses = delegateIfaceClasses;
  }

  public Class generateDynamicClass() {
    CtClass ctClass = null;
    try {
      try {
        // A class already in the pool is converted as it stands, with no members added.
        ctClass = _classPool.get(_fullyQualifiedName);
      } catch (NotFoundException nfe) {
        // not in the pool yet; it is created below
      }

      if (ctClass == null) {
        ctClass = _classPool.makeClass(_fullyQualifiedName);

        ctClass.setSuperclass(_classPool.get(TypeNameUtil.getTypeName(_superClass)));

        List<CtClass> interfaces = new ArrayList<CtClass>();
        List<Class> superIfaces = new ArrayList<Class>();
        // Only the interfaces the superclass declares directly are copied, in declared order.
        for (int i = 0; i < _superClass.getInterfaces().length; i++) {
          Class aClass = _superClass.getInterfaces()[i];
          superIfaces.add(aClass);
        }
        addToImplementedInterfaces(_classPool, interfaces, superIfaces);
        addToImplementedInterfaces(_classPool, interfaces, _delegateClasses);
        addToImplementedInterfaces(_classPool, interfaces, _delegateIfaceClasses);
        ctClass.setInterfaces(interfaces.toArray(new CtClass[interfaces.size()]));

        // The same set is passed to every wrapper below for this class.
        HashSet<Method> addedMethods = new HashSet<Method>();
        if (_delegateClasses != null) {
          for (Class delegateClass : _delegateClasses) {
            IType delegateType = TypeSystem.get(delegateClass);
            String delegateAdapterType = null;
            // A delegate type that is not IDelegateTypeInternal gets no adapter, so its delegate
            // is built from this alone.
            if (delegateType instanceof IDelegateTypeInternal) {
              delegateAdapterType = ((IDelegateTypeInternal) delegateType).getAdapterTypeName();
            }
            if (delegateAdapterType != null) {
              new DelegateClassWrapper(_superClass, delegateClass).addMethodsAndFields(ctClass, delegateAdapterType, addedMethods);
            } else {
              new DelegateClassWrapper(_superClass, delegateClass).addMethodsAndFields(ctClass, addedMethods);
            }
          }
        }
        if (_delegateIfaceClasses != null) {
          for (Class delegateIfaceClass : _delegateIfaceClasses) {
            new DelegateInterfaceWrapper(_superClass, delegateIfaceClass).addMethodsAndFields(ctClass, addedMethods);
          }
        }
      }
      // Defines the class in the loader that EntityProxyClassFactory searches, so a later lookup
      // finds it instead of generating it again.
      return ctClass.toClass(getProxyClassLoader(), null);
    } catch (NotFoundException e) {
      throw new RuntimeException(e);
    } catch (CannotCompileException e) {
      throw new RuntimeException(e);
    }
  }

  private void addToImplementedInterfaces(ClassPool pool, List<CtClass> interfaces, List<? extends Class> ifacesToAdd) throws NotFoundException {
    // A null list adds nothing, and a type already present is skipped, so the interfaces keep
    // first-seen order without repeats.
    if (ifacesToAdd != null) {
      for (Class iface : ifacesToAdd) {
        CtClass ifaceCtClass = pool.get(TypeNameUtil.getTypeName(iface));
        if (!interfaces.contains(ifaceCtClass)) {
          interfaces.add(ifaceCtClass);
        }
      }
    }
  }

  public static ClassLoader getProxyClassLoader() {
    return EntityProxyClassGenerator.class.getClassLoader();
  }

}
