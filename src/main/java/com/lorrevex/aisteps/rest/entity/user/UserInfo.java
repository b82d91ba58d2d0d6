/*
 * Maps a user's profile, earnings balances, call settings and privacy flags from JSON onto fields
 * through Jackson key annotations, then derives yes-or-no answers from those raw values. Status
 * drives the pro, draft and standard tests. The two privacy flags combine with the confirmation
 * value isConfirmedStd to decide contact and blog access. The Integer call flags count as on only
 * when they equal 1. A few setters let callers change profile fields, and
 * getPreferencesPostParameters turns some of them, with the user id, into form parameters for a
 * request.
 */
package com.lorrevex.aisteps.rest.entity.user;

import android.content.Context;
import android.text.TextUtils;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.Privacy;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;
import com.lorrevex.aisteps.rest.entity.dictionaries.RestrictCountries;
import com.lorrevex.aisteps.rest.entity.professional.ProService;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

import unnamed.PostParameter;

/**
 * Basic user information
 * 
 */
public class UserInfo extends GenericJsonEntity {

	/**
	 * Total available earnings Standard
	 */
	@JsonProperty("available_std")
	private double availableStd;

	/**
	 * Pending payments Standard
	 */
	@JsonProperty("reserved_std")
	private double reservedStd;

	/**
	 * Total Earnings Standard
	 */
	@JsonProperty("std_total")
	private double stdTotal;
	
	
	/**
	 * Total available earnings Professional
	 */
	@JsonProperty("available_pro")
	private double availablePro;

	/**
	 * Pending payments Professional
	 */
	@JsonProperty("reserved_pro")
	private double reservedPro;

	/**
	 * Total Earnings Professional
	 */
	@JsonProperty("pro_total")
	private double proTotal;

	/**
	 * User ID
	 */
	@JsonProperty("customer_pk")
	private String customerPk;

	/**
	 * Name for identification (Pseudonym)
	 */
	@JsonProperty("name")
	private String name;

	/**
	 * Surnames (Surname)
	 */
	@JsonProperty("surname")
	private String surname;
	/**
	 * Display Pro
	 */

	@JsonProperty("display_pro")
	private String displayPro;
	/**
	 * Display standard
	 */
	@JsonProperty("display_std")
	private String displayStd;

	/**
	 * City.
	 */
	@JsonProperty("city")
	private String city;

	/**
	 * User’s date of birth
	 */
	@JsonProperty("dateofbirth")
	private String dateOfBirth;

	/**
	 * Male or female ("m" for male)
	 */
	@JsonProperty("gender")
	private String gender;

	/**
	 * User’s mobile phone number
	 */
	@JsonProperty("mobile")
	private String mobile;

	/**
	 * User’s address
	 */
	@JsonProperty("address1")
	private String address1;

	/**
	 * User’s adress extended
	 */
	@JsonProperty("address2")
	private String address2;

	/**
	 * User’s country
	 */
	@JsonProperty("country_fk")
	private String countryFk;

	/**
	 * User’s postal code
	 */
	@JsonProperty("postalcode")
	private String postalCode;

	@JsonProperty("vod")
	private String vod;

	/**
	 * User’s title
	 */
	@JsonProperty("title")
	private String title;

	/**
	 * User's email
	 */
	@JsonProperty("email")
	private String email;

	/**
	 * SIP user ID for standard calls
	 */
	@JsonProperty("sipstd")
	private String sipStd;

	/**
	 * SIP user ID for professional calls
	 */
	@JsonProperty("sippro")
	private String sipPro;

	/**
	 * User’s occupation
	 */
	@JsonProperty("occupation")
	private String occupation;

	/**
	 * User’s occupation id
	 */
	@JsonProperty("occupation_pk")
	private String occupationPk;

	/**
	 * User’s education
	 */
	@JsonProperty("education")
	private String education;

	/**
	 * User’s education id
	 */
	@JsonProperty("education_pk")
	private String educationPk;

	/**
	 * User’s years of experience
	 */
	@JsonProperty("exp_years")
	private String expYears;

	/**
	 * User’s experience description
	 */
	@JsonProperty("exp_desc")
	private String expDesc;

	/**
	 * User’s company
	 */
	@JsonProperty("company")
	private String company;

	/**
	 * User’s company id
	 */
	@JsonProperty("company_pk")
	private String companyPk;

	/**
	 * Video calls are enabled or not (1 or 0)
	 */
	@JsonProperty("video")
	private Integer video;

	/**
	 * Voice calls are enabled or not (1 or 0)
	 */
	@JsonProperty("voice")
	private Integer voice;

	/**
	 * Chat is enabled or not (1 or 0)
	 */
	@JsonProperty("chat")
	private Integer chat;

	/**
	 * Video call price
	 */
	@JsonProperty("videoprice")
	private double videoPrice;

	/**
	 * Voice call price
	 */
	@JsonProperty("voiceprice")
	private double voicePrice;

	/**
	 * Chat price
	 */
	@JsonProperty("chatprice")
	private double chatPrice;

	/**
	 * Allow to search for the user
	 */
	@JsonProperty("search_flag")
	private String searchFlag;

	/**
	 * Contact flag
	 */
	@JsonProperty("contact_flag")
	private String contactFlag;

	/**
	 * Adult flag
	 */
	@JsonProperty("adult_flag")
	private String adultFlag;

	/**
	 * Privacy level for contacting the user
	 */
	@JsonProperty("privacy_flag")
	private String privacyFlag;

	/**
	 * Privacy level for viewing the user's blog
	 */
	@JsonProperty("blog_privacy_flag")
	private String blogPrivacyFlag;

	/**
	 * Forward the call to the mobile number or not
	 */
	@JsonProperty("forward_call")
	private String forwardCall;

	/**
	 * Link to the PRO image
	 */
	@JsonProperty("foto")
	private String foto;

	/**
	 * Link to the STD image
	 */
	@JsonProperty("foto_std")
	private String fotoStd;

	/**
	 * User is invited (standard)
	 */
	@JsonProperty("isinvited")
	private String isinvited;

	/**
	 * User's personal status (pro, draft or other for standard)
	 */
	@JsonProperty("status")
	private String status;

	/**
	 * Filled from the JSON key services; when the key is absent Jackson leaves this list null, so
	 * callers of getProServices must handle null.
	 */
	@JsonProperty("services")
	private List<ProService> proServices;
	
	/**
	 * Primitive int, so a missing pro_free_sec key leaves it at 0 rather than null.
	 */
	@JsonProperty("pro_free_sec")
	private int proFreeSec;

	/**
	 * Read from pro_free_used; isFreeSecondsUsed treats any nonzero count as used, so 30 gives
	 * true and only 0 gives false.
	 */
	@JsonProperty("pro_free_used")
	private int freeSecondsUsed;
	
	/**
     * Flag to check restrict countries feature is on or off
     */
	@JsonProperty("restrict_countries_flag")
	private String restrictCountriesFlag;
	
	@JsonProperty("restrict_countries")
	private RestrictCountries restrictCountries;
	
	@JsonProperty("privacy_settings_std")
	private PrivacySettings privacySettingsStd;
	
	/**
	 * Only the value 1 counts as confirmed in isConfirmed, and that result gates the FRIENDS_ONLY
	 * branch of both allowContact and allowViewBlog; a missing key leaves 0, which means not
	 * confirmed.
	 */
	@JsonProperty("isconfirmed_std")
	private int isConfirmedStd;
	
	/**
	 * Kept as the raw string from JSON, not parsed into a number.
	 */
	@JsonProperty("follower_count")
	private String followerCount;
	
	@JsonProperty("languages")
	private String languages;
	/**
	 * Read by isInvitedPro, where only "1" counts as invited.
	 */
	@JsonProperty("isinvited_pro")
	private String isinvitedPro;
	
	/**
	 * True when privacyFlag equals the Privacy.ALL value, or equals the FRIENDS_ONLY value while
	 * isConfirmed is true; for example a FRIENDS_ONLY flag with isConfirmedStd 0 gives false, and
	 * any other flag value also gives false.
	 */
	public boolean allowContact() {
		return Privacy.ALL.getValue().equals(privacyFlag)  ||
				( Privacy.FRIENDS_ONLY.getValue().equals(privacyFlag) && isConfirmed());
	}
	
	/**
	 * Applies the same rule as allowContact, but to blogPrivacyFlag, with the same isConfirmed
	 * check for the FRIENDS_ONLY case.
	 */
	public boolean allowViewBlog() {
		return Privacy.ALL.getValue().equals(blogPrivacyFlag)  ||
				( Privacy.FRIENDS_ONLY.getValue().equals(blogPrivacyFlag) && isConfirmed());
	}
	
	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getAdultFlag() {
		return adultFlag;
	}

	public double getAvailablePro() {
		return availablePro;
	}

	public double getAvailableStd() {
		return availableStd;
	}

	public String getBlogPrivacyFlag() {
		return blogPrivacyFlag;
	}

	public Integer getChat() {
		return chat;
	}

	public double getChatPrice() {
		return chatPrice;
	}

	public String getCity() {
		return city;
	}

	public String getCompany() {
		return company;
	}

	public String getCompanyPk() {
		return companyPk;
	}

	public String getContactFlag() {
		return contactFlag;
	}

	public String getCountryFk() {
		return countryFk;
	}

	public String getCustomerPk() {
		return customerPk;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

  public String getDisplayPro() {
    return displayPro;
  }
  
  public String getDisplayStd() {
    return displayStd;
  }

	public String getEducation() {
		return education;
	}

	public String getEducationPk() {
		return educationPk;
	}

	public String getEmail() {
		return email;
	}

	public String getExpDesc() {
		return expDesc;
	}
	
	public String getExpYears() {
		return expYears;
	}

	
	public String getFollowerCount() {
		return followerCount;
	}

	public String getForwardCall() {
		return forwardCall;
	}

	public String getFoto() {
		return foto;
	}

	public String getFotoStd() {
	  return fotoStd;
	}

	/**
	 * Returns the raw count; isFreeSecondsUsed reduces it to a boolean.
	 */
	public int getFreeSecondsUsed() {
		return freeSecondsUsed;
	}

	public String getGender() {
		return gender;
	}
	
	/**
	 * A null or empty gender gives an empty string; "m" in either case gives the male resource
	 * string; any other non-empty value, for example "x", gives the female string.
	 */
	public String getGenderAsString(Context context) {
		if (!TextUtils.isEmpty(gender)) {
			if ("m".equalsIgnoreCase(gender)) {
				return context.getString(R.string.male);
			} else {
				return context.getString(R.string.female);
			}
		} else {
			return "";
		}
	}

	/**
	 * Returns the same field as getIsinvited, the raw standard invitation string.
	 */
	public String getInvited() {
		return isinvited;
	}
	
	/**
	 * Raw confirmation value; isConfirmed is the boolean view, true only for 1.
	 */
	public int getIsConfirmedStd() {
		return isConfirmedStd;
	}

	public String getIsinvited() {
		return isinvited;
	}

	public String getIsinvitedPro() {
		return isinvitedPro;
	}

	public String getLanguages() {
		return languages;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getOccupationPk() {
		return occupationPk;
	}

	public String getPostalCode() {
		return postalCode;
	}

	/**
	 * Builds a new list on each call with name, surname, email, mobile, the user id under key
	 * user, and format set to json, in that order. Field values are passed as stored, so a null
	 * field goes into its PostParameter as null. Fields changed by other setters, such as city or
	 * title, are not sent.
	 */
	public List<PostParameter> getPreferencesPostParameters() {
		List<PostParameter> params = new ArrayList<PostParameter>();
		params.add(new PostParameter("name", name));
		params.add(new PostParameter("surname", surname));
		params.add(new PostParameter("email", email));
		params.add(new PostParameter("mobile", mobile));
		params.add(new PostParameter("user", customerPk));
		params.add(new PostParameter("format", "json"));
		return params;
	}

	public String getPrivacyFlag() {
		return privacyFlag;
	}

	public PrivacySettings getPrivacySettingsStd() {
		return privacySettingsStd;
	}

	public int getProFreeSec() {
		return proFreeSec;
	}

	public List<ProService> getProServices() {
		return proServices;
	}

	public double getProTotal() {
		return proTotal;
	}

	public double getReservedPro() {
		return reservedPro;
	}

	public double getReservedStd() {
		return reservedStd;
	}

	public RestrictCountries getRestrictCountries() {
		return restrictCountries;
	}

	public String getRestrictCountriesFlag() {
		return restrictCountriesFlag;
	}

	public String getSearchFlag() {
		return searchFlag;
	}

	public String getSipPro() {
		return sipPro;
	}

	public String getSipStd() {
		return sipStd;
	}

	public String getStatus() {
		return status;
	}

	public double getStdTotal() {
		return stdTotal;
	}

	public String getSurname() {
		return surname;
	}

	public String getTitle() {
		return title;
	}

	public Integer getVideo() {
		return video;
	}

	public double getVideoPrice() {
		return videoPrice;
	}

	public String getVod() {
		return vod;
	}

	public Integer getVoice() {
		return voice;
	}

	public double getVoicePrice() {
		return voicePrice;
	}

	/**
	 * Checks null before comparing, so a missing chat value gives false instead of failing on
	 * unboxing; only 1 enables chat, so 2 gives false.
	 */
	public boolean isChatEnabled() {
		return chat != null && chat == 1;
	}

	public boolean isConfirmed() {
		return isConfirmedStd == 1;
	}

	/**
	 * Any nonzero count of used free seconds counts as used.
	 */
	public boolean isFreeSecondsUsed() {
		return freeSecondsUsed != 0;
	}

	/**
	 * A null flag gives false; only "1" gives true, so "0" or "yes" give false.
	 */
	public boolean isInvitedPro() {
		return isinvitedPro != null ? "1".equalsIgnoreCase(isinvitedPro) : false;
	}

	/**
	 * Same rule as isInvitedPro, applied to the standard isinvited flag.
	 */
	public boolean isInvitedStd() {
		return isinvited != null ? "1".equalsIgnoreCase(isinvited) : false;
	}

	/**
	 * Exact, case-sensitive match, so "PRO" does not count as pro.
	 */
	public boolean isPro() {
		return "pro".equals(status);
	}

	/**
	 * True for a published pro profile or a draft one; isStandard is defined as the negation of
	 * this.
	 */
	public boolean isProCreated() {
		return isPro() || isProDraft();
	}

	public boolean isProDraft() {
		return "draft".equals(status);
	}

	/**
	 * Covers every other status, including null and unknown values such as "active".
	 */
	public boolean isStandard() {
		return !isProCreated();
	}

	/**
	 * Same null-safe rule as isChatEnabled: only an Integer equal to 1 enables video.
	 */
	public boolean isVideoEnabled() {
		return video != null && video == 1;
	}

	/**
	 * Same null-safe rule as isChatEnabled: only an Integer equal to 1 enables voice.
	 */
	public boolean isVoiceEnabled() {
		return voice != null && voice == 1;
	}

	public void setChat(Integer chat) {
		this.chat = chat;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setIsinvitedPro(String isinvitedPro) {
		this.isinvitedPro = isinvitedPro;
	}

	public void setLanguages(String languages) {
		this.languages = languages;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	/**
	 * Changing status changes the results of isPro, isProDraft, isProCreated and isStandard.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideo(Integer video) {
		this.video = video;
	}

	public void setVod(String vod) {
		this.vod = vod;
	}

	public void setVoice(Integer voice) {
		this.voice = voice;
	}

	/**
	 * Lists the fields up to proServices but leaves out the occupation, education and company ids
	 * and every field declared after proServices.
	 */
	@Override
	public String toString() {
		return "UserInfo [availableStd=" + availableStd + ", reservedStd=" + reservedStd + ", stdTotal=" + stdTotal
				+ ", availablePro=" + availablePro + ", reservedPro=" + reservedPro + ", proTotal=" + proTotal + ", customerPk="
				+ customerPk + ", name=" + name + ", surname=" + surname + ", displayPro=" + displayPro + ", displayStd=" + displayStd 
				+ ", city=" + city
				+ ", dateOfBirth=" + dateOfBirth + ", gender=" + gender + ", mobile=" + mobile + ", address1=" + address1
				+ ", address2=" + address2 + ", countryFk=" + countryFk + ", postalCode=" + postalCode + ", vod=" + vod
				+ ", title=" + title + ", email=" + email + ", sipStd=" + sipStd + ", sipPro=" + sipPro
				+ ", occupation=" + occupation + ", education=" + education + ", expYears=" + expYears + ", expDesc="
				+ expDesc + ", company=" + company + ", video=" + video + ", voice=" + voice + ", chat=" + chat + ", videoPrice="
				+ videoPrice + ", voicePrice=" + voicePrice + ", chatPrice=" + chatPrice + ", searchFlag="
				+ searchFlag + ", contactFlag=" + contactFlag + ", adultFlag=" + adultFlag + ", privacyFlag="
				+ privacyFlag + ", blogPrivacyFlag=" + blogPrivacyFlag + ", forwardCall=" + forwardCall + ", foto="
				+ foto + ", fotoStd=" + fotoStd + ", isinvited=" + isinvited + ", status="
				+ status + ", proServices=" + proServices
				+ "]";
	}
}
