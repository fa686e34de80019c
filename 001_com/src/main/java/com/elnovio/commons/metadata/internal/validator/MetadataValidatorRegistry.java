/*
 * Holds one ordered list of validators for each kind of metadata node (entity, typelist, entity
 * extension, typelist extension) and runs them against a node on request. The registry is a lazily
 * built singleton whose constructor fills all four lists once, and every later validate call
 * reuses those same validator objects. Each validator gets its own ValidatorErrorsImpl, which
 * files messages on the node under the validator's class name. Callers therefore read results from
 * the node, not from a return value.
 */
package com.elnovio.commons.metadata.internal.validator;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elnovio.commons.metadata.internal.validator.entity.base.ArrayIsValid;
import com.elnovio.commons.metadata.internal.validator.entity.base.AtMostOneAutoincrementColumnPerTable;
import com.elnovio.commons.metadata.internal.validator.entity.base.CheckConstraintIsValid;
import com.elnovio.commons.metadata.internal.validator.entity.base.ColumnIsValid;
import com.elnovio.commons.metadata.internal.validator.entity.base.ColumnNameIsValid;
import com.elnovio.commons.metadata.internal.validator.entity.base.ColumnNamesAreUniquePerTableValidator;
import com.elnovio.commons.metadata.internal.validator.entity.base.CyclicGraphValidator;
import com.elnovio.commons.metadata.internal.validator.entity.base.DelegateInclusionValidator;
import com.elnovio.commons.metadata.internal.validator.entity.base.DelegateRequiresValidator;
import com.elnovio.commons.metadata.internal.validator.entity.base.DuplicateEntityJavaClassValidator;
import com.elnovio.commons.metadata.internal.validator.entity.base.DuplicateEntityTableNamesValidator;
import com.elnovio.commons.metadata.internal.validator.entity.base.EffDatedBranchProperlyDeclared;
import com.elnovio.commons.metadata.internal.validator.entity.base.EffDatedBranchValidator;
import com.elnovio.commons.metadata.internal.validator.entity.base.EffDatedContainerValidator;
import com.elnovio.commons.metadata.internal.validator.entity.base.EntityFileNameIsValid;
import com.elnovio.commons.metadata.internal.validator.entity.base.FinalAttributeValidator;
import com.elnovio.commons.metadata.internal.validator.entity.base.IndexIsValid;
import com.elnovio.commons.metadata.internal.validator.entity.base.LinkIsValid;
import com.elnovio.commons.metadata.internal.validator.entity.base.MaxIndexNameLength;
import com.elnovio.commons.metadata.internal.validator.entity.base.NoTwoColumnsWithTheSameName;
import com.elnovio.commons.metadata.internal.validator.entity.base.RemoveIndexIsValid;
import com.elnovio.commons.metadata.internal.validator.entity.base.SubtypeValidator;
import com.elnovio.commons.metadata.internal.validator.entity.base.TableNameIsValid;
import com.elnovio.commons.metadata.internal.validator.entity.base.TempTableValidator;
import com.elnovio.commons.metadata.internal.validator.entity.base.TypekeyIsValid;
import com.elnovio.commons.metadata.internal.validator.entity.base.ViewEntityFieldIsValid;
import com.elnovio.commons.metadata.internal.validator.entity.extensions.ExtendableEntityExtensionValidator;
import com.elnovio.commons.metadata.internal.validator.entity.extensions.ExtensionFieldOverridesValidator;
import com.elnovio.commons.metadata.internal.validator.entity.extensions.ExtensionTypesMatchValidator;
import com.elnovio.commons.metadata.internal.validator.typelist.base.DuplicateTypelistJavaClassValidator;
import com.elnovio.commons.metadata.internal.validator.typelist.base.DuplicateTypelistTableNamesValidator;
import com.elnovio.commons.metadata.internal.validator.typelist.base.TypelistCategoriesValidator;
import com.elnovio.commons.metadata.internal.validator.typelist.base.TypelistCodeValidator;
import com.elnovio.commons.metadata.internal.validator.typelist.base.TypelistFileNameIsValid;
import com.elnovio.commons.metadata.internal.validator.typelist.base.TypelistFiltersValidator;
import com.elnovio.commons.metadata.internal.validator.typelist.base.TypelistLocalizationValidator;
import com.elnovio.commons.metadata.internal.validator.typelist.extensions.FinalTypelistExtensionValidator;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ExtensionNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IEntityValidatableNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistExtensionNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.util.concurrent.LazyVar;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class MetadataValidatorRegistry {

  /**
   * Holder for the single registry. getInstance reads it and resetRegistry clears it; after a
   * clear, the next getInstance constructs a fresh registry with fresh validator objects.
   */
  private static final LazyVar<MetadataValidatorRegistry> _instance = new LazyVar<MetadataValidatorRegistry>() {
    @Override
    protected MetadataValidatorRegistry init() {
      return new MetadataValidatorRegistry();
    }
  };

  /**
   * The four lists are filled only during construction, since every add method is private and
   * called only from initValidators. Their iteration order is the run order.
   */
  private final List<EntityValidator> _entityValidators = new ArrayList<EntityValidator>();
  private final List<TypelistValidator> _typelistValidators = new ArrayList<TypelistValidator>();
  private final List<EntityExtensionValidator> _entityExtensionValidators = new ArrayList<EntityExtensionValidator>();
  private final List<TypelistExtensionValidator> _typelistExtensionValidators = new ArrayList<TypelistExtensionValidator>();

  /**
   * The constructor is private, so getInstance is the only way to obtain a registry.
   */
  private MetadataValidatorRegistry() {
    initValidators();
  }

  // Validators run in the order they are registered here
  private void initValidators() {
    // Extension and typelist validators go into separate lists, so registering them first has no
    // effect on when entity validators run. Order matters only within one list.
    addEntityExtensionValidator(new ExtendableEntityExtensionValidator());
    addEntityExtensionValidator(new ExtensionFieldOverridesValidator());
    addEntityExtensionValidator(new ExtensionTypesMatchValidator());
    addTypelistExtensionValidator(new FinalTypelistExtensionValidator());

    // Within this list, position is run position, so moving a line changes the order in which an
    // entity collects its messages.
    addEntityValidator(new NoTwoColumnsWithTheSameName());
    addEntityValidator(new ArrayIsValid());
    addEntityValidator(new AtMostOneAutoincrementColumnPerTable());
    addEntityValidator(new CyclicGraphValidator());
    addEntityValidator(new CheckConstraintIsValid());
    addEntityValidator(new ColumnIsValid());
    addEntityValidator(new ViewEntityFieldIsValid());

    addEntityValidator(new ColumnNamesAreUniquePerTableValidator());
    addEntityValidator(new DelegateInclusionValidator());
    addEntityValidator(new DelegateRequiresValidator());
    addEntityValidator(new DuplicateEntityTableNamesValidator());
    addEntityValidator(new EffDatedBranchProperlyDeclared());
    addEntityValidator(new EffDatedBranchValidator());
    addEntityValidator(new EffDatedContainerValidator());
    addEntityValidator(new FinalAttributeValidator());
    addEntityValidator(new IndexIsValid());
    addEntityValidator(new RemoveIndexIsValid());
    addEntityValidator(new LinkIsValid());
    addEntityValidator(new ColumnNameIsValid());
    addEntityValidator(new TableNameIsValid());
    addEntityValidator(new MaxIndexNameLength());
    addEntityValidator(new SubtypeValidator());
    addEntityValidator(new TempTableValidator());
    addEntityValidator(new TypekeyIsValid());

    addEntityValidator(new DuplicateEntityJavaClassValidator());
    addEntityValidator(new EntityFileNameIsValid());

    addTypelistValidator(new DuplicateTypelistTableNamesValidator());
    addTypelistValidator(new TypelistCategoriesValidator());
    addTypelistValidator(new TypelistCodeValidator());
    addTypelistValidator(new TypelistFiltersValidator());
    addTypelistValidator(new TypelistLocalizationValidator());
    addTypelistValidator(new DuplicateTypelistJavaClassValidator());
    addTypelistValidator(new TypelistFileNameIsValid());
  }

  /**
   * Each call returns the same instance until resetRegistry is called.
   */
  public static MetadataValidatorRegistry getInstance(){
    return _instance.get();
  }

  /**
   * Validator objects live as long as the registry, so any state they keep across nodes lasts
   * until this reset.
   */
  public static void resetRegistry(){
    _instance.clear();
  }

  /**
   * Runs every entity validator on the node in registration order. Nothing is returned, and errors
   * that a validator records do not stop the loop, because they are only added to the node.
   */
  public void validateEntity(EntityNodeBase entityNode) {
    for (EntityValidator validator : _entityValidators) {
      // A new errors object per validator ties each message to that validator's class. For
      // example, TableNameIsValid reporting "bad name" gives the node "TableNameIsValid - bad
      // name".
      validator.validate(entityNode, new ValidatorErrorsImpl(entityNode, validator.getClass()));
    }
  }

  /**
   * Typelist counterpart of validateEntity: it uses the typelist list and attaches messages to
   * typelistNode.
   */
  public void validateTypelist(TypelistNode typelistNode) {
    for (TypelistValidator validator : _typelistValidators) {
      validator.validate(typelistNode, new ValidatorErrorsImpl(typelistNode, validator.getClass()));
    }
  }

  /**
   * Errors found while checking the extension are attached to the base entity, not to the
   * extension node, because the ValidatorErrorsImpl is built on entity.
   */
  public void validateEntityExtension(ExtensionNodeBase extension, EntityNodeBase entity) {
    for (EntityExtensionValidator validator : _entityExtensionValidators) {
      validator.validate(extension, entity, new ValidatorErrorsImpl(entity, validator.getClass()));
    }
  }

  /**
   * Follows the same pattern as validateEntityExtension: messages land on the typelist the
   * extension applies to.
   */
  public void validateTypelistExtension(TypelistExtensionNodeBase extension, TypelistNode typelist) {
    for (TypelistExtensionValidator validator : _typelistExtensionValidators) {
      validator.validate(extension, typelist, new ValidatorErrorsImpl(typelist, validator.getClass()));
    }
  }

  /**
   * Package-private lookup that is true if any registered entity validator is an instance of the
   * class, subclasses included.
   */
  boolean hasEntityValidator(final Class<? extends EntityValidator> validatorClass){
    return hasValidator(_entityValidators, validatorClass);
  }

  boolean hasTypelistValidator(final Class<? extends TypelistValidator> validatorClass){
    return hasValidator(_typelistValidators, validatorClass);
  }

  /**
   * Iterables.find throws NoSuchElementException when nothing matches, and that exception becomes
   * false. Because the test is isInstance, a registered subclass of validatorClass also counts as
   * a match.
   */
  private <T> boolean hasValidator( final Iterable<T> validators, final Class<? extends T> validatorClass){
    try{
      Iterables.find(validators, new Predicate<T>() {
        @Override
        public boolean apply( final T input )
        {
          return validatorClass.isInstance(input);
        }
      });
      return true;
    }
    catch (NoSuchElementException e){
      return false;
    }
  }

  private void addEntityExtensionValidator(EntityExtensionValidator validator)
  {
    _entityExtensionValidators.add(validator);
  }

  private void addTypelistExtensionValidator(TypelistExtensionValidator validator)
  {
    _typelistExtensionValidators.add(validator);
  }

  private void addEntityValidator(EntityValidator entityValidator){
    _entityValidators.add(entityValidator);
  }

  private void addTypelistValidator(TypelistValidator typelistValidator){
    _typelistValidators.add(typelistValidator);
  }

  /**
   * Adapter given to one validator for one node. It remembers the node and the validator class so
   * each message it receives can be prefixed and stored on that node.
   */
  private static class ValidatorErrorsImpl implements ValidatorErrors {

    private final IEntityValidatableNode _type;
    private final Class<?> _validatorClass;

    private ValidatorErrorsImpl(IEntityValidatableNode type, Class<?> validatorClass) {
      _type = type;
      _validatorClass = validatorClass;
    }

    @Override
    public void addError( String error )
    {
      // getSimpleName drops the package, so only the bare class name appears before the dash.
      _type.addError(_validatorClass.getSimpleName() + " - " + error);
    }
  }
}
