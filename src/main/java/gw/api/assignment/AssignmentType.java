package gw.api.assignment;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Assignable;
import entity.DynamicAssignmentState;
import entity.GroupAssignmentState;
import entity.GroupUserAssignmentState;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class represents an assignment type of an entity that extends Assignable.
 * Such an entity can expose its type through a static property called ASSIGNMENT_TYPE,
 * which is read through its type info, e.g.
 * entityType.getTypeInfo().getProperty("ASSIGNMENT_TYPE").getAccessor().getValue(null)
 */
public abstract class AssignmentType
{
  /**
   * Guards _allTypes; forEntityClass searches and then may add, and the lock keeps those two steps
   * together.
   */
  private static final ReentrantLock _lock = new ReentrantLock();

  /**
   * Order matters: forEntityClass returns the first registered type whose assignable class accepts
   * the entity, so earlier entries win.
   */
  private static List<AssignmentType> _allTypes = new ArrayList<>();

  /**
   * Adds an AssignmentType to an internal repository of AssignmentTypes,
   * unless it is already present.
   * 
   * @param type
   *          an assignment type to add to our internal repository.
   */
  public static void addAssignmentType(AssignmentType type)
  {
    _lock.lock();
    try
    {
      // Duplicates are found with equals, so registering the same type twice is harmless.
      if (!_allTypes.contains(type))
      {
        _allTypes.add(type);
      }
    }
    finally
    {
      _lock.unlock();
    }
  }

  /**
   * Find the AssignmentType that matches the passed-in entity class. Lookup
   * proceeds in the following order:
   * <ul>
   * <li>For each AssignmentType in the internal repository (in order), take the
   * {@link #getAssignableClass()} value and see if our passed-in entity class
   * is nominally or structurally assignable to it. If it is, return the
   * resulting AssignmentType.
   * <li>If the passed-in entity class is nominally or structurally assignable
   * to the Assignable entity type, read its static ASSIGNMENT_TYPE property.
   * Add the resulting AssignmentType to the internal collection (so the
   * reflection hit is only taken once) and return it.
   * </ul>
   * 
   * @param entityClass
   *          the class for which we need to find the matching AssignmentType.
   * 
   * @return the AssignmentType found for the passed-in entity class, or null if none.
   */
  public static AssignmentType forEntityClass(IEntityType entityClass)
  {
    _lock.lock();
    try
    {
      for (AssignmentType type : _allTypes)
      {
        IEntityType assignableClass = type.getAssignableClass();
        // Types with a null assignable class are never matched here, though they stay in the list.
        if (assignableClass != null && TypeUtil.isNominallyOrStructurallyAssignable(assignableClass, entityClass))
        {
          return type;
        }
      }
      // Only Assignable entities are looked up by property; anything else returns null.
      if (TypeUtil.isNominallyOrStructurallyAssignable(Assignable.TYPE.get(), entityClass))
      {
        // Check for the AssignmentType and add it if we find it
        try
        {
          // The property is static, so it is read with a null instance.
          AssignmentType type = (AssignmentType) entityClass.getTypeInfo().getProperty("ASSIGNMENT_TYPE").getAccessor().getValue(null);
          if (type != null)
          {
            // Added without the duplicate check; later lookups hit the loop above only if this
            // type's assignable class accepts the entity.
            _allTypes.add(type);
            return type;
          }
        }
        catch (Exception e)
        {
          // The failure is logged and null returned; the exception is not rethrown.
          LoggerCategory.CONFIG.error("Error encountered trying to call getAssignmentType() on entity " + entityClass.getName() + ": " + e.getMessage());
          LoggerCategory.CONFIG
              .error("You may not have created an AssignmentType subclass for, or a static 'ASSIGNMENT_TYPE' property on, this class. Check to make sure that you have followed all of the required steps for making this entity class Assignable. ");
          PLLoggerCategory.ASSIGNMENT.debug("AssignmentType: forEntityClass", e);
        }
      }
      return null;
    }
    finally
    {
      _lock.unlock();
    }
  }

  /**
   * Gets the key of the last user that was assigned using the specified
   * assignment state entity.
   * 
   * @param entity
   *          the assignment state entity
   * @return the key of the last assigned user
   */
  abstract public Key getLastAssignedUser(GroupAssignmentState entity);

  abstract public Key getLastAssignedUser(DynamicAssignmentState entity);

  abstract public void setLastAssignedUser(GroupAssignmentState entity, Key user);

  abstract public void setLastAssignedUser(DynamicAssignmentState entity, Key user);

  /**
   * Gets the load count used by load balancing rules in an assignment.
   * 
   * @return an integer count
   */
  abstract public int getUserLoad(GroupUserAssignmentState entity);

  /**
   * Sets the load count used by load balancing rules in an assignment.
   * 
   * @param count
   *          an integer count
   */
  abstract public void setUserLoad(GroupUserAssignmentState entity, int count);

  /**
   * Gets the key of the last group that was assigned using the specified
   * assignment state entity.
   * 
   * @param entity
   *          the assignment state entity
   * @return the key of the last assigned group
   */
  abstract public Key getLastAssignedGroup(GroupAssignmentState entity);

  abstract public Key getLastAssignedGroup(DynamicAssignmentState entity);

  abstract public void setLastAssignedGroup(GroupAssignmentState entity, Key group);

  abstract public void setLastAssignedGroup(DynamicAssignmentState entity, Key group);

  /**
   * Gets the group load count used by load balancing rules in an assignment.
   * 
   * @return an integer count
   * @see #setGroupLoad(GroupAssignmentState, int)
   */
  abstract public int getGroupLoad(GroupAssignmentState entity);

  /**
   * Sets the group load count used by load balancing rules in an assignment.
   * 
   * @param count
   *          an integer count
   * @see #getGroupLoad(GroupAssignmentState)
   */
  abstract public void setGroupLoad(GroupAssignmentState entity, int count);

  abstract protected IEntityType getAssignableClass();

  protected int intValue(Integer value)
  {
    // A null count is treated as zero.
    return value != null ? value.intValue() : 0;
  }
}
