package com.lorrevex.aisteps.rest.entity;

import android.text.TextUtils;

import com.lorrevex.aisteps.rest.entity.user.PrivacySettings;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Most values come in std/pro pairs read from matching "_std"/"_pro" keys. Every field stays null
 * when its key is absent.
 */
public class LoginUser extends GenericJsonEntity {

	/**
	 * User id, password and session id are taken from the same login payload.
	 */
	@JsonProperty(value = "user")
	private String userId;

	@JsonProperty(value = "password")
	private String password;

	@JsonProperty(value = "sid")
	private String sessionId;

	@JsonProperty(value = "name")
	private String name;

	@JsonProperty(value = "surname")
	private String surname;

	@JsonProperty(value = "email")
	private String email;

	@JsonProperty(value = "mobile")
	private String mobile;

	/**
	 * isProEnabled reads sippro. A value here alone does not enable it.
	 */
	@JsonProperty(value = "sipstd")
	private String sipstd;

	@JsonProperty(value = "sippro")
	private String sippro;

	@JsonProperty(value = "display_std")
	private String display_std;

	@JsonProperty(value = "display_pro")
	private String display_pro;

	/**
	 * Kept as text with no parsing here, like the other numeric-looking fields.
	 */
	@JsonProperty(value = "day_post_participant_std")
	private String dayPostParticipantStd;

	@JsonProperty(value = "day_post_participant_pro")
	private String dayPostParticipantPro;

	@JsonProperty(value = "country")
	private String country;

	@JsonProperty(value = "facebook_id")
	private String facebookId;

	@JsonProperty(value = "twitter_id")
	private String twitterId;

	@JsonProperty(value = "foto_std")
	private String photoStd;

	@JsonProperty(value = "foto_pro")
	private String photoPro;

	/**
	 * The date of birth is kept as the raw string. Format checks are left to callers.
	 */
	@JsonProperty(value = "dateofbirth")
	private String dateOfBirth;

    @JsonProperty(value = "status_std")
    private String statusStd;

    @JsonProperty(value = "status_pro")
    private String statusPro;

	@JsonProperty(value = "ai_token")
	private String aiToken;

    /**
     * The raw timestamp string is stored unparsed.
     */
    @JsonProperty(value = "last_vod_action_timestamp")
    private String lastVodActionTimestapm;

    /**
     * Privacy settings are nested objects, one per std/pro key. Each is null when its key is
     * missing.
     */
    @JsonProperty(value = "privacy_settings_std")
    private PrivacySettings privacySettingsStd;

    @JsonProperty(value = "privacy_settings_pro")
    private PrivacySettings privacySettingsPro;

	public LoginUser() {
		super();
	}

	/**
	 * @return the aiToken
	 */
	public String getAiToken() {
		return aiToken;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @return the dateOfBirth
	 */
	public String getDateOfBirth() {
		return dateOfBirth;
	}

	/**
	 * @return the dayPostParticipantPro
	 */
	public String getDayPostParticipantPro() {
		return dayPostParticipantPro;
	}

	/**
	 * @return the dayPostParticipantStd
	 */
	public String getDayPostParticipantStd() {
		return dayPostParticipantStd;
	}

	/**
	 * @return the display
	 */
	public String getDisplay_pro() {
		return display_pro;
	}

	public String getDisplay_std() {
		return display_std;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the facebookId
	 */
	public String getFacebookId() {
		return facebookId;
	}

    public String getLastVodActionTimestapm() {
        return lastVodActionTimestapm;
    }

    /**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return the photoPro
	 */
	public String getPhotoPro() {
		return photoPro;
	}

	/**
	 * @return the photoStd
	 */
	public String getPhotoStd() {
		return photoStd;
	}

    public PrivacySettings getPrivacySettingsPro() {
        return privacySettingsPro;
    }

    public PrivacySettings getPrivacySettingsStd() {
        return privacySettingsStd;
    }

	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @return the sip
	 */
	public String getSippro() {
		return sippro;
	}

	public String getSipstd() {
		return sipstd;
	}

    public String getStatusPro() {
        return statusPro;
    }

    public String getStatusStd() {
        return statusStd;
    }

	/**
	 * @return the surname
	 */
	public String getSurname() {
		return surname;
	}

	/**
	 * @return the twitterId
	 */
	public String getTwitterId() {
		return twitterId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so both give false. A blank " " counts as
	 * enabled. Needs the Android runtime, because TextUtils is an Android class.
	 */
	public boolean isProEnabled() {
		return !TextUtils.isEmpty(getSippro());
	}

	/**
	 * @param aiToken
	 *            the aiToken to set
	 */
	public void setAiToken(String aiToken) {
		this.aiToken = aiToken;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @param dateOfBirth
	 *            the dateOfBirth to set
	 */
	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	/**
	 * @param dayPostParticipantPro
	 *            the dayPostParticipantPro to set
	 */
	public void setDayPostParticipantPro(String dayPostParticipantPro) {
		this.dayPostParticipantPro = dayPostParticipantPro;
	}

	/**
	 * @param dayPostParticipantStd
	 *            the dayPostParticipantStd to set
	 */
	public void setDayPostParticipantStd(String dayPostParticipantStd) {
		this.dayPostParticipantStd = dayPostParticipantStd;
	}

	/**
	 * @param display_pro
	 *            the display to set
	 */
	public void setDisplay_pro(String display_pro) {
		this.display_pro = display_pro;
	}

	public void setDisplay_std(String display_std) {
		this.display_std = display_std;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @param facebookId
	 *            the facebookId to set
	 */
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

    public void setLastVodActionTimestapm(String lastVodActionTimestapm) {
        this.lastVodActionTimestapm = lastVodActionTimestapm;
    }

    /**
	 * @param mobile
	 *            the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param photoPro
	 *            the photoPro to set
	 */
	public void setPhotoPro(String photoPro) {
		this.photoPro = photoPro;
	}

	/**
	 * @param photoStd
	 *            the photoStd to set
	 */
	public void setPhotoStd(String photoStd) {
		this.photoStd = photoStd;
	}

    public void setPrivacySettingsPro(PrivacySettings privacySettingsPro) {
        this.privacySettingsPro = privacySettingsPro;
    }

    public void setPrivacySettingsStd(PrivacySettings privacySettingsStd) {
        this.privacySettingsStd = privacySettingsStd;
    }

	/**
	 * @param sessionId
	 *            the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @param sippro
	 *            the sip to set
	 */
	public void setSippro(String sippro) {
		this.sippro = sippro;
	}

	public void setSipstd(String sipstd) {
		this.sipstd = sipstd;
	}

    public void setStatusPro(String statusPro) { this.statusPro = statusPro; }

    public void setStatusStd(String statusStd) { this.statusStd = statusStd; }

	/**
	 * @param surname
	 *            the surname to set
	 */
	public void setSurname(String surname) {
		this.surname = surname;
	}

	/**
	 * @param twitterId
	 *            the twitterId to set
	 */
	public void setTwitterId(String twitterId) {
		this.twitterId = twitterId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
