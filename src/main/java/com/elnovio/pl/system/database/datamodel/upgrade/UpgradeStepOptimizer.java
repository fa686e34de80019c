package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.schema.StepCollection;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Contains logic to remove duplicate drops and creates for a given table or index.
 */
class UpgradeStepOptimizer<T>
{
  private final OptimizerOperator<T> _operator;

  public static interface OptimizerOperator<T>
  {
    public ExecOrderKey getDropOrderKey();

    public boolean isDrop(UpgradeStep step);

    public ExecOrderKey getCreateOrderKey();

    public boolean isCreate(UpgradeStep step);
    
    public T getNameInfo(UpgradeStep step);
    
    public boolean isExistsInitially(T nameInfo);
    
    /**
     * If true, and if a particular table or index was dropped and then later created as part of the upgrade, then
     * both the drop and create statements related to that table or index will be deleted. If false, duplicate drops
     * and creates will be deleted, but a drop and create pair will never be deleted.
     */
    public boolean doesCreateCancelDrop();
  }

  public UpgradeStepOptimizer(OptimizerOperator<T> operator)
  {
    _operator = operator;
    // The drop order key must sort before the create key, so every drop is recorded before the
    // creates are judged.
    assert (_operator.getDropOrderKey().compareTo(_operator.getCreateOrderKey()) < 0);
  }

  /**
   * Removes unnecessary drops and creates in the given StepCollection.
   */
  public void optimize(StepCollection steps)
  {
    // Entries are keyed by name info, so T needs consistent equals and hashCode.
    final Map<T, DropAndCreateInfo> dropAndCreateMap = new HashMap<T, DropAndCreateInfo>();

    // Remove duplicate drops.
    Iterator<UpgradeStep> it = steps.iterator(_operator.getDropOrderKey());
    while (it.hasNext())
    {
      UpgradeStep step = it.next();
      if (_operator.isDrop(step))
      {
        T info = _operator.getNameInfo(step);
        // We remove this drop in either of two cases:
        // 1) The index is not in the database to begin with. It thus is illegal to delete it as part of this upgrade unless it
        // is subsequently created.
        //
        // 2) The index is in the database to begin with, but we have already seen a drop for it.
        //  
        // Otherwise the drop is recorded in a DropAndCreateInfo object for this name so we can properly 
        // evaluate any creates that we encounter in the next pass.
        boolean remove = true;
        if (_operator.isExistsInitially(info))
        {
          DropAndCreateInfo dropAndCreateInfo = getDropAndCreateInfo(dropAndCreateMap, info);
          // Only the first drop of an initially existing name is kept. Later drops of it are
          // removed.
          if (dropAndCreateInfo._drop != null)
            remove = true;
          else
          {
            remove = false;
            dropAndCreateInfo._drop = step;
          }
        }
        if (remove)
        {
          it.remove();
        }
      }
    }

    // Remove duplicate creates. A create is unnecessary if we've already seen a create for the corresponding name, or 
    // if the table or index existed when we started the upgrade, and we have not yet encountered a drop for it.
    Iterator<UpgradeStep> it1 = steps.iterator();
    while (it1.hasNext())
    {
      UpgradeStep step = it1.next();
      if (_operator.isCreate(step))
      {
        T info = _operator.getNameInfo(step);
        boolean remove = true;
        DropAndCreateInfo dropAndCreateInfo = getDropAndCreateInfo(dropAndCreateMap, info);
        // A create of a name that already exists and has no kept drop is removed.
        if (_operator.isExistsInitially(info) && dropAndCreateInfo._drop == null)
          remove = true;
        else
        {
          // Only the first create per name survives. For an existing X with drop, drop, create,
          // create, one drop and one create remain.
          if (dropAndCreateInfo._create != null)
            remove = true;
          else
          {          
            remove = false;          
            dropAndCreateInfo._create = step;
          }
        }              
        if (remove) 
        {
          it1.remove();
        }
      }
    }

    // A drop followed by a create of the same table or index cancels out, so both steps are removed.
    if (_operator.doesCreateCancelDrop())
    {
      // These are removed through the collection after both passes, not during iteration.
      for (DropAndCreateInfo dropAndCreateInfo : dropAndCreateMap.values()) 
      {
        if (dropAndCreateInfo._drop != null && dropAndCreateInfo._create != null)
        {
          steps.remove(dropAndCreateInfo._drop);
          steps.remove(dropAndCreateInfo._create);
        }
      }
    }
  }

  /**
   * Keeps the first step per name under the given order key and removes the rest, drops and
   * creates alike.
   */
  public void removeDuplicates(StepCollection steps, ExecOrderKey execOrderKey)
  {
    Set<T> dups = new HashSet<T>();
    for (Iterator<UpgradeStep> it = steps.iterator(execOrderKey); it.hasNext(); )
    {
      UpgradeStep step = it.next();
      T info = _operator.getNameInfo(step);
      if (!dups.add(info))
      {
        it.remove();
      }
    }
  }

  /**
   * This adds an empty entry on first lookup, so the create pass adds entries for names that had
   * no drop.
   */
  private DropAndCreateInfo getDropAndCreateInfo(final Map<T, DropAndCreateInfo> dropAndCreateMap, T info)
  {
    DropAndCreateInfo dropAndCreateInfo = dropAndCreateMap.get(info);
    if (dropAndCreateInfo == null)
    {
      dropAndCreateInfo = new DropAndCreateInfo();
      dropAndCreateMap.put(info, dropAndCreateInfo);
    }
    return dropAndCreateInfo;
  }

  /**
   * Holds the single kept drop and create for one name; either may be null.
   */
  private static final class DropAndCreateInfo
  {
    public UpgradeStep _drop = null;
    public UpgradeStep _create = null;
  }
}
