package com.elnovio.pl.system.database.schema;

/**
 * Adds version trigger steps to an upgrade and executes them.
 */
public interface VersionTriggerManager
{

     /**
      * Adds the trigger steps to the upgrader. executeTriggerStep runs one given step.
      */
     void addTriggerSteps(Upgrader upgrader);

     void executeTriggerStep(Upgrader upgrader, UpgradeStep step);
}
