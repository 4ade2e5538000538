/*
 * Reads JsonDiagnosticArguments from a file or stream with Jackson, then checks the result. A
 * version other than 1 or a missing installDir is rejected with ArgumentsException. Jackson parse
 * and mapping errors are wrapped in ArgumentsException, while other IOExceptions pass through
 * unchanged. Both public overloads hand a reading lambda to the private parse, so the checks and
 * the error mapping live in one place.
 */
package com.zallador.collector.headless.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.collector.headless.ArgumentsException;
import com.zallador.collector.headless.ArgumentsParser;
import com.zallador.collector.headless.DiagnosticArguments;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses JSON configuration file:
 *
 * {
 *   "version": 1
 *   "installDir": "..."
 *   "updateManagerDir": "..."
 *   "outputDir": "..."
 *   "collect": {
 *     "includes": [ "pattern", ... ]
 *     "excludes": [ "pattern", ... ]
 *     "updateManager": {
 *       "includes": [ "pattern", ... ]
 *       "excludes": [ "pattern", ... ]
 *     }
 *   }
 *   "logging": {
 *     "profile name pattern": {
 *       "logger pattern": "trace|debug|info|...|fatal",
 *       ...
 *     },
 *     ...
 *   }
 * }
 */

public class JsonArgumentsParser extends ArgumentsParser {
  private ObjectMapper mapper;

  public JsonArgumentsParser() {
    // Unknown fields do not abort parsing. At the top level they reach the any-setter of
    // JsonDiagnosticArguments, which logs them.
    mapper = new ObjectMapper()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    // Affects only writing: null fields are left out of serialized JSON.
    mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
  }

  @Override
  public DiagnosticArguments parse(File f) throws ArgumentsException, IOException {
    return parse(() -> mapper.readValue(f, JsonDiagnosticArguments.class));
  }

  @Override
  public DiagnosticArguments parse(InputStream in) throws ArgumentsException, IOException {
    return parse(() -> mapper.readValue(in, JsonDiagnosticArguments.class));
  }

  private DiagnosticArguments parse(ParseFunction source)
    throws ArgumentsException, IOException
  {
    try {
      JsonDiagnosticArguments args = source.parse();

      // A null version passes this check, and an absent key keeps the default 1. For example,
      // "version": 2 fails with "Unsupported configuration version: 2".
      if (args.version != null && args.version != 1)
        throw new ArgumentsException("Unsupported configuration version: " + args.version);

      // A missing or null installDir fails with the message "installDir" required.
      checkRequired(args.installDir, "installDir");

      return args;
    } catch (JsonParseException | JsonMappingException e) {
      throw new ArgumentsException(e);
    }
  }

  private static void checkRequired(Object value, String name) throws ArgumentsException {
    if (value == null)
      throw new ArgumentsException("\"" + name + "\" required");
  }

  /**
   * Needed because the reading lambdas throw checked exceptions, which java.util.function.Supplier
   * cannot declare.
   */
  @FunctionalInterface
  static interface ParseFunction {
    public JsonDiagnosticArguments parse()
      throws IOException, JsonParseException, JsonMappingException;
  }
}
