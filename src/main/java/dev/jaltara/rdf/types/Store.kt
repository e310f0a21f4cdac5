package dev.jaltara.rdf.types

/**
 * A read-only set of quads.
 */
public interface Store : Set<Quad> {
    /**
     * The quads matching the pattern; a null term matches anything.
     */
    public fun iter(s: Quad.Term?, p: Quad.NamedTerm?, o: Quad.Term?): Matches
}

/**
 * A store that quads can be added to.
 */
public interface MutableStore : Store {
    /**
     * A Store is a Set<Quad>, so adding a quad equal to one already held leaves its size and
     * contents unchanged.
     */
    public fun add(quad: Quad)
}

/**
 * A store that answers `iter` through an index rather than a scan.
 */
public interface IndexedStore : Store

/**
 * The quads an `iter` pattern matched.
 */
public class Matches(private val quads: List<Quad>) : Iterator<Quad> by quads.iterator() {
    /**
     * The one match; throws when there are none or several.
     */
    public fun single(): Quad = quads.single()
}
