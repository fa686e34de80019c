/*
 * Looks up the constructor of the implementation type bound to an entity type's delegate, and
 * checks those bindings across all entity types. A delegate given as a Java Class or a Gosu IType
 * is mapped through the entity type's metadata to an implementation type name. That name is
 * resolved through TypeSystem, and the constructor taking the entity type is chosen.
 * validateDelegateIfaceAndImplStatements repeats these lookups for every entity type and gathers
 * each failure into one error map. It throws once at the end, so all problems are reported
 * together.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.validator.ValidationException;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrorMap;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeFactory;

import gw.entity.IEntityType;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EntityDelegateRepository {


    /**
     * One shared instance; the private constructor leaves getInstance as the only way to reach it,
     * and the class holds no other state.
     */
    private static EntityDelegateRepository INSTANCE = new EntityDelegateRepository();

    public static EntityDelegateRepository getInstance() {
        return INSTANCE;
    }


    private EntityDelegateRepository() {
    }

    IConstructorHandler getDelegateImplConstructor(IEntityType delegatingType, Class delegateType) {
        // A missing mapping for the Java delegate class throws IllegalStateException instead of
        // returning null.
        String delegateImplTypeName = ((IEntityTypeInternal) delegatingType).getTypeForDelegateClass(delegateType);
        if (delegateImplTypeName == null) {
            throw new IllegalStateException("No definition for delegate of type " + delegateType + " on entity type " + delegatingType);
        }
        IConstructorHandler retVal = extractConstructorFromDelegateImplType(delegateImplTypeName, delegatingType);
        return retVal;
    }

    /**
     * <p>Retrieves the IConstructorHandler for the implementation class of a given Gosu delegate type.  This handler may
     * be thought of as returning a new instance of the delegate implementation type.
     *
     * @param delegatingType the entity type declaring the delegate.
     * @param delegateType the Gosu delegate type.
     * @return an {@link IConstructorHandler} that may be used to create instances of the bound delegate implementation type.
     */
    IConstructorHandler getDelegateImplConstructor(IEntityTypeInternal delegatingType, IType delegateType) {
        String delegateImplTypeName = delegatingType.getTypeForDelegateIType(delegateType);
        if (delegateImplTypeName == null) {
            throw new IllegalStateException("No definition for delegate of type " + delegateType + " on entity type " + delegatingType);
        }
        IConstructorHandler retVal = extractConstructorFromDelegateImplType(delegateImplTypeName, delegatingType);
        return retVal;
    }

    /**
     * Resolution has two steps, name to IType and then IType to constructor. Each step turns a
     * failure into an IllegalStateException that names the types, and the validators record that
     * message as their error text.
     */
    IConstructorHandler extractConstructorFromDelegateImplType(String delegateImplTypeName, IEntityType delegatingType) {
        IType implType = getDelegateImpType(delegateImplTypeName, delegatingType);
        IConstructorHandler retVal = getConstructorForDelegateImplType(delegateImplTypeName, delegatingType, implType);
        return retVal;
    }

    private IConstructorHandler getConstructorForDelegateImplType(String delegateImplTypeName, IEntityType delegatingType, IType implType) {
        ITypeInfo implTypeInfo = implType.getTypeInfo();
        // The implementation needs a constructor that can be called with one argument of the
        // delegating entity type. For example, a delegate declared on entity type X must offer a
        // constructor callable with an X.
        IConstructorInfo constuctor = implTypeInfo.getCallableConstructor(new IType[]{delegatingType});
        if (constuctor == null) {
            throw new IllegalStateException("No constructor for delegate impl type " + delegateImplTypeName + " declared by " + delegatingType.getName()
                    + " exists that takes an argument of type " + delegatingType);
        }
        IConstructorHandler retVal = constuctor.getConstructor();
        return retVal;
    }

    IType getDelegateImpType(String delegateImplTypeName, IEntityType delegatingType) {
        IType implType = null;
        try {
            // Any exception from the type lookup is rethrown as IllegalStateException with the
            // implementation and entity type names, without the original exception as its cause.
            implType = TypeSystem.getByFullName(delegateImplTypeName);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot resolve delegate impl type " + delegateImplTypeName + " declared by " + delegatingType);
        }
        return implType;
    }

    public void validateDelegateIfaceAndImplStatements() {
        ValidatorErrorMap validationErrors = new ValidatorErrorMap();
        EntityIntrinsicTypeFactory entityTypeFactory = MetadataDependencies.getIntrinsicTypeFactory();
        Set allTypes = entityTypeFactory.getAllEntityTypes();
        // Every entity type runs through three checks: declared interface names resolve, Java
        // delegate classes have a constructible implementation, and Gosu delegate types have a
        // Gosu implementation with a suitable constructor.
        for (Iterator iterator = allTypes.iterator(); iterator.hasNext();) {
            IEntityTypeInternal entityType = (IEntityTypeInternal) iterator.next();
            validateDeclaredIfacesExist(validationErrors, entityType);
            validateJavaIfaceDecls(validationErrors, entityType);
            validateGosuIfaceDecls(validationErrors, entityType);
        }
        // Runs only after all types have been checked; when no errors were collected the method
        // returns normally.
        maybeThrowExceptionForValidationErrors(validationErrors);
    }

    private void validateDeclaredIfacesExist(ValidatorErrorMap validationErrors, IEntityTypeInternal entityType) {
        List<String> delegateIFaces = entityType.getDelegateIFacesDeclaredInObjectData();
        for (String delegateIFace : delegateIFaces) {
            try {
                // Only resolvability is checked here; a RuntimeException from the lookup is
                // recorded against the entity type's name.
                TypeSystem.getByFullName(delegateIFace);
            } catch (RuntimeException e) {
                validationErrors.addError(entityType.getName(), "Delegate interface class " + delegateIFace + " does not exist");
            }
        }
    }

    private void validateGosuIfaceDecls(ValidatorErrorMap validationErrors, IEntityTypeInternal entityType) {
        Set<IType> delegateITypes = entityType.getDelegateTypes();
        for (IType delegateIType : delegateITypes) {
            String intrinsicType = entityType.getTypeForDelegateIType(delegateIType);
            // Errors from the Gosu-implementation check do not stop the constructor lookup below,
            // so one delegate can add more than one error.
            validateGosuIFaceHasGosuImpl(entityType, delegateIType, intrinsicType, validationErrors);
            try {
                getDelegateImplConstructor(entityType, delegateIType);
            } catch (Exception e) {
                validationErrors.addError(entityType.getName(), e.getMessage());
            }
        }
    }

    void validateGosuIFaceHasGosuImpl(IType delegatingType, IType delegateIType, String intrinsicType, ValidatorErrorMap validationErrors) {
        IType implType = null;
        try {
            implType = TypeSystem.getByFullName(intrinsicType);
        } catch (Exception e) {
            validationErrors.addError(delegatingType.getName(), e.getMessage());
            return;
        }
        // An implementation that resolves but is not a Gosu class is reported; a resolvable Gosu
        // class adds no error here.
        if (!(implType instanceof IGosuClass)) {
            validationErrors.addError(delegatingType.getName(), "The impl attribute for the Gosu delegate interface " + delegateIType.getName()
                    + " specifies a non-Gosu class.");
            return;
        }
    }

    void validateImplImplementsDelegateGosuIface(IType delegatingType, IType delegateIType, IType implType, ValidatorErrorMap validationErrors) {
        // Checks only assignability: an error is recorded when the implementation type is not a
        // subtype of the delegate interface.
        if (!delegateIType.isAssignableFrom(implType)) {
            validationErrors.addError(delegatingType.getName(), "The delegate impl class " + implType.getName() + " does not implement the delegate interface " + delegateIType.getName());
        }
    }

    private void validateJavaIfaceDecls(ValidatorErrorMap validationErrors, IEntityTypeInternal entityType) {
        Set<Class> delegateClasses = entityType.getDelegateClasses();
        for (Class delegateClass : delegateClasses) {
            try {
                // Each failing Java delegate class adds its exception message under the entity
                // type's name, and the loop continues with the next class.
                getDelegateImplConstructor(entityType, delegateClass);
            } catch (Exception e) {
                validationErrors.addError(entityType.getName(), e.getMessage());
            }
        }
    }

    private void maybeThrowExceptionForValidationErrors(ValidatorErrorMap errorMap) {
        // Logs the collected errors before throwing a ValidationException that carries the whole
        // map.
        if (errorMap.size() > 0) {
            errorMap.logErrors();
            throw new ValidationException(errorMap);
        }

    }

}
