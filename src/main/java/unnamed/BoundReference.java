/*
 * A reference to a named member of owner, bound to receiver. Subclasses say which member stands
 * for it under reflection.
 */
package unnamed;

public abstract class BoundReference implements ReflectedMember {
    public final Object receiver;
    public final Class<?> owner;
    public final String name;
    public final String signature;
    public final int flags;

    protected BoundReference(Object receiver, Class<?> owner, String name, String signature, int flags) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }

    public abstract ReflectedMember resolveReflected();
}
