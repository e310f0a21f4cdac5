package dev.jaltara.rdf.types

/**
 * One statement of subject, predicate and object. Terms and quads compare by value.
 */
public data class Quad(public val s: Term, public val p: NamedTerm, public val o: Term) {
    /**
     * Sealed, so a term is always a NamedTerm or a Literal; only the subject and object may be
     * literals.
     */
    public sealed interface Term

    public data class NamedTerm(public val value: String) : Term

    /**
     * `type` is the datatype IRI of the literal.
     */
    public data class Literal(public val value: String, public val type: NamedTerm) : Term
}
