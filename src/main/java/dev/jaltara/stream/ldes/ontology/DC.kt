/*
 * Holds two Dublin Core predicates that streams use as timestamp and version-of paths.
 */
package dev.jaltara.stream.ldes.ontology

import dev.jaltara.rdf.types.Quad

public object DC {
    public val modified: Quad.NamedTerm = Quad.NamedTerm("http://purl.org/dc/terms/modified")
    public val isVersionOf: Quad.NamedTerm = Quad.NamedTerm("http://purl.org/dc/terms/isVersionOf")
}
