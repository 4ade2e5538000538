package com.zallador.collector.headless;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An abstract superclass for arguments parsers.
 * 
 * This companion class for {@link DiagnosticArguments} implements parsing logic for
 * {@link DiagnosticArguments} internals. Subclasses of this class implement parsing logic for
 * particular formats, e.g. they implement parsing of JSON form into Java object of type
 * {@link DiagnosticArguments}.
 * 
 * For normal clients {@link DiagnosticArguments} is a plain tree of interfaces they can
 * recursively fetch data from.
 */
public abstract class ArgumentsParser {
	protected ArgumentsParser() {
	}

	/**
	 * Parse arguments from given file.
	 * 
	 * @param file input file
	 * @return parsed arguments
	 * @throws ArgumentsException if obtained arguments are incorrect
	 * @throws IOException if input can not be accessed for some reason
	 */
	public DiagnosticArguments parse(File file) throws ArgumentsException, IOException {
		// The stream opened here is closed by try-with-resources even when parsing throws, unlike
		// the stream overload, which leaves closing to its caller.
		try (InputStream in = new FileInputStream(file)) {
			return parse(in);
		}
	}

	/**
	 * Parse arguments from given stream.
	 * 
	 * Caller must care about closing the stream.
	 * 
	 * @param stream source input stream
	 * @return parsed arguments
	 * @throws ArgumentsException if obtained arguments are incorrect
	 * @throws IOException if input can not be accessed for some reason
	 */
	public abstract DiagnosticArguments parse(InputStream stream) throws ArgumentsException, IOException;

	/**
	 * Create new instance of the JSON implementation of this abstract class, loaded by name.
	 * 
	 * @return new instance of this abstract class
	 */
	public static ArgumentsParser newInstance() {
		try {
			// Loading by name keeps the JSON implementation out of this class's compile-time
			// dependencies. A missing or wrongly typed class is treated as a packaging error
			// through AssertionError, while a class that cannot be instantiated becomes
			// IllegalStateException.
			Class<? extends ArgumentsParser> klass = (Class<? extends ArgumentsParser>) Class
					.forName("com.zallador.collector.headless.json.JsonArgumentsParser");
			// The loaded class needs an accessible no-argument constructor.
			return klass.newInstance();
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new AssertionError(e);
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
