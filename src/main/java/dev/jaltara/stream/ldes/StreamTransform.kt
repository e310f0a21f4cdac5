package dev.jaltara.stream.ldes

import dev.jaltara.rdf.types.MutableStore
import dev.jaltara.rdf.types.Quad
import dev.jaltara.rdf.types.Store

/**
 * Turns stream elements into quads and back; the library's caller hands it in.
 */
public interface StreamTransform<StreamElement> {
    /**
     * Writes the quads of `element` into `store` and returns the name it used for them.
     */
    public fun encode(store: MutableStore, element: StreamElement, identifier: Quad.NamedTerm): Quad.NamedTerm

    /**
     * Rebuilds one element from the quads that `encode` wrote into `store` under the name it
     * returned.
     */
    public fun decode(store: Store, identifier: Quad.NamedTerm): StreamElement

    /**
     * The quads of the versions named by `identifier`.
     */
    public fun decode(store: Store, identifier: Set<Quad.NamedTerm>): Store
}
