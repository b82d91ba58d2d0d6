/*
 * Stand-in for the account service interface of the Twitter/Digits API client that
 * unnamed.ProviderHolder names (its only user, itself unused). No member of it is called.
 */
package unnamed;

public interface AccountApi {
}
