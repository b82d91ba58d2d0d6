/*
 * Lets a page react to an account switch and say whether it shows the balance.
 */
package unnamed;

public interface AccountSwitchListener {
	void onAccountSwitched(boolean pro);
	boolean isBalanceShown();
}
