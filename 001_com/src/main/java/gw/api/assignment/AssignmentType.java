/*
 * Keeps a process-wide registry of AssignmentType objects. Each one reads and writes the last
 * assigned user or group and the load counts that assignment state entities hold for one kind of
 * Assignable entity. Every instance adds itself to the registry when it is constructed.
 * forEntityClass finds the type for an entity class by scanning the registry; failing that, it
 * reads a static ASSIGNMENT_TYPE property from an entity type that declares Assignable and caches
 * what it finds. A single lock guards every read and change of the registry.
 */
package gw.api.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.assignment.DynamicAssignmentStateBase;
import com.elnovio.pl.domain.assignment.GroupAssignmentStateBase;
import com.elnovio.pl.domain.assignment.GroupUserAssignmentStateBase;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base class to abstract the differences between the different Assignable entities.
 */
public abstract class AssignmentType {

    /*
     * Guards access to the registered types
     */
    private static final ReentrantLock _lock = new ReentrantLock();
    
    /**
     * Kept in registration order, which decides the match when more than one registered type fits
     * an entity class.
     */
    private static List<AssignmentType> _allTypes = new ArrayList<AssignmentType>();
    
    /*
     * Every new instance registers itself
     */
    protected AssignmentType() {
        _lock.lock();
        try {
            // Added while only this base constructor has run, before any subclass constructor
            // body.
            _allTypes.add(this);
        }
        finally {
            _lock.unlock();
        }
    }
    
    /**
     * Returns null when neither the registry scan nor the ASSIGNMENT_TYPE property yields a type.
     */
    public static AssignmentType forEntityClass(IEntityType entityClass)
    {
        _lock.lock();
        try {
            int n = _allTypes.size();
            for(int i = 0; i < n; ++i) {
                AssignmentType type = _allTypes.get(i);
                IEntityType assignableClass = type.getAssignableClass();
                // isAssignableFrom also matches subtypes, so once a type for a base entity is
                // registered, every entity derived from it resolves to that type unless an earlier
                // entry matches first.
                if((assignableClass != null) && assignableClass.isAssignableFrom(entityClass)) {
                    return type;
                }
            }
    
            // Only an entity type whose own interface list includes Assignable gets this lookup;
            // getValue(null) reads the property statically, without an instance.
            if(entityClass.getInterfaces().contains(Assignable.TYPE.get())) {
                try {
                    AssignmentType type = (AssignmentType) entityClass.getTypeInfo().getProperty("ASSIGNMENT_TYPE").getAccessor().getValue(null);
                    if(type != null) {
                        // Cached so that the next call for the same class finds it in the scan.
                        _allTypes.add(type);
                        return type;
                    }
                }
                catch(Exception e) {
                    // The static ASSIGNMENT_TYPE property could not be read, print debug information
                    LoggerCategory.CONFIG.error("Error encountered trying to call getAssignmentType() on entity " + entityClass.getName() + ": " + e.getMessage());
                    LoggerCategory.CONFIG.error("You may not have created an AssignmentType subclass for, or a static 'ASSIGNMENT_TYPE' property on, this class. Check to make sure that you have followed all of the required steps for making this entity class Assignable. ");
                    PLLoggerCategory.ASSIGNMENT.debug( "AssignmentType: forEntityClass", e);
                }
            }
            // Also reached when reading the property fails, because that error is logged rather
            // than thrown.
            return null;
        }
        finally {
            _lock.unlock();
        }
    }

    //  --------------------------------------------------------------
//  ---------- Methods for use by auto-assignment strategies
//  --------------------------------------------------------------

    /**
     * Returns the last user ID that was assigned
     */
    public abstract Key getLastAssignedUser(GroupAssignmentStateBase assignmentState);

    /**
     * Each accessor comes in two overloads, for group state and for dynamic state, so a strategy
     * can use either kind of state entity.
     */
    public abstract Key getLastAssignedUser(DynamicAssignmentStateBase assignmentState);

    public abstract void setLastAssignedUser(GroupAssignmentStateBase assignmentState, Key userID);

    public abstract void setLastAssignedUser(DynamicAssignmentStateBase assignmentState, Key userID);

    public abstract int getUserLoad(GroupUserAssignmentStateBase groupUserAssignmentState);

    public abstract void setUserLoad(GroupUserAssignmentStateBase groupUserAssignmentState, int nLoad);


    /**
     * Returns the last group ID that was assigned
     */
    public abstract Key getLastAssignedGroup(GroupAssignmentStateBase assignmentState);

    public abstract Key getLastAssignedGroup(DynamicAssignmentStateBase assignmentState);

    public abstract void setLastAssignedGroup(GroupAssignmentStateBase assignmentState, Key groupID);

    public abstract void setLastAssignedGroup(DynamicAssignmentStateBase assignmentState, Key groupID);

    public abstract int getGroupLoad(GroupAssignmentStateBase groupAssignmentState);

    public abstract void setGroupLoad(GroupAssignmentStateBase groupAssignmentState, int nLoad);

    protected abstract IEntityType getAssignableClass();

    protected int intValue(Integer i) {
        // A null boxed value counts as 0, so a state that has never stored a load reads as having
        // no load.
        return i != null ? i.intValue() : 0;
    }
}
