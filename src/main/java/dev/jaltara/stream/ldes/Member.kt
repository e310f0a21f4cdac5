package dev.jaltara.stream.ldes

import dev.jaltara.rdf.types.Quad

/**
 * One version in a stream: its own name, the entity it is a version of, and its timestamp.
 */
public data class Member(
    public val identifier: Quad.NamedTerm,
    public val base: Quad.NamedTerm,
    public val timestampValue: Quad.Literal
)
