/*
 * Collects configuration through chained calls and turns it into one JsonDiagnosticArguments in
 * build(). The directory setters write straight into the held arguments object. Install-tree
 * patterns, update-manager patterns and per-profile logger levels wait in the builder's own fields
 * and are copied in only at build time. build() works once: it hands over the arguments object and
 * clears the field, so a second call throws.
 */
package com.zallador.collector.headless.json;

import com.zallador.collector.headless.DiagnosticArguments;
import com.zallador.collector.headless.PatternSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonArgumentsBuilder {
  private JsonDiagnosticArguments arguments;
  /**
   * Holds two pattern lists. One instance serves the install tree, the other the update-manager
   * tree.
   */
  static class IncludeExcludeSet {
    List<String> includes = new ArrayList<>();
    List<String> excludes = new ArrayList<>();
  }
  private IncludeExcludeSet installSet = new IncludeExcludeSet();
  private IncludeExcludeSet sumSet = new IncludeExcludeSet();
  /**
   * Insertion order matters because JsonLoggingSetup.getLoggerLevels returns the first pattern
   * that matches. Adding the same profile name again replaces its map but keeps its first
   * position.
   */
  private Map<String, Map<String, String>> loggingSetup = new LinkedHashMap<>();

  public JsonArgumentsBuilder() {
    arguments = new JsonDiagnosticArguments();
    // Version 1 is the only non-null value JsonArgumentsParser accepts, so built arguments match a
    // valid parsed file.
    arguments.version = 1;
  }

  public JsonArgumentsBuilder withInstallDir(String installDir) {
    arguments.installDir = installDir;
    return this;
  }

  public JsonArgumentsBuilder withUpdateManagerDir(String updateManagerDir) {
    arguments.updateManagerDir = updateManagerDir;
    return this;
  }

  public JsonArgumentsBuilder withOutputDir(String outputDir) {
    arguments.outputDir = outputDir;
    return this;
  }

  public JsonArgumentsBuilder addIncludes(String... items) {
    return addIncludes(Arrays.asList(items));
  }

  public JsonArgumentsBuilder addIncludes(Collection<String> items) {
    installSet.includes.addAll(items);
    return this;
  }

  public JsonArgumentsBuilder addExcludes(String... items) {
    return addExcludes(Arrays.asList(items));
  }

  public JsonArgumentsBuilder addExcludes(Collection<String> items) {
    installSet.excludes.addAll(items);
    return this;
  }

  public JsonArgumentsBuilder addSUMIncludes(String... items) {
    sumSet.includes.addAll(Arrays.asList(items));
    return this;
  }

  public JsonArgumentsBuilder addSUMExcludes(String... items) {
    sumSet.excludes.addAll(Arrays.asList(items));
    return this;
  }

  public JsonArgumentsBuilder addLoggingSetup(String profileName, Map<String, String> loggingSetup) {
    this.loggingSetup.put(profileName, loggingSetup);
    return this;
  }

  public DiagnosticArguments build() {
    if (arguments == null) {
      throw new IllegalStateException("Already built");
    }
    JsonDiagnosticArguments args = arguments;
    // Clearing the field makes the builder single-use: the next build() sees null and throws
    // "Already built".
    arguments = null;

    JsonCollectionInfoset collectionInfoset = new JsonCollectionInfoset();

    // Empty lists stay null in the infoset, so NON_NULL serialization leaves them out. Non-empty
    // lists are assigned by reference, not copied.
    if (installSet.includes.size() > 0)
      collectionInfoset.includes = installSet.includes;

    if (installSet.excludes.size() > 0)
      collectionInfoset.excludes = installSet.excludes;

    if (sumSet.includes.size() > 0 || sumSet.excludes.size() > 0)
      collectionInfoset.sumInfo = new PatternSet(sumSet.includes, sumSet.excludes);

    // The infoset is attached only when there is at least one include. With addExcludes("x")
    // alone, getCollectionInfoset() returns null and the exclude is dropped.
    if (installSet.includes.size() > 0 || sumSet.includes.size() > 0)
      args.collectionInfoset = collectionInfoset;

    if (loggingSetup.size() > 0) {
      args.loggingSetup = new JsonLoggingSetup();
      for (Map.Entry<String, Map<String, String>> entry : loggingSetup.entrySet()) {
        // Entries go through the same initSetup that Jackson uses, in insertion order.
        args.loggingSetup.initSetup(entry.getKey(), entry.getValue());
      }
    }

    return args;
  }
}
