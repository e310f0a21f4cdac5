/*
 * Runs the mutable and indexed versioned stream classes against a string transform that writes
 * each element as one literal. A mutable stream gets three versions by add, and its quads are
 * copied into a store. Both classes then load that store, so most tests repeat each check on both.
 * The tests cover member naming and quads, loading, format errors, snapshots, single-version
 * reads, an empty indexed stream and timestamp ordering.
 */
package dev.jaltara.stream.ldes

import dev.jaltara.rdf.ontology.RDF
import dev.jaltara.rdf.types.MutableStore
import dev.jaltara.rdf.types.Quad
import dev.jaltara.rdf.types.Store
import dev.jaltara.rdf.types.factory.MutableStore
import dev.jaltara.stream.ldes.ontology.DC
import dev.jaltara.stream.ldes.ontology.LDES
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

class VersionedLinkedDataEventStreamTest {
    private val value = Quad.NamedTerm("http://example.org/value")

    /**
     * Stores each element as one value literal on the name it is given.
     */
    private val transform = object : StreamTransform<String> {
        // Keeps the name it is handed, so the member names checked below come from the stream, not
        // the transform.
        override fun encode(store: MutableStore, element: String, identifier: Quad.NamedTerm): Quad.NamedTerm =
            identifier.also { store.add(Quad(it, value, literal(element, "string"))) }

        // single() throws unless the name has exactly one value quad.
        override fun decode(store: Store, identifier: Quad.NamedTerm): String =
            (store.iter(identifier, value, null).single().o as Quad.Literal).value

        // Copies only the value quads of the named versions, so a snapshot holds just element
        // literals.
        override fun decode(store: Store, identifier: Set<Quad.NamedTerm>): Store =
            MutableStore().apply { identifier.forEach { store.iter(it, value, null).forEach(::add) } }
    }

    private val stream = Quad.NamedTerm("http://example.org/stream")
    private val a = Quad.NamedTerm("http://example.org/a")
    private val b = Quad.NamedTerm("http://example.org/b")

    // t1 names the earliest instant, but sorts last as text.
    private val t1 = date("2024-01-01T12:00:00+03:00")
    /**
     * In UTC, t1 is 09:00, t2 is 10:00 and t3 is 11:00, so both of a's versions come after t1.
     */
    private val t2 = date("2024-01-01T10:00:00Z")
    private val t3 = date("2024-01-01T11:00:00Z")

    private fun literal(value: String, type: String) = Quad.Literal(value, Quad.NamedTerm("http://www.w3.org/2001/XMLSchema#$type"))
    private fun date(value: String) = literal(value, "dateTime")
    /**
     * The expected member name is the base, then _v and a count kept per base, so a's second
     * version ends in a_v1.
     */
    private fun name(base: Quad.NamedTerm, version: Int) = Quad.NamedTerm("${base.value}_v$version")

    /**
     * b@t3 as "b0", then a@t2 as "a0" and a@t3 as "a1".
     */
    private fun mutableStream() = MutableVersionedLinkedDataEventStream.initialise(stream, transform = transform).apply {
        // b comes first at the latest time, so member order follows the adds while timestamps are
        // sorted.
        add(b, t3, "b0")
        add(a, t2, "a0")
        add(a, t3, "a1")
    }

    private fun quads(stream: VersionedLinkedDataEventStream<String>) = MutableStore().apply { for (quad in stream) add(quad) }

    /**
     * Both classes load one shared store built from the mutable stream's quads.
     */
    private fun bothStreams(): List<VersionedLinkedDataEventStream<String>> = quads(mutableStream()).let {
        listOf(MutableVersionedLinkedDataEventStream.from(it, transform), IndexedVersionedLinkedDataEventStream.from(it, transform))
    }

    @Test
    fun `added versions become named members with their quads`() {
        val stream = mutableStream()
        val members = listOf(Member(name(b, 0), b, t3), Member(name(a, 0), a, t2), Member(name(a, 1), a, t3))
        assertEquals(members, stream.members)
        // t3 is shared by b0 and a1 yet is listed once, after the earlier t2.
        assertEquals(listOf(t2, t3), stream.timestamps)
        val quads = stream.iterator().asSequence().toSet()
        for (member in members) {
            assertContains(quads, Quad(this.stream, LDES.member, member.identifier))
            assertContains(quads, Quad(member.identifier, DC.modified, member.timestampValue))
            assertContains(quads, Quad(member.identifier, DC.isVersionOf, member.base))
        }
        // Three stream metadata quads, plus four per member: its link, its timestamp, its
        // version-of and its value literal.
        assertEquals(3 + 3 * 4, stream.size)
        assertEquals(false, stream.isEmpty())
    }

    @Test
    fun `a stream loads from a store on both classes`() {
        for (loaded in bothStreams()) {
            assertEquals(stream, loaded.identifier)
            assertEquals(mutableStream().members.toSet(), loaded.members.toSet())
            assertEquals(quads(mutableStream()).toSet(), quads(loaded).toSet())
        }
    }

    @Test
    fun `a badly formatted store raises its own error`() {
        // untyped lacks the type quad, and mixed adds an integer timestamp among dateTimes; both
        // are loaded by name.
        val untyped = MutableStore().apply { quads(mutableStream()).filter { it.p != RDF.type }.forEach(::add) }
        val mixed = quads(mutableStream().apply { add(b, literal("1", "integer"), "b1") })
        val emptied = MutableStore()
        // A second subject is typed as an event stream, so the stream can't be found from its type
        // alone.
        val twice = quads(mutableStream()).apply { add(Quad(a, RDF.type, LDES.eventStream)) }
        val loaders = listOf<(Store) -> Any>(
            { MutableVersionedLinkedDataEventStream.from(it, transform, stream) },
            { IndexedVersionedLinkedDataEventStream.from(it, transform, stream) }
        )
        for (load in loaders) {
            assertContains(assertFailsWith<InvalidStreamFormatException> { load(untyped) }.message!!, "does not have the event stream type set")
            assertContains(assertFailsWith<InvalidStreamFormatException> { load(mixed) }.message!!, "Inconsistent timestamp value types")
        }
        // When loaded without a name, a store with no typed stream or with two must fail.
        for (store in listOf(emptied, twice)) {
            assertFailsWith<RuntimeException> { MutableVersionedLinkedDataEventStream.from(store, transform) }
            assertFailsWith<RuntimeException> { IndexedVersionedLinkedDataEventStream.from(store, transform) }
        }
    }

    @Test
    fun `a snapshot holds the newest version of every base until then`() {
        for (loaded in bothStreams()) {
            // At t2 only a0 exists; by t3, a1 replaces a0 and b0 appears.
            assertEquals(setOf("a0"), loaded.read(t2).map { (it.o as Quad.Literal).value }.toSet())
            assertEquals(setOf("a1", "b0"), loaded.read(t3).map { (it.o as Quad.Literal).value }.toSet())
        }
    }

    @Test
    fun `one version of a base is read at or before a timestamp`() {
        for (loaded in bothStreams()) {
            assertEquals("a1", loaded.read(a, t3, inclusive = true))
            // Excluding t3 leaves a0 at t2; t1 falls before a's first version, so the next read is
            // null.
            assertEquals("a0", loaded.read(a, t3, inclusive = false))
            assertNull(loaded.read(a, t1, inclusive = true))
        }
    }

    @Test
    fun `a new indexed stream holds its metadata and no members`() {
        val created = IndexedVersionedLinkedDataEventStream.initialise(stream, transform = transform)
        assertEquals(
            setOf(Quad(stream, RDF.type, LDES.eventStream), Quad(stream, LDES.timestampPath, DC.modified), Quad(stream, LDES.versionOfPath, DC.isVersionOf)),
            created.iterator().asSequence().toSet()
        )
        assertTrue(created.members.isEmpty())
    }

    @Test
    fun `timestamps are ordered by instant unless another comparator is given`() {
        assertTrue(DateComparator.compare(t1, t2) < 0)
        // As text, 10:00Z sorts before 12:00+03:00, so t2 precedes t1 although t1 was added first.
        val byText = MutableVersionedLinkedDataEventStream.initialise(stream, transform = transform, comparator = compareBy { it.value })
        byText.add(a, t1, "a0")
        byText.add(b, t2, "b0")
        assertEquals(listOf(t2, t1), byText.timestamps)
    }
}
