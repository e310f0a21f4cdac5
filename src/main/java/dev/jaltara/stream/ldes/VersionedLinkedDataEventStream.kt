package dev.jaltara.stream.ldes

import dev.jaltara.rdf.types.IndexedStore
import dev.jaltara.rdf.types.Quad
import dev.jaltara.rdf.types.Store
import dev.jaltara.stream.ldes.ontology.LDES

/**
 * A stream of versioned members; its paths are read from the stream's own quads in `store`.
 */
public abstract class VersionedLinkedDataEventStream<StreamElement>(
    public val identifier: Quad.NamedTerm,
    store: Store
) {
    /**
     * Read once at construction; throws when the stream states no path or several, or when the
     * path's object is a literal.
     */
    public val timestampPath: Quad.NamedTerm = store.iter(identifier, LDES.timestampPath, null).single().o as Quad.NamedTerm
    public val versionOfPath: Quad.NamedTerm = store.iter(identifier, LDES.versionOfPath, null).single().o as Quad.NamedTerm

    public abstract val members: List<Member>
    /**
     * Distinct timestamp values in order: members at t3, t2 and t3 give t2, t3.
     */
    public abstract val timestamps: List<Quad.Literal>

    /**
     * The stream's own quads: its metadata, members and their data.
     */
    public abstract operator fun iterator(): Iterator<Quad>
    /**
     * Counts the quads iterator() yields: three stream quads plus four per member make 15 for
     * three members.
     */
    public abstract val size: Int
    public abstract fun isEmpty(): Boolean

    /**
     * The newest version of every base at or before `until`.
     */
    public abstract fun read(until: Quad.Literal): Store

    /**
     * The newest version of `base` before `timestampValue`, or at it when `inclusive`; null when there is none.
     */
    public abstract fun read(base: Quad.NamedTerm, timestampValue: Quad.Literal, inclusive: Boolean): StreamElement?

    protected fun streamFormatError(message: String): Nothing = throw InvalidStreamFormatException(identifier, message)

    /**
     * Every member of this stream, with the base and timestamp its quads give.
     */
    protected fun IndexedStore.materializeVersionedMembers(): MutableList<Member> =
        iter(identifier, LDES.member, null).asSequence().map {
            // Each member needs exactly one base and one timestamp, or single() throws.
            val member = it.o as Quad.NamedTerm
            Member(
                member,
                iter(member, versionOfPath, null).single().o as Quad.NamedTerm,
                iter(member, timestampPath, null).single().o as Quad.Literal
            )
        }.toMutableList()
}
