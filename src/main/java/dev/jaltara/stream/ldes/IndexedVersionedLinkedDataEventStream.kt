/*
 * Holds a versioned event stream over an indexed RDF store and answers point-in-time reads against
 * it. On construction it materializes the store's versioned members, rejects mixed timestamp
 * literal types, sorts the members by timestamp and requires the identifier to carry the
 * event-stream type. Both read overloads filter that sorted list and pass the chosen member
 * identifiers to the transform, which decodes them from the same store. The companion builds an
 * instance either from a fresh seeded store or by wrapping an existing one.
 */
package dev.jaltara.stream.ldes

import dev.jaltara.rdf.ontology.RDF
import dev.jaltara.rdf.types.IndexedStore
import dev.jaltara.rdf.types.Quad
import dev.jaltara.rdf.types.Store
import dev.jaltara.rdf.types.factory.IndexedStore
import dev.jaltara.rdf.types.factory.indexedStoreOf
import dev.jaltara.stream.ldes.ontology.DC
import dev.jaltara.stream.ldes.ontology.LDES

public class IndexedVersionedLinkedDataEventStream<StreamElement: Any> private constructor(
    identifier: Quad.NamedTerm,
    private val store: IndexedStore,
    private val comparator: Comparator<Quad.Literal> = DateComparator,
    private val transform: StreamTransform<StreamElement>
) :
    VersionedLinkedDataEventStream<StreamElement>(identifier, store) {
    override val members: List<Member>
    /**
     * The list follows the order of the sorted members, so the timestamps are in ascending
     * comparator order.
     */
    override val timestamps: List<Quad.Literal> by lazy {
        members.map { it.timestampValue }.distinct()
    }

    init {
        val members = store.materializeVersionedMembers()
        if (members.isNotEmpty()) {
            // The first member's literal type is the reference, so a stream that mixes two literal
            // types, such as a date and a dateTime, is reported.
            val timestampLiteralType = members.first().timestampValue.type
            if (members.any { it.timestampValue.type != timestampLiteralType }) {
                streamFormatError("Inconsistent timestamp value types detected. Used timestamp values are ${members.map { it.timestampValue.type }.toSet().joinToString()}")
            }
        }
        // sortedWith is stable, so members whose timestamps compare equal keep their materialized
        // order.
        this.members = members.sortedWith(compareBy(comparator) { it.timestampValue })

        val eventStreamType = store.iter(identifier, RDF.type, LDES.eventStream)
        if (!eventStreamType.hasNext()) streamFormatError("Stream $identifier does not have the event stream type set!")
    }

    override fun read(until: Quad.Literal): Store {
        // decodes the most recent version of every base up to and including `until`
        return transform.decode(
            store = store, identifier =
            members
                .takeWhile { comparator.compare(it.timestampValue, until) <= 0 }.asReversed().distinctBy { it.base }
                .map { it.identifier }
                .toSet())
    }

    override fun read(base: Quad.NamedTerm, timestampValue: Quad.Literal, inclusive: Boolean): StreamElement? {
        return transform.decode(
            store, identifier =
            members
                .filter { it.base == base && (comparator.compare(it.timestampValue, timestampValue) < 0 || inclusive && comparator.compare(it.timestampValue, timestampValue) == 0) }
                .maxWithOrNull(compareBy(comparator) { it.timestampValue })
                ?.identifier
                ?: return null)
    }

    /**
     * Iteration covers the whole store, including the stream's own descriptive quads.
     */
    override fun iterator(): Iterator<Quad> =
        store.iterator()

    override val size: Int
        get() = store.size

    override fun isEmpty(): Boolean =
        store.isEmpty()

    public companion object {
        public fun <StreamUnit: Any> initialise(
            identifier: Quad.NamedTerm,
            timestampPath: Quad.NamedTerm = DC.modified,
            versionOfPath: Quad.NamedTerm = DC.isVersionOf,
            transform: StreamTransform<StreamUnit>,
            comparator: Comparator<Quad.Literal> = DateComparator
        ): IndexedVersionedLinkedDataEventStream<StreamUnit> {
            // Seeding the type quad lets the init type check pass for a stream that has no members
            // yet.
            val store = indexedStoreOf(
                Quad(identifier, RDF.type, LDES.eventStream),
                Quad(identifier, LDES.timestampPath, timestampPath),
                Quad(identifier, LDES.versionOfPath, versionOfPath),
            )
            return IndexedVersionedLinkedDataEventStream(identifier, store, comparator, transform)
        }

        public fun <StreamUnit: Any> from(
            store: Store,
            transform: StreamTransform<StreamUnit>,
            identifier: Quad.NamedTerm = store.iter(null, RDF.type, LDES.eventStream).single().s as Quad.NamedTerm,
            comparator: Comparator<Quad.Literal> = DateComparator
        ): IndexedVersionedLinkedDataEventStream<StreamUnit> =
            IndexedVersionedLinkedDataEventStream(identifier, IndexedStore(store), comparator, transform)
    }
}
