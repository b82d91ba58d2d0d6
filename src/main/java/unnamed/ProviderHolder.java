/*
 * Holds a Provider2 created as a ReflectiveProvider, keyed by AccountApi's class.
 */
package unnamed;

public final class ProviderHolder {

	public final Provider2 provider = new ReflectiveProvider(ClassKeys.forClass(AccountApi.class));
}
