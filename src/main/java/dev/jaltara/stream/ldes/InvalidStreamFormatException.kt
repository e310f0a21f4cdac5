/*
 * Reports a malformed event stream, with the stream identifier placed before the message.
 */
package dev.jaltara.stream.ldes

import dev.jaltara.rdf.types.Quad

public class InvalidStreamFormatException internal constructor(identifier: Quad.NamedTerm, message: String) :
    RuntimeException("Stream $identifier is not correctly formatted! $message")
