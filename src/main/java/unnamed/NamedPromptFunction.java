/*
 * A property reference bound to a receiver; its value is the receiver's runtime simple class name.
 */
package unnamed;

public final class NamedPromptFunction extends BoundReference implements ValueGetter {
    /** Returns the simple class name of the bound receiver. */
    @Override
    public final Object get() {
        return receiver.getClass().getSimpleName();
    }

    @Override
    public final ReflectedMember resolveReflected() {
        // Returns itself, since this object already acts as its own reflected member.
        return this;
    }

    public NamedPromptFunction(Object receiver, Class<?> owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
