/*
 * Detects reference cycles among persistent entity hierarchies. It walks depth-first from each
 * entity's root supertype, following only foreign keys that create constraints. path holds the
 * roots on the current walk, and linksFollowed holds the foreign keys taken to reach them;
 * validate creates both afresh on each call. _validatedTypes and _linksWithErrors live as long as
 * the instance, so later calls skip roots that were already walked without a cycle and stay silent
 * about cycles that were already reported.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;

import gw.util.Stack;

import java.util.Collections;
import java.util.HashSet;

public class CyclicGraphValidator
  implements EntityValidator
{
  /**
   * A root is added only after its whole loop completes, so a root whose walk stopped on a cycle
   * is walked again on a later call.
   */
  private final HashSet<String> _validatedTypes = new HashSet<String>();
  /**
   * Holds the first link of each reported cycle; a later walk whose followed links include any of
   * these reports nothing.
   */
  private final HashSet<ForeignKeyNode> _linksWithErrors = new HashSet<ForeignKeyNode>();

  public void validate(EntityNodeBase entity, ValidatorErrors errors) {
    validateCyclicGraph(entity, new Stack<String>(), new Stack<ForeignKeyNode>(), errors);
  }

  private String getErrorMessageUponFindingCycle( String entityName, Stack<ForeignKeyNode> links )
  {
    Stack<String> graph = new Stack<String>();
    for( ForeignKeyNode link : links )
    {
      graph.push(link.getEntityName() + "." + link.getName());
    }
    return "The entity " + entityName + " contains a cyclic graph of references = [" +
           Joiner.on(" -> ").join(Iterables.concat(graph, Collections.singleton(entityName))) + "]";
  }

  private boolean shouldFollowLink(ForeignKeyNode linkData)
  {
    return linkData.isCreateConstraint();
  }

  /**
   * Returns false as soon as a cycle is met, and every caller up the recursion then returns false
   * too, so the walk stops at the first cycle. Both stacks are left unpopped, but validate
   * discards them when it returns.
   */
  private boolean validateCyclicGraph(EntityNodeBase entity, Stack<String> path, Stack<ForeignKeyNode> linksFollowed, ValidatorErrors errors) {
    //Non-persistent entities are skipped.
    if(!entity.isPersistent()){
      return true;
    }
    //Roll up to the root supertype so each type hierarchy is validated only once.
    EntityNodeBase root = entity;
    while(root.getSuperEntity() != null){
      root = root.getSuperEntity();
    }
    String rootEntityName = root.getEntityName();
    if(!_validatedTypes.contains(rootEntityName)) {
      if(path.contains(rootEntityName)) {
        String baseType = path.getBase();
        // Only a cycle that closes on the base of path is reported; a cycle through some other
        // root still stops the walk but adds no error.
        if(baseType.equals(rootEntityName)) {

          //Suppress the error if we already reported a cycle with a link at this root.
          boolean containsLink = false;
          for(final ForeignKeyNode link : linksFollowed){
            if(_linksWithErrors.contains(link)){
              containsLink = true;
              break;
            }
          }

          if(!containsLink){
            _linksWithErrors.add(linksFollowed.getBase());
            errors.addError(getErrorMessageUponFindingCycle(rootEntityName, linksFollowed));
          }
        }

        return false;

      } else {
        path.push(rootEntityName);
        final HashSet<ForeignKeyNode> visitedFKs = new HashSet<ForeignKeyNode>();
        for(EntityNodeBase rootDescendant : root.getDescendants()){
          for(FieldNodeBase field : rootDescendant.getFields()){
            if(field instanceof ForeignKeyNode){
              final ForeignKeyNode linkData = (ForeignKeyNode)field;
              // visitedFKs.add returns false for a link already taken from this root, so a foreign
              // key reached through more than one descendant is followed once.
              if( shouldFollowLink(linkData) && visitedFKs.add(linkData) ) {
                EntityNodeBase target = linkData.getTargetEntity();
                linksFollowed.push(linkData);
                if(target != null && !validateCyclicGraph(target, path, linksFollowed, errors)) {
                  return false;
                }
                // The link is pushed here, so it is popped here as well rather than inside validateCyclicGraph(...).
                linksFollowed.pop();
              }
            }
          }
        }
        path.pop();

        _validatedTypes.add(rootEntityName);
      }
    }

    return true;
  }
}
