package com.elnovio.pl.htmltemplate.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Utility class that encapsulates logic around trimming the start and end of a list of {@link TemplatePart}
 * instances.
 */
class Trimming {

  /**
   * Trims the starting parts if {@code start} is non-null and the ending parts if {@code end} is non-null. Parts are
   * trimmed repeatedly as long as trimming removes a part entirely. Trimmed text is appended to the matching builder.
   * If {@code parts} is empty it is returned as is; otherwise a new list of the remaining parts is returned, which is
   * empty if all parts were trimmed away.
   */
  static List<TemplatePart> trimParts(StringBuilder start, StringBuilder end, List<TemplatePart> parts) {
    // The caller's own list is returned here, not a copy.
    if (parts.isEmpty()) {
      return parts;
    } else {
      // Trimming works on a copy, so the caller's list is never modified.
      List<TemplatePart> remainingParts = new ArrayList<>(parts);
      if (start != null) {
        // The start marking is index zero after prior matches have been removed
        int initialSize;
        // Each pass trims the first part. If that part is removed entirely, the size shrinks and
        // the next part is tried. The loop stops once a part survives, whether modified or
        // untouched.
        do {
          // get(0) on an empty list would throw once every part has been trimmed away.
          if (remainingParts.isEmpty()) {
            break;
          }
          initialSize = remainingParts.size();
          start.append(trimPartAtIndex(remainingParts, 0, TemplatePart.TrimSite.START));
        } while (initialSize != remainingParts.size());
      }
      if (end != null) {
        List<String> endStrings = new ArrayList<>();
        // The end marking is the last index after prior matches have been removed
        while (!remainingParts.isEmpty()) {
          int initialSize = remainingParts.size();
          // Trimmed text is collected from the last part backwards, so it is inserted at the front to keep
          // left-to-right ordering
          endStrings.add(/* index 0 */
                  0,
                  trimPartAtIndex(remainingParts, initialSize - 1, TemplatePart.TrimSite.END));

          // An unchanged size means the last part was kept, either modified or untouched, so
          // nothing further can be trimmed.
          if (initialSize == remainingParts.size()) {
            // Stop once the last template part is no longer removed by trimming
            break;
          }
        }

        // Maintains left-to-right ordering
        endStrings.forEach(end::append);

        return remainingParts;
      } else {
        return remainingParts;
      }
    }
  }

  /**
   * Trims at a particular location and removes the part at that location if trimming leaves no modified part. Any
   * removed content is returned, with an empty string as a fallback default. Mutably updates the passed list.
   */
  private static String trimPartAtIndex(List<TemplatePart> remainingParts, int index, TemplatePart.TrimSite trimSite) {
    // The lambda cannot assign a local variable, so a holder is used. It stays "" when trim yields
    // nothing.
    AtomicReference<String> result = new AtomicReference<>("");
    remainingParts.get(index)
            .trim(trimSite)
            .ifPresent(trimResult -> {
              result.set(trimResult.trimmed());
              if (trimResult.modifiedPart().isPresent()) {
                remainingParts.set(index, trimResult.modifiedPart().get());
              } else {
                // Removing by index shifts later parts left, so the next pass finds its target at
                // index 0 or size() - 1.
                remainingParts.remove(index);
              }
            });
    return result.get();
  }

  private Trimming() {
    throw new UnsupportedOperationException("Must not be instantiated");
  }
}
