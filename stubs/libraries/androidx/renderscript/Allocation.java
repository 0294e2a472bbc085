/*
 * Stand-in for androidx.renderscript.Allocation (no registry serves androidx.renderscript): there
 * is no RenderScript context here. An allocation keeps the Type it is made with.
 */
package androidx.renderscript;

/**
 * Memory for a RenderScript kernel, described by its Type.
 */
public class Allocation {

    private final Type type;

    Allocation(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
