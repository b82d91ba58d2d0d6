/*
 * Stand-in for the reflective provider of Twitter Kit's API-client code that unnamed.ProviderHolder
 * builds from a ClassKeys key (its only user, itself unused). No member of it is called.
 */
package unnamed;

public final class ReflectiveProvider implements Provider2 {

	final ClassKeys key;

	public ReflectiveProvider(ClassKeys key) {
		this.key = key;
	}
}
