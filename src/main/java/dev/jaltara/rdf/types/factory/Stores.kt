package dev.jaltara.rdf.types.factory

import dev.jaltara.rdf.types.IndexedStore
import dev.jaltara.rdf.types.Matches
import dev.jaltara.rdf.types.MutableStore
import dev.jaltara.rdf.types.Quad
import dev.jaltara.rdf.types.Store

/**
 * An empty mutable store.
 */
public fun MutableStore(): MutableStore = HashMutableStore(mutableSetOf())

/**
 * A mutable copy of `store`: later adds do not reach `store`.
 */
public fun MutableStore(store: Store): MutableStore = HashMutableStore(store.toMutableSet())

/**
 * An indexed copy of `store`.
 */
public fun IndexedStore(store: Store): IndexedStore = HashIndexedStore(store.toSet())

/**
 * Repeated quads collapse into one, since they are gathered into a set before indexing.
 */
public fun indexedStoreOf(vararg quads: Quad): IndexedStore = HashIndexedStore(quads.toSet())

/**
 * A null term matches anything; filter keeps the receiver's order, so results follow the store's
 * own iteration order.
 */
private fun Iterable<Quad>.matching(s: Quad.Term?, p: Quad.NamedTerm?, o: Quad.Term?): Matches =
    Matches(filter { (s == null || it.s == s) && (p == null || it.p == p) && (o == null || it.o == o) })

private class HashMutableStore(private val quads: MutableSet<Quad>) : MutableStore, Set<Quad> by quads {
    override fun add(quad: Quad) {
        quads.add(quad)
    }

    override fun iter(s: Quad.Term?, p: Quad.NamedTerm?, o: Quad.Term?): Matches = quads.matching(s, p, o)
}

/**
 * Looks up the first bound term of a pattern in its index, then checks the others.
 */
private class HashIndexedStore(private val quads: Set<Quad>) : IndexedStore, Set<Quad> by quads {
    private val bySubject = quads.groupBy { it.s }
    private val byPredicate = quads.groupBy { it.p }
    private val byObject = quads.groupBy { it.o }

    /**
     * Only the first bound term picks the index, and matching then rechecks all three: (x, y,
     * null) takes x's quads and keeps those with predicate y.
     */
    override fun iter(s: Quad.Term?, p: Quad.NamedTerm?, o: Quad.Term?): Matches = when {
        s != null -> bySubject[s].orEmpty()
        p != null -> byPredicate[p].orEmpty()
        o != null -> byObject[o].orEmpty()
        else -> quads
    }.matching(s, p, o)
}
