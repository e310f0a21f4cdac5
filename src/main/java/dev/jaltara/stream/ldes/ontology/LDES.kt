package dev.jaltara.stream.ldes.ontology

import dev.jaltara.rdf.types.Quad

public object LDES {
    public val eventStream: Quad.NamedTerm = Quad.NamedTerm("https://w3id.org/ldes#EventStream")
    /**
     * These two predicates name, per stream, which predicates hold a member's timestamp and base;
     * each must be stated once.
     */
    public val timestampPath: Quad.NamedTerm = Quad.NamedTerm("https://w3id.org/ldes#timestampPath")
    public val versionOfPath: Quad.NamedTerm = Quad.NamedTerm("https://w3id.org/ldes#versionOfPath")

    /**
     * Members hang off a stream with the TREE vocabulary's member predicate.
     */
    public val member: Quad.NamedTerm = Quad.NamedTerm("https://w3id.org/tree#member")
}
