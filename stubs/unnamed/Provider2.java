/*
 * Stand-in for the provider type of Twitter Kit's API-client code that unnamed.ProviderHolder
 * holds (its only user, itself unused). No member of it is called.
 */
package unnamed;

public interface Provider2 {
}
