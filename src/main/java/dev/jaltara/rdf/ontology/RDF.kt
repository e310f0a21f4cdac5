/*
 * Names the RDF vocabulary's type predicate as one shared term.
 */
package dev.jaltara.rdf.ontology

import dev.jaltara.rdf.types.Quad

public object RDF {
    public val type: Quad.NamedTerm = Quad.NamedTerm("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
}
