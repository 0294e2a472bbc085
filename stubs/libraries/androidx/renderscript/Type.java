/*
 * Stand-in for androidx.renderscript.Type (no registry serves androidx.renderscript): it keeps the
 * Element it is made with.
 */
package androidx.renderscript;

/**
 * The layout of an Allocation: its Element.
 */
public class Type {

    private final Element element;

    Type(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }
}
