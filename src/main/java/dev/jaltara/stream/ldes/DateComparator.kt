package dev.jaltara.stream.ldes

import dev.jaltara.rdf.types.Quad
import java.time.OffsetDateTime

/**
 * Orders xsd:dateTime literals by the instant they name, whatever their offsets.
 */
public object DateComparator : Comparator<Quad.Literal> by compareBy({ OffsetDateTime.parse(it.value).toInstant() })
