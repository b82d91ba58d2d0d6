/*
 * Gson data holder for a login verification request. The annotations map each field to its
 * snake_case JSON key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class LoginVerificationRequest {
    @SerializedName("login_verification_user_id")
    public long loginVerificationUserId;
    @SerializedName("login_verification_request_id")
    public String loginVerificationRequestId;

    LoginVerificationRequest() {
    }
}
