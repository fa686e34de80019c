/*
 * Holds one lazily created list of entity validators and one of typelist validators, and runs each
 * validator against a node. Every error a validator reports is tagged with the validator's class
 * name before it is passed to the node. Validators run in the order they were registered. They are
 * created once per registry, so any state a validator keeps lasts until the registry is cleared
 * and rebuilt on the next getInstance call.
 */
package com.elnovio.commons.metadata.internal.validator;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elnovio.commons.metadata.internal.validator.entity.base.ColumnIsValid;
import com.elnovio.commons.metadata.internal.validator.entity.base.ImplementsInterfaceIsValid;
import com.elnovio.commons.metadata.internal.validator.entity.base.SpatialColumnIsNotLoadable;
import com.elnovio.commons.metadata.internal.validator.entity.base.ViewEntityValidator;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IEntityValidatableNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.util.concurrent.LockingLazyVar;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class MetadataValidatorRegistry {
  /**
   * Created on the first getInstance call. clear and resetRegistry drop it, so the next call
   * builds a new registry with fresh validator objects.
   */
  private static final LockingLazyVar<MetadataValidatorRegistry> _instance = new LockingLazyVar<MetadataValidatorRegistry>() {
    @Override
    protected MetadataValidatorRegistry init() {
      return new MetadataValidatorRegistry();
    }
  };

  private final List<EntityValidator> _entityValidators = new ArrayList<EntityValidator>();
  private final List<TypelistValidator> _typelistValidators = new ArrayList<TypelistValidator>();

  private MetadataValidatorRegistry() {
    initValidators();
  }

  public static void clear() {
    _instance.clear();
  }

  /**
   * Registration order is the run order in validateEntity, so ColumnIsValid reports its errors for
   * an entity before the view, interface and spatial validators report theirs.
   */
  private void initValidators() {
    addEntityValidator(new ColumnIsValid());
    addEntityValidator(new ViewEntityValidator());
    addEntityValidator(new ImplementsInterfaceIsValid());
    addEntityValidator(new SpatialColumnIsNotLoadable());
  }

  public static MetadataValidatorRegistry getInstance() {
    return _instance.get();
  }

  /**
   * Reset the registry singleton, so that the next call to getInstance() creates a new registry.
   */
  public static void resetRegistry() {
    _instance.clear();
  }

  /**
   * Each validator gets its own error sink, so every message carries that validator's class name.
   * Validators run in sequence even when earlier ones report errors.
   */
  public void validateEntity(EntityNodeBase entity) {
    for (EntityValidator validator : _entityValidators) {
      validator.validate(entity, new ValidatorErrorsImpl(entity, validator.getClass())
      );
    }
  }

  public void validateTypelist(TypelistNode typelist) {
    for (TypelistValidator validator : _typelistValidators) {
      validator.validate(typelist, new ValidatorErrorsImpl(typelist, validator.getClass()));
    }
  }

  /**
   * Tells whether a validator of the given class, or of a subclass, is registered.
   */
  boolean hasEntityValidator(final Class<? extends EntityValidator> validatorClass) {
    return hasValidator(_entityValidators, validatorClass);
  }

  boolean hasTypelistValidator(final Class<? extends TypelistValidator> validatorClass) {
    return hasValidator(_typelistValidators, validatorClass);
  }

  /**
   * Iterables.find throws NoSuchElementException when nothing matches, and that is turned into
   * false. isInstance makes subclasses match too.
   */
  private <T> boolean hasValidator(Iterable<T> validators, final Class<? extends T> validatorClass) {
    boolean found;
    try {
      Iterables.find(validators, new Predicate<T>() {
        public boolean apply(T input) {
          return validatorClass.isInstance(input);
        }
      });
      found = true;
    } catch (NoSuchElementException e) {
      found = false;
    }
    return found;
  }

  private void addEntityValidator(EntityValidator entityValidator) {
    _entityValidators.add(entityValidator);
  }

  private void addTypelistValidator(TypelistValidator typelistValidator) {
    _typelistValidators.add(typelistValidator);
  }


  /**
   * Adapts a validatable node to ValidatorErrors. For a ColumnIsValid error, the stored message
   * becomes "ColumnIsValid - " followed by the localized text, while severity, code, location and
   * factory pass through unchanged.
   */
  private static class ValidatorErrorsImpl implements ValidatorErrors {
    private final IEntityValidatableNode _type;
    private final Class<?> _validatorClass;

    private ValidatorErrorsImpl(IEntityValidatableNode type, final Class<?> validatorClass) {
      _type = type;
      _validatorClass = validatorClass;
    }

    public void addError(ValidationErrorSeverity severity, int errorCode, String error, PLXMLNode location, ErrorNodeFactory errorNodeFactory) {
      _type.addError(severity, errorCode, _validatorClass.getSimpleName() + " - " + error, location, errorNodeFactory);
    }
  }
}
