/*
 * Presents a MethodDefinition to the Gosu type system as method info owned by a type info. Its
 * annotations are converted once, in the constructor, into a map from annotation type to info
 * list, and every annotation query and the deprecation checks read that map. Parameter and return
 * types are stored lazily in the definition and resolved on each request, while calls are
 * delegated to the definition's call handler.
 */
package com.elnovio.pl.web.config;

import gw.lang.Deprecated;
import gw.lang.GosuShop;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.MethodInfoBase;
import gw.lang.reflect.SimpleParameterInfo;
import gw.lang.reflect.TypeSystem;
import gw.util.SpaceEfficientHashMap;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PCFMethodInfo extends MethodInfoBase {

    private MethodDefinition _function;
    private Map<IType, List<IAnnotationInfo>> _declaredAnnotations;

    protected PCFMethodInfo(ITypeInfo container, MethodDefinition function) {
        super(container);
        _function = function;
        _declaredAnnotations = new SpaceEfficientHashMap<IType, List<IAnnotationInfo>>();
        // A definition without annotations leaves the map empty, so lookups report no annotations
        // rather than failing.
        if (function.getAnnotations() != null) {
            for (Annotation annotation : function.getAnnotations()) {
                IType type = TypeSystem.get(annotation.annotationType());
                IAnnotationInfo annotationInfo = GosuShop.getAnnotationInfoFactory().create(type, annotation);
                annotationInfo.setContainer(this);
                // Several annotations of the same type are kept together in one list, in their
                // declared order.
                List<IAnnotationInfo> infoList = _declaredAnnotations.get(type);
                if (infoList == null) {
                    infoList = new ArrayList<IAnnotationInfo>();
                    _declaredAnnotations.put(type, infoList);
                }
                infoList.add(annotationInfo);
            }
        }
    }

    public IParameterInfo[] getParameters() {
        LazyType[] argTypes = _function.argTypes;
        // A fresh array is built on every call, resolving each lazy argument type; position i
        // becomes the parameter's index.
        IParameterInfo[] params = new IParameterInfo[argTypes.length];
        for (int i = 0; i < argTypes.length; i++) {
            LazyType argType = argTypes[i];
            params[i] = new SimpleParameterInfo(this, argType.get(), i);
        }
        return params;
    }

    public IType getReturnType() {
        return (IType) _function.returnType.get();
    }

    public IMethodCallHandler getCallHandler() {
        getOwnersType().isValid();  // make sure the type loader for the function is initialized
        return _function.getMethodCallHandler();
    }

    public String getName() {
        return _function.name;
    }

    public String getDisplayName() {
        return _function.name;
    }


    @Override
  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
        return _declaredAnnotations;
    }

    public boolean isStatic() {
        return _function.isStatic();
    }

    public boolean isPublic() {
        // Reported public regardless of the definition.
        return true;
    }

    public boolean hasAnnotation(IType type) {
        return _declaredAnnotations.containsKey(type);
    }

    public List<IAnnotationInfo> getAnnotation(IType type) {
        List<IAnnotationInfo> annotations = _declaredAnnotations.get(type);
        // An absent type yields an empty immutable list, never null, which getDeprecatedReason
        // relies on.
        return annotations != null ?
                annotations :
                Collections.<IAnnotationInfo>emptyList();
    }

    /**
     * Returns the same map instance as getDeclaredAnnotations.
     */
    public Map<IType, List<IAnnotationInfo>> getAnnotations() {
        return _declaredAnnotations;
    }

    public boolean isDeprecated() {
        return hasAnnotation(getDeprecatedAnnotation());
    }

    public String getDeprecatedReason() {
        List<IAnnotationInfo> annotation = getAnnotation(getDeprecatedAnnotation());
        if (annotation.isEmpty()) {
            return null;
        }
        // Only the first Deprecated annotation is consulted; its value supplies the reason.
        Deprecated value = (Deprecated) annotation.get(0).getValue();
        return value.value();
    }

    /**
     * Looked up anew on each call to get the key for Deprecated in the annotation map.
     */
    private IType getDeprecatedAnnotation() {
        return  TypeSystem.get(Deprecated.class);
    }
}
