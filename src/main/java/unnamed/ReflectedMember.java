/*
 * A member as reflection sees it.
 */
package unnamed;

public interface ReflectedMember {
}
