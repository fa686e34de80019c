package com.elnovio.commons.metadata.internal.loader2;

import gw.xml.parser2.PLXMLNode;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedList;

/**
 * The queues of generators of one compile, one queue per stage. Stages run in declaration order;
 * nodes built while parsing may queue generators for the current stage or later ones.
 */
class CompilerState implements NodeConstructionListener
{
  private final EnumMap<Stage, LinkedList<MetadataGenerator>> _generatorsByStage;
  private int _currentStage;

  /**
   * Either generator may be null: a refresh of one entity file passes only an entity generator,
   * a refresh of a typelist only a typelist generator.
   */
  CompilerState(MetadataGenerator entityGenerator, MetadataGenerator typelistGenerator)
  {
    _generatorsByStage = new EnumMap<Stage, LinkedList<MetadataGenerator>>(Stage.class);

    for (Stage stage : Stage.values()) {
      _generatorsByStage.put(stage, new LinkedList<MetadataGenerator>());
    }

    if (entityGenerator != null) {
      _generatorsByStage.get(Stage.ENTITY).add(entityGenerator);
    }
    if (typelistGenerator != null) {
      _generatorsByStage.get(Stage.TYPELIST).add(typelistGenerator);
    }

    _currentStage = 0;
  }

  public void nodeCreated(PLXMLNode node)
  {
    if (node instanceof GeneratesMetadata) {
      GeneratesMetadata source = (GeneratesMetadata) node;
      // Generators produced while parsing are queued only for the current stage or later ones.
      for (Stage stage : remainingStages()) {
        MetadataGenerator generator = source.getGeneratorForStage(stage);
        if (generator != null) {
          _generatorsByStage.get(stage).add(generator);
        }
      }
    }
  }

  private Iterable<? extends Stage> remainingStages()
  {
    return Arrays.asList(Stage.values()).subList(_currentStage, Stage.values().length);
  }

  private Stage currentStage()
  {
    // Each empty stage is skipped by advancing _currentStage.
    for (Stage stage : remainingStages()) {
      if (!_generatorsByStage.get(stage).isEmpty()) {
        return stage;
      } else {
        _currentStage++;
      }
    }

    return null;
  }

  boolean hasMoreSources()
  {
    return currentStage() != null;
  }

  /**
   * Call this only after hasMoreSources returned true.
   */
  MetadataGenerator nextSource()
  {
    return _generatorsByStage.get(currentStage()).remove();
  }

  boolean isStageFinished(Stage stage)
  {
    Stage currentStage = currentStage();
    return currentStage == null || currentStage.compareTo(stage) > 0;
  }
}
