/*
 * Checks that scanned and indexed stores answer the same patterns, and that a mutable copy is
 * detached from its source.
 */
package dev.jaltara.rdf.types

import dev.jaltara.rdf.types.factory.IndexedStore
import dev.jaltara.rdf.types.factory.MutableStore
import kotlin.test.Test
import kotlin.test.assertEquals

class StoreTest {
    private val x = Quad.NamedTerm("http://example.org/x")
    private val y = Quad.NamedTerm("http://example.org/y")
    /**
     * Each quad takes a different mix of x and y across its three positions, so each pattern picks
     * out a known subset.
     */
    private val quads = listOf(Quad(x, x, x), Quad(x, y, y), Quad(y, x, y), Quad(y, y, x))

    @Test
    fun `iter matches every bound term of a pattern on scanned and indexed stores`() {
        val scanned = MutableStore().apply { quads.forEach(::add) }
        for (store in listOf(scanned, IndexedStore(scanned))) {
            // The lists compare in order, so both stores must yield matches in insertion order.
            assertEquals(quads, store.iter(null, null, null).asSequence().toList())
            assertEquals(listOf(quads[1]), store.iter(x, y, null).asSequence().toList())
            assertEquals(listOf(quads[2]), store.iter(null, x, y).asSequence().toList())
            assertEquals(listOf(quads[0], quads[3]), store.iter(null, null, x).asSequence().toList())
            // Subject and predicate x fit only quads[0], whose object is x, so nothing matches.
            assertEquals(emptyList(), store.iter(x, x, y).asSequence().toList())
        }
    }

    @Test
    fun `a mutable copy leaves its input store alone`() {
        val input = MutableStore().apply { add(quads[0]) }
        MutableStore(input).add(quads[1])
        assertEquals(setOf(quads[0]), input)
    }
}
