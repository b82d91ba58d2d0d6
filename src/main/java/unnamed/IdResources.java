package unnamed;

import com.lorrevex.aisteps.R;

/**
 * View ids of the Digits screens (the Digits R.id).
 */
public final class IdResources {

    public static final int dgts__confirmationEditText = R.id.dgts__confirmationEditText;
    public static final int dgts__countryCode = R.id.dgts__countryCode;
    public static final int dgts__createAccount = R.id.dgts__createAccount;
    public static final int dgts__phoneNumberEditText = R.id.dgts__phoneNumberEditText;
    public static final int dgts__resendConfirmation = R.id.dgts__resendConfirmation;
    public static final int dgts__sendCodeButton = R.id.dgts__sendCodeButton;
    public static final int dgts__termsText = R.id.dgts__termsText;
    public static final int dgts__termsTextCreateAccount = R.id.dgts__termsTextCreateAccount;

    private IdResources() {
    }
}
