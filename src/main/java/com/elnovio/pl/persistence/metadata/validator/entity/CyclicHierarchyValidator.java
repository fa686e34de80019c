/*
 * Follows an entity's supertype chain to find a cycle. It returns false to the caller when one is
 * found. Each call keeps a fresh list of the names met on its own walk. Afterwards it adds them to
 * an instance-wide list. That list stops a cycle from being reported again when its other members
 * are validated later. Because this state persists across calls, results depend on which entities
 * the instance has already walked.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseReportingEntityValidator;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CyclicHierarchyValidator implements PostParseReportingEntityValidator
{

  /**
   * Grows with every call and is never cleared.
   */
  private List<String> _typesSeenInPreviousVisits = new ArrayList<String>();

  @Override
  public boolean validate(@NotNull BaseEntityDataImpl entityToValidate,
                          @NotNull WritableMetadataService writableMetadataService,
                          @NotNull WritableMetadataErrorList writableMetadataErrorList)
  {

    List<String> typesSeenInCurrentVisit = new ArrayList<String>();

    boolean entityIsValid = noCycleDetectedInHierarchy(entityToValidate,
                                                       writableMetadataErrorList,
                                                       typesSeenInCurrentVisit,
                                                       _typesSeenInPreviousVisits
                                                       );
    // Names are added even after a cycle is found. For a cycle A to B to A, validating B later
    // still returns false but adds no second error.
    _typesSeenInPreviousVisits.addAll(typesSeenInCurrentVisit);
    return entityIsValid;

  }

  private boolean noCycleDetectedInHierarchy(@NotNull BaseEntityDataImpl baseEntityData,
                                             @NotNull WritableMetadataErrorList writableMetadataErrorList,
                                             @NotNull List<String> typesSeenInCurrentVisit,
                                             @NotNull List<String> typesSeenInPreviousVisits)
  {
    // The top of the chain is never added to the seen list, since the walk stops before recording
    // it.
    if (baseEntityData.getSupertype() == null)
    {
      //end of the hierarchy has been successfully reached
      return true;
    }

    // Example: A's supertype is B and B's supertype is A. The walk records A, then B, then meets A
    // again, producing the message "A->B->A".
    if ( typesSeenInCurrentVisit.contains(baseEntityData.getName()) )
    {
      //cycle has been found.
      if ( !typesSeenInPreviousVisits.contains(baseEntityData.getName()) )
      {
        StringBuilder messageArgs = new StringBuilder("");
        for (String entityName : typesSeenInCurrentVisit)
        {
          messageArgs.append(entityName + "->");
        }
        messageArgs.append( baseEntityData.getName());
        writableMetadataErrorList.add( baseEntityData,
          "Entity.Metadata.Validation.CycleDetectedInEntityHierarchy", messageArgs.toString());

      }

      return false;
    }

    // The name is recorded only after both checks, so a repeat is caught on the next step up the
    // chain.
    typesSeenInCurrentVisit.add( baseEntityData.getName() );

    return noCycleDetectedInHierarchy((BaseEntityDataImpl) baseEntityData.getSupertype(),
                                      writableMetadataErrorList,
                                      typesSeenInCurrentVisit,
                                      typesSeenInPreviousVisits);


  }
}
