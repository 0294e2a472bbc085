/*
 * Stand-in for androidx.renderscript.Element (no registry serves androidx.renderscript): it carries
 * no data type, so an element is compatible only with itself.
 */
package androidx.renderscript;

/**
 * The kind of one cell of an Allocation.
 */
public class Element {

    Element() {
    }

    /**
     * Whether data of the given element can be used where this one is expected.
     */
    public boolean isCompatible(Element element) {
        return this == element;
    }
}
