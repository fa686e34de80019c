package com.elnovio.pl.domain.addressbook.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.addressbook.CreateUpdateOp;
import com.elnovio.pl.domain.addressbook.DeleteUpdateOp;
import com.elnovio.pl.domain.addressbook.FieldChangeUpdateOp;
import com.elnovio.pl.domain.addressbook.ValidationWarning;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

@SuppressWarnings({"UnusedDeclaration", "serial"})
public abstract class UpdateBatchStub extends AbstractVersionableBeanProxy implements UpdateBatchStubI
{
  
  /**
   * Returns the elements of the CreateUpdateOps array.
   */

  @Override
  public CreateUpdateOp[] getCreateUpdateOps()
  {
    // Returns the elements of the CreateUpdateOps array property, cast to CreateUpdateOp[].
    return (CreateUpdateOp[]) 
    (CreateUpdateOp[])
    getFieldValue(CREATEUPDATEOPS_PROP.get());
  }
  
  /**
   * Adds element to the CreateUpdateOps array.
   */
  @Override
  public void addToCreateUpdateOps(CreateUpdateOp element)
  {
    // Adds through addArrayElement on CREATEUPDATEOPS_PROP, the same property the getter reads.
    addArrayElement(CREATEUPDATEOPS_PROP.get(), element);
  }

  /**
   * Removes the element with the given ID from the CreateUpdateOps array.
   */
  @Override
  public void removeFromCreateUpdateOps(Key elementID)
  {
    // The key is first loaded as a bean from this batch's bundle, so it must resolve there before
    // removeArrayElement runs.
    removeArrayElement(
      CREATEUPDATEOPS_PROP.get(), getBundle().loadBean(elementID));
  }

  /**
   * Removes element from the CreateUpdateOps array.
   */
  @Override
  public void removeFromCreateUpdateOps(CreateUpdateOp element)
  {
    // Removes the given element directly, with no lookup by key.
    removeArrayElement(
      CREATEUPDATEOPS_PROP.get(), element);
  }   

  /**
   * Returns the elements of the DeleteUpdateOps array.
   */

  @Override
  public DeleteUpdateOp[] getDeleteUpdateOps()
  {
    // Reads the DeleteUpdateOps array property, cast to DeleteUpdateOp[].
    return (DeleteUpdateOp[]) 
    (DeleteUpdateOp[])
    getFieldValue(DELETEUPDATEOPS_PROP.get());
  }
  
  /**
   * Adds element to the DeleteUpdateOps array.
   */
  @Override
  public void addToDeleteUpdateOps(DeleteUpdateOp element)
  {
    addArrayElement(DELETEUPDATEOPS_PROP.get(), element);
  }

  /**
   * Removes the element with the given ID from the DeleteUpdateOps array.
   */
  @Override
  public void removeFromDeleteUpdateOps(Key elementID)
  {
    // Loads the bean for the key from this bundle before removing it from the array.
    removeArrayElement(
      DELETEUPDATEOPS_PROP.get(), getBundle().loadBean(elementID));
  }

  /**
   * Removes element from the DeleteUpdateOps array.
   */
  @Override
  public void removeFromDeleteUpdateOps(DeleteUpdateOp element)
  {
    removeArrayElement(
      DELETEUPDATEOPS_PROP.get(), element);
  }   

  /**
   * Returns the elements of the FieldChangeUpdateOps array.
   */

  @Override
  public FieldChangeUpdateOp[] getFieldChangeUpdateOps()
  {
    return (FieldChangeUpdateOp[]) 
    (FieldChangeUpdateOp[])
    getFieldValue(FIELDCHANGEUPDATEOPS_PROP.get());
  }
  
  /**
   * Adds element to the FieldChangeUpdateOps array.
   */
  @Override
  public void addToFieldChangeUpdateOps(FieldChangeUpdateOp element)
  {
    addArrayElement(FIELDCHANGEUPDATEOPS_PROP.get(), element);
  }

  /**
   * Removes the element with the given ID from the FieldChangeUpdateOps array.
   */
  @Override
  public void removeFromFieldChangeUpdateOps(Key elementID)
  {
    // Resolves the key through getBundle().loadBean, then removes the loaded bean from
    // FieldChangeUpdateOps.
    removeArrayElement(
      FIELDCHANGEUPDATEOPS_PROP.get(), getBundle().loadBean(elementID));
  }

  /**
   * Removes element from the FieldChangeUpdateOps array.
   */
  @Override
  public void removeFromFieldChangeUpdateOps(FieldChangeUpdateOp element)
  {
    removeArrayElement(
      FIELDCHANGEUPDATEOPS_PROP.get(), element);
  }   

  /**
   * Returns the elements of the ValidationWarningsToIgnore array.
   */

  @Override
  public ValidationWarning[] getValidationWarningsToIgnore()
  {
    // Reads the ValidationWarningsToIgnore array property, cast to ValidationWarning[].
    return (ValidationWarning[]) 
    (ValidationWarning[])
    getFieldValue(VALIDATIONWARNINGSTOIGNORE_PROP.get());
  }
  
  /**
   * Adds element to the ValidationWarningsToIgnore array.
   */
  @Override
  public void addToValidationWarningsToIgnore(ValidationWarning element)
  {
    addArrayElement(VALIDATIONWARNINGSTOIGNORE_PROP.get(), element);
  }

  /**
   * Removes the element with the given ID from the ValidationWarningsToIgnore array.
   */
  @Override
  public void removeFromValidationWarningsToIgnore(Key elementID)
  {
    // Like the other key-based removals, the key is loaded from this bundle first.
    removeArrayElement(
      VALIDATIONWARNINGSTOIGNORE_PROP.get(), getBundle().loadBean(elementID));
  }

  /**
   * Removes element from the ValidationWarningsToIgnore array.
   */
  @Override
  public void removeFromValidationWarningsToIgnore(ValidationWarning element)
  {
    removeArrayElement(
      VALIDATIONWARNINGSTOIGNORE_PROP.get(), element);
  }   

  
}
