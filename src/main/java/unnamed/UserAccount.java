/*
 * A mutable holder for a user account's data, filled mostly from the server's UserInfo.
 * updateFields copies the profile fields and takes balance, display name, SIP id and photo from
 * either the pro or the standard set. updateTurn copies the five TURN settings separately. Fields
 * such as password, aiToken, userId, the social ids and statusNumber are changed by neither method
 * and are left for outside code to set.
 */
package unnamed;

import com.lorrevex.aisteps.rest.entity.dictionaries.RestrictCountries;
import com.lorrevex.aisteps.rest.entity.professional.ProService;
import com.lorrevex.aisteps.rest.entity.user.Turn;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;

import java.util.List;

/**
 * POJO for account related information.
 */
public class UserAccount {

	private static final String TAG = UserAccount.class.getName();
	public String email;
	public String password;
	public String aiToken;
	public String referralCode;
	public String promoCode;
	public String sipId;
	public String userId;
	public String facebookId;
	public String twitterId;

	public String name;
	public String surname;
	public String displayName;
	public String photo;

	public String statusNumber;

	public String turnPass;
	public String turnUser;
	public String turnHost;
	public String turnPort;
	public String turn;
	/**
	 * available, reserved and total are overwritten from the pro or the standard getters,
	 * following the isPro flag of the last updateFields call.
	 */
	public double available;
	private double reserved;
	private double total;
	public String customerPk;
	private String city;
	public String dateOfBirth;
	private String gender;
	public String mobile;
	private String address1;
	private String address2;
	public String countryFk;
	private String postalCode;
	private String vod;
	private String title;
	public String company;
	public String occupation;
	public String education;
	public String companyPk;
	public String educationPk;
	public String occupationPk;
	public String languages;
	public String expYears;
	public String expDesc;

	/**
	 * These are boxed Integer fields, so unlike the primitive prices they can hold null.
	 */
	private Integer video;
	public Integer voice;
	public Integer chat;
	private double videoPrice;
	public double voicePrice;
	private double chatPrice;

	private String searchFlag;
	private String contactFlag;
	private String adultFlag;
	private String privacyFlag;
	private String blogPrivacyFlag;

	public String forwardCall;

	private String invited;
	public String status;

	public String restrictCountriesFlag;
	public RestrictCountries restrictCountries;

	/**
	 * Keeps the whole object last passed to updateFields, alongside the values copied out of it.
	 */
	public UserInfo userInfo;

	public List<ProService> proServices;

	public int proFreeSec;

	/**
	* Copies the TURN server settings.
	* 
	* @param userInfo
	*/
	public final void updateTurn(final Turn userInfo) {
		// All five TURN fields are overwritten from the one Turn object, and none keeps an earlier
		// value.
		turn = userInfo.getTurn();
		turnPass = userInfo.getTurnPass();
		turnUser = userInfo.getTurnUser();
		turnHost = userInfo.getTurnHost();
		turnPort = userInfo.getTurnPort();
	}

	/**
	 * Copies the fields of the given user info, taking the pro or the standard values depending on isPro.
	 * 
	 * @param userInfo
	 * @param isPro
	 */
	public final void updateFields(final UserInfo userInfo, final boolean isPro) {
		// The fields below are assigned once, here, from the getters' current results.
		this.userInfo = userInfo;
		this.proServices = userInfo.getProServices();

		// Logs a warning on every call, giving the flag and both SIP ids from the server object.
		AppLog.w(TAG, "SHOULD_NOT_HAPPEN updateFields isPro = " + isPro + " userInfo.getSipPro() = " + userInfo.getSipPro()
				+ " userInfo.getSipStd() = " + userInfo.getSipStd());
		// For example, with isPro true, sipId becomes getSipPro() and photo getFoto(); with false
		// they become getSipStd() and getFotoStd().
		if (isPro) {

			this.available = userInfo.getAvailablePro();
			this.reserved = userInfo.getReservedPro();
			this.displayName = userInfo.getDisplayPro();
			this.sipId = userInfo.getSipPro();
			this.total = userInfo.getProTotal();
			photo = userInfo.getFoto();
		} else {

			this.available = userInfo.getAvailableStd();
			this.reserved = userInfo.getReservedStd();
			this.photo = userInfo.getFotoStd();
			this.displayName = userInfo.getDisplayStd();
			this.sipId = userInfo.getSipStd();
			this.total = userInfo.getStdTotal();
		}
		// From here on, the fields are copied the same way for both account kinds.
		this.customerPk = userInfo.getCustomerPk();
		this.name = userInfo.getName();
		this.surname = userInfo.getSurname();
		this.city = userInfo.getCity();
		this.dateOfBirth = userInfo.getDateOfBirth();
		this.gender = userInfo.getGender();
		this.mobile = userInfo.getMobile();
		this.address1 = userInfo.getAddress1();
		this.address2 = userInfo.getAddress2();
		this.countryFk = userInfo.getCountryFk();
		this.postalCode = userInfo.getPostalCode();
		this.vod = userInfo.getVod();
		this.title = userInfo.getTitle();
		this.email = userInfo.getEmail();

		this.occupation = userInfo.getOccupation();
		this.education = userInfo.getEducation();
		this.companyPk = userInfo.getCompanyPk();
		this.educationPk = userInfo.getEducationPk();
		this.occupationPk = userInfo.getOccupationPk();
		this.languages = userInfo.getLanguages();
		this.expYears = userInfo.getExpYears();
		this.expDesc = userInfo.getExpDesc();
		this.company = userInfo.getCompany();
		this.video = userInfo.getVideo();
		this.voice = userInfo.getVoice();
		this.chat = userInfo.getChat();

		this.videoPrice = userInfo.getVideoPrice();
		this.voicePrice = userInfo.getVoicePrice();
		this.chatPrice = userInfo.getChatPrice();

		this.searchFlag = userInfo.getSearchFlag();
		this.contactFlag = userInfo.getContactFlag();
		this.adultFlag = userInfo.getAdultFlag();
		this.privacyFlag = userInfo.getPrivacyFlag();
		this.blogPrivacyFlag = userInfo.getBlogPrivacyFlag();

		this.forwardCall = userInfo.getForwardCall();
		this.invited = userInfo.getInvited();
		this.status = userInfo.getStatus();
		this.restrictCountriesFlag = userInfo.getRestrictCountriesFlag();
		this.restrictCountries = userInfo.getRestrictCountries();
		this.proFreeSec = userInfo.getProFreeSec();
	}

	/**
	 * Logs a warning on each call, then overwrites the id that updateFields may have set.
	 */
	public final void setSipId(final String sipId) {
		AppLog.w(TAG, "SHOULD_NOT_HAPPEN setSipId sipId = " + sipId);
		this.sipId = sipId;
	}

	@Override
	public String toString() {
		// sipId and photo appear twice. The TURN fields, referralCode, promoCode, the social ids,
		// restrictCountries, userInfo, proServices and proFreeSec are not listed.
		return "UserAccount [email=" + email + ", password=" + password + ", aiToken=" + aiToken + ", sipId=" + sipId + ", userId=" + userId + ", name="
				+ name + ", surname=" + surname + ", displayName=" + displayName + ", photo=" + photo + ", statusNumber=" + statusNumber + ", available="
				+ available + ", reserved=" + reserved + ", total=" + total + ", customerPk=" + customerPk + ", city=" + city + ", dateOfBirth="
				+ dateOfBirth + ", gender=" + gender + ", mobile=" + mobile + ", address1=" + address1 + ", address2=" + address2 + ", countryFk="
				+ countryFk + ", postalCode=" + postalCode + ", vod=" + vod + ", title=" + title + ", sipId=" + sipId + ", company=" + company
				+ ", occupation=" + occupation + ", education=" + education + ", companyPk=" + companyPk + ", educationPk="
				+ educationPk + ", occupationPk=" + occupationPk + ", languages=" + languages + ", expYears=" + expYears + ", expDesc=" + expDesc
				+ ", video=" + video + ", voice=" + voice + ", chat=" + chat + ", videoPrice=" + videoPrice + ", voicePrice=" + voicePrice + ", chatPrice="
				+ chatPrice + ", searchFlag=" + searchFlag + ", contactFlag=" + contactFlag + ", adultFlag=" + adultFlag + ", privacyFlag=" + privacyFlag
				+ ", blogPrivacyFlag=" + blogPrivacyFlag + ", forwardCall=" + forwardCall + ", photo=" + photo + ", isinvited=" + invited + ", status="
				+ status + ", restrictCountriesFlag=" + restrictCountriesFlag + "]";
	}

}
