package com.lorrevex.aisteps.rest.entity.v3;

import com.lorrevex.aisteps.rest.entity.BaseStatusWithResultResponse;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Response entity class that contains Sent mobile and email codes to user
 * 
 */
public class MobileAndEmailCodesResponse extends BaseStatusWithResultResponse<MobileAndEmailCodesResponse.Result> {

	/**
	 * Sent mobile and email codes to the user
	 * 
	 */
	public static class Result extends GenericJsonEntity {

		/**
		 * The code sent to the email
		 */
		@JsonProperty("email_code")
		private String emailCode;
		
		/**
		 * The code to the mobile
		 */
		@JsonProperty("mobile_code")
		private String mobileCode;

		/**
		 * Both codes are held as the strings received. Each stays null when its key is absent from
		 * the response.
		 */
		public String getEmailCode() {
	    return emailCode;
	  }
		
		public String getMobileCode() {
	    return mobileCode;
	  }
	}
}
