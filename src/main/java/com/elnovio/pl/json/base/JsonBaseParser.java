/*
 * Abstract entry point that parses one file into a document paired with its validation result,
 * given a loader that fetches other documents by name.
 */
package com.elnovio.pl.json.base;

import java.io.File;
import java.io.IOException;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public abstract class JsonBaseParser {
  protected abstract JsonBaseWithValidation parse(@NotNull File file, @NotNull Function<String, ? extends JsonBaseWithValidation> combinedBaseLoader) throws IOException;
}
