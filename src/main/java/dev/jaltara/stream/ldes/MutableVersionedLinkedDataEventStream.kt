/*
 * Keeps a versioned event stream in a mutable RDF store, with a member list built once at
 * construction and updated only by add. Reads filter that list by timestamp with the comparator
 * and pass the chosen member identifiers to the transform, which decodes them from the store.
 * initialise writes the stream's type and path triples before constructing. from wraps a given
 * store instead.
 */
package dev.jaltara.stream.ldes

import dev.jaltara.rdf.ontology.RDF
import dev.jaltara.rdf.types.MutableStore
import dev.jaltara.rdf.types.Quad
import dev.jaltara.rdf.types.Store
import dev.jaltara.rdf.types.factory.IndexedStore
import dev.jaltara.rdf.types.factory.MutableStore
import dev.jaltara.stream.ldes.ontology.DC
import dev.jaltara.stream.ldes.ontology.LDES

public class MutableVersionedLinkedDataEventStream<StreamElement> private constructor(
    identifier: Quad.NamedTerm,
    private val store: MutableStore,
    internal val comparator: Comparator<Quad.Literal> = DateComparator,
    internal val transform: StreamTransform<StreamElement>
) : VersionedLinkedDataEventStream<StreamElement>(identifier, store) {

    /**
     * Store changes made outside add never reach this list, so reads would not see them.
     */
    private val _members: MutableList<Member> = IndexedStore(store).materializeVersionedMembers()
        init {
            // Every member must share the first member's timestamp literal type, because the
            // comparator compares timestamps across members. An empty stream skips this check.
            if (_members.isNotEmpty()) {
                val timestampLiteralType = _members.first().timestampValue.type
                if (_members.any { it.timestampValue.type != timestampLiteralType })
                    streamFormatError("Inconsistent timestamp value types detected. Used timestamp values are ${_members.mapTo(mutableSetOf()) { it.timestampValue.type }.joinToString()}")
            }
            if (!store.iter(identifier, RDF.type, LDES.eventStream).hasNext())
                streamFormatError("Stream $identifier does not have the event stream type set!")
        }

    override val members: List<Member> get() = _members
    /**
     * Equal timestamps collapse in the set before sorting, so three members stamped at two
     * distinct instants give two entries.
     */
    override val timestamps: List<Quad.Literal> get() = _members.mapTo(mutableSetOf()) { it.timestampValue }.sortedWith(comparator)
    /**
     * This counts quads in the store, not members.
     */
    override val size: Int get() = store.size
    override fun isEmpty(): Boolean = store.isEmpty()

    override operator fun iterator(): Iterator<Quad> = store.iterator()

    /**
     * Versions are sorted newest first so that distinctBy keeps the newest one per base. For
     * example, if base b has v0 at t1 and v1 at t3, and until is t2, only v0 is decoded.
     */
    override fun read(until: Quad.Literal): Store {
        // only the most recent version (up to `until`) of every base is kept
        val members = _members
            .filter { comparator.compare(it.timestampValue, until) <= 0 }
            .sortedWith(Comparator { a, b -> comparator.compare(b.timestampValue, a.timestampValue) })
            .distinctBy { it.base }
        return transform.decode(store, members.mapTo(mutableSetOf()) { it.identifier })
    }

    override fun read(base: Quad.NamedTerm, timestampValue: Quad.Literal, inclusive: Boolean): StreamElement? {
        // When inclusive is false, a version stamped exactly at timestampValue is skipped. The
        // result is null when the base has no qualifying version.
        val latest = _members.filter { it.base == base }.filter { comparator.compare(it.timestampValue, timestampValue).let { it < 0 || inclusive && it == 0 } }.maxWithOrNull(compareBy(comparator) { it.timestampValue })
            ?: return null
        return transform.decode(store, latest.identifier)
    }

    public fun add(baseVersion: Quad.NamedTerm, timestamp: Quad.Literal, data: StreamElement) {
        // The suffix is the number of versions the base already has, so the third add for ex:a
        // produces ex:a_v2.
        val versions = _members.count { it.base == baseVersion }
        val versionIdentifier = Quad.NamedTerm("${baseVersion.value}_v$versions")
        val name = transform.encode(store, data, versionIdentifier)
        store.add(Quad(identifier, LDES.member, name))
        store.add(Quad(name, timestampPath, timestamp))
        store.add(Quad(name, versionOfPath, baseVersion))
        // This keeps the member list in step with the store so that later reads see the new
        // version.
        _members += Member(name, baseVersion, timestamp)
    }

    public companion object {
        public fun <StreamUnit> initialise(
            identifier: Quad.NamedTerm,
            timestampPath: Quad.NamedTerm = DC.modified,
            versionOfPath: Quad.NamedTerm = DC.isVersionOf,
            transform: StreamTransform<StreamUnit>,
            comparator: Comparator<Quad.Literal> = DateComparator
        ): MutableVersionedLinkedDataEventStream<StreamUnit> {
            val store = MutableStore()
            // The constructor rejects a store without this type triple, so the triple must be
            // added before construction.
            store.add(Quad(identifier, RDF.type, LDES.eventStream))
            store.add(Quad(identifier, LDES.timestampPath, timestampPath))
            store.add(Quad(identifier, LDES.versionOfPath, versionOfPath))
            return MutableVersionedLinkedDataEventStream(identifier, store, comparator, transform)
        }

        /**
         * The default identifier requires exactly one subject typed as an event stream, and that
         * subject must be a named term. Otherwise single or the cast throws.
         */
        public fun <StreamUnit> from(store: Store, transform: StreamTransform<StreamUnit>, identifier: Quad.NamedTerm = store.iter(null, RDF.type, LDES.eventStream).single().s as Quad.NamedTerm, comparator: Comparator<Quad.Literal> = DateComparator): MutableVersionedLinkedDataEventStream<StreamUnit> {
            return MutableVersionedLinkedDataEventStream(identifier, MutableStore(store), comparator, transform)
        }
    }
}
