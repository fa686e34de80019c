/*
 * Answers codegen's class queries from the IDE's Java source model. getClass looks a name up in
 * the module's production scope, with dependencies and libraries, and builds a ClassDescriptor
 * from the class's annotations, type parameters, direct interfaces and non-constructor methods.
 * toTypeDescriptor turns each PSI type into a TypeDescriptor along the way. Results are cached per
 * instance by class name. Type names that the model cannot resolve are matched against the
 * declaring file's single-type imports.
 */
package com.elnovio.pl.metadata.codegen.studio.psi;

import com.google.common.collect.Lists;
import com.elnovio.pl.metadata.codegen.classanalyzer.ArrayTypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassAnalyzer;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassDescriptorBuilder;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassTypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.MethodDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.MethodDescriptorBuilder;
import com.elnovio.pl.metadata.codegen.classanalyzer.ParametrizedTypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeParameterDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeParameterDescriptorBuilder;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeVarDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.WildcardTypeDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiImportStatement;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeVariable;
import com.intellij.psi.PsiWildcardType;
import com.intellij.psi.impl.source.PsiClassReferenceType;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PsiClassAnalyzer implements ClassAnalyzer {
  private final Module _module;
  /**
   * Keyed by the name passed to getClass; entries are never removed, so edits to a class after its
   * first lookup are not seen by this instance.
   */
  private Map<String, ClassDescriptor> _cache = new HashMap<String, ClassDescriptor>();

  public PsiClassAnalyzer(Module module) {
    _module = module;
  }

  public ClassDescriptor getClass(final String className) {
    ClassDescriptor result = _cache.get(className);
    if (result != null) {
      return result;
    }

    // PSI may only be read under a read action; runReadAction runs compute and returns its value
    // to this thread.
    result = ApplicationManager.getApplication().runReadAction(new Computable<ClassDescriptor>() {
      @Override
      public ClassDescriptor compute() {

        // The false flag leaves test sources out of the search scope.
        PsiClass psiClass = JavaPsiFacade.getInstance(_module.getProject()).findClass(
          className,
          GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(_module, false)
        );
        // Null for classes that are not found and for PSI classes rejected by isJavaClass.
        if (psiClass == null || !isJavaClass(psiClass)) {
          return null;
        }

        ClassDescriptorBuilder classBuilder = new ClassDescriptorBuilder();
        parseAnnotations(classBuilder, psiClass);
        parseClassTypeParameters(classBuilder, psiClass);
        parseInterfaces(classBuilder, psiClass);
        parseMethods(classBuilder, psiClass);

        return classBuilder.build();
      }
    });

    _cache.put(className, result);
    return result;
  }

  private void parseClassTypeParameters(ClassDescriptorBuilder classBuilder, PsiClass psiClass) {
    for (TypeParameterDescriptor typeParameterDescriptor : parseTypeParameters(psiClass, psiClass.getTypeParameters())) {
      classBuilder.withTypeParameter(typeParameterDescriptor);
    }
  }

  private void parseAnnotations(ClassDescriptorBuilder classBuilder, PsiClass psiClass) {
    PsiModifierList classModifiers = psiClass.getModifierList();
    if (classModifiers != null) {
      for (PsiAnnotation annotation : classModifiers.getAnnotations()) {
        classBuilder.withAnnotationType(new ClassTypeDescriptor(annotation.getQualifiedName()));
      }
    }
  }

  private void parseInterfaces(ClassDescriptorBuilder classBuilder, PsiClass psiClass) {
    // An interface lists its super-interfaces under extends, a class under implements; a class's
    // superclass is not recorded.
    PsiClassType[] ifaces = psiClass.isInterface() ?
        psiClass.getExtendsListTypes() :
        psiClass.getImplementsListTypes();
    for (PsiClassType _interface : ifaces) {
      classBuilder.withInterface(toTypeDescriptor(psiClass, _interface));
    }
  }

  private void parseMethods(ClassDescriptorBuilder classBuilder, PsiClass psiClass) {
    // getMethods gives the methods declared in this class, not inherited ones.
    for (PsiMethod method : psiClass.getMethods()) {
      if (!method.isConstructor()) {
        classBuilder.withMethod(toDescriptor(psiClass, method));
      }
    }
  }

  private boolean isJavaClass(PsiClass psiClass) {
    // Ignore Gosu PSI wrappers.
    return !psiClass.getClass().getName().contains("Gosu");
  }

  /**
   * Only parameter types are kept, not parameter names; parts are added in order: name, type
   * parameters, return type, thrown types, parameter types, annotations.
   */
  private static MethodDescriptor toDescriptor(PsiClass owner, PsiMethod method) {
    MethodDescriptorBuilder builder = new MethodDescriptorBuilder();
    builder.withName(method.getName());
    for (TypeParameterDescriptor typeParameterDescriptor : parseTypeParameters(owner, method.getTypeParameters())) {
      builder.withTypeParameter(typeParameterDescriptor);
    }
    builder.withReturnType(toTypeDescriptor(owner, method.getReturnType()));
    for (PsiClassType exception : method.getThrowsList().getReferencedTypes()) {
      builder.withExceptionType(toTypeDescriptor(owner, exception));
    }
    for (PsiParameter param : method.getParameterList().getParameters()) {
      builder.withParameterType(toTypeDescriptor(owner, param.getType()));
    }
    for (PsiAnnotation ann : method.getModifierList().getAnnotations()) {
      builder.withAnnotationType(new ClassTypeDescriptor(ann.getQualifiedName()));
    }
    return builder.build();
  }

  /**
   * Each bound comes from the extends list: <T extends Number & Comparable<T>> yields T with bound
   * Number and a parametrized Comparable whose argument is the type variable T.
   */
  private static List<TypeParameterDescriptor> parseTypeParameters(PsiClass owner, PsiTypeParameter[] typeParameters) {
    List<TypeParameterDescriptor> typeParameterDescriptors = Lists.newArrayList();
    for (PsiTypeParameter typeParameter : typeParameters) {
      TypeParameterDescriptorBuilder tpdBuilder = new TypeParameterDescriptorBuilder();
      tpdBuilder.withName(typeParameter.getName());
      PsiReferenceList extendsList = typeParameter.getExtendsList();
      PsiClassType[] referenceTypes = extendsList.getReferencedTypes();
      for (PsiClassType referenceType : referenceTypes) {
        tpdBuilder.withBound(toTypeDescriptor(owner, referenceType));
      }
      typeParameterDescriptors.add(tpdBuilder.build());
    }
    return typeParameterDescriptors;
  }

  private static TypeDescriptor toTypeDescriptor(PsiClass owner, PsiType type) {
    // A primitive becomes a class descriptor named by its keyword, e.g. int.
    if (type instanceof PsiPrimitiveType) {
      PsiPrimitiveType ppt = (PsiPrimitiveType) type;
      return new ClassTypeDescriptor(ppt.getCanonicalText());
    } else if (type instanceof PsiClassType) {
      PsiClassType pct = (PsiClassType) type;
      // Arguments are converted recursively: Map<String, List<T>> gives a parametrized Map with
      // arguments String and a parametrized List of type variable T.
      if (pct.getParameters().length > 0) {
        TypeDescriptor rawType = toTypeDescriptor(owner, pct.rawType());
        List<TypeDescriptor> typeArguments = new ArrayList<TypeDescriptor>(pct.getParameters().length);
        for (PsiType param : pct.getParameters()) {
          typeArguments.add(toTypeDescriptor(owner, param));
        }
        return new ParametrizedTypeDescriptor(rawType, typeArguments);
      } else if (pct instanceof PsiClassReferenceType) {
        PsiClassReferenceType pcrt = (PsiClassReferenceType) pct;
        String className = pcrt.getClassName();
        // A resolved type parameter becomes a type variable with its short name; any other
        // resolved class becomes its qualified name.
        PsiClass aClass = ((PsiClassType) type).resolve();
        if (aClass != null) {
          if (aClass instanceof PsiTypeParameter) {
            return new TypeVarDescriptor(className);
          } else {
            return new ClassTypeDescriptor(aClass.getQualifiedName());
          }
        }
        // An unresolved name falls back to a matching import, then to the reference's own text.
        String fqn = resolveWithImports(owner, className);
        if (fqn == null) {
          fqn = pcrt.getCanonicalText();
        }
        return new ClassTypeDescriptor(fqn);
      } else {
        // Class types that are neither parametrized nor reference types use their canonical text.
        return new ClassTypeDescriptor(pct.getCanonicalText());
      }
    } else if (type instanceof PsiArrayType) {
      PsiArrayType pat = (PsiArrayType) type;
      return new ArrayTypeDescriptor(toTypeDescriptor(owner, pat.getComponentType()));
    } else if (type instanceof PsiWildcardType) {
      PsiWildcardType pwt = (PsiWildcardType) type;
      if (pwt.isExtends()) {
        return WildcardTypeDescriptor.wildcardExtends(toTypeDescriptor(owner, pwt.getExtendsBound()));
      } else if (pwt.isSuper()) {
        return WildcardTypeDescriptor.wildcardSuper(toTypeDescriptor(owner, pwt.getSuperBound()));
      } else {
        return WildcardTypeDescriptor.wildcard();
      }
    } else if (type instanceof PsiTypeVariable) {
      return new TypeVarDescriptor(type.getCanonicalText());
    } else {
      // Any other PSI type, or null, ends here, and the exception aborts building the whole class.
      throw new IllegalArgumentException("Unsupported type: " + type);
    }
  }

  private static String resolveWithImports(PsiClass owner, String className) {
    // The cast requires the owner to sit in a Java file.
    PsiJavaFile container = (PsiJavaFile) owner.getContainingFile();
    PsiImportList list = container.getImportList();
    if (list != null) {
      // Only the import's last segment is compared with the name, and the first import that
      // matches wins.
      for (PsiImportStatement imp : list.getImportStatements()) {
        String fqn = imp.getQualifiedName();
        if (fqn != null) {
          // dot is where the separator must sit: for List and java.util.List (14 characters) it is
          // 14-4-1=9, the last '.', so the import matches; dot > 0 rejects an import that is the
          // bare name.
          int dot = fqn.length() - className.length() - 1;
          if (dot > 0 && fqn.charAt(dot) == '.' && fqn.endsWith(className)) {
            return fqn;
          }
        }
      }
    }
    // Null when no import matches, including files with no import list.
    return null;
  }
}
