package com.lorrevex.aisteps.db.entity.conference;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ConferenceMember object used as a (relational) data entity in database.
 */
@DatabaseTable
public class ConferenceMember {

	public static final String CONFERENCE_MEMBER_SIP_ID_COLUMN_NAME = "conferenceMemberSipId";

	public static final String CONFERENCE_SIP_ID_COLUMN_NAME = "conferenceSipId";

	/**
	 * A generated row key, independent of the conference and member pair.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Together with the conference sip id, this forms a unique combination. Each member can be
	 * stored once per conference, so inserting the same pair twice fails.
	 */
	@DatabaseField(columnName = CONFERENCE_MEMBER_SIP_ID_COLUMN_NAME, dataType = DataType.STRING, canBeNull = false,
			uniqueCombo = true)
	private String conferenceMemberSipId;

	@DatabaseField(columnName = CONFERENCE_SIP_ID_COLUMN_NAME, dataType = DataType.STRING, canBeNull = false,
			uniqueCombo = true)
	private String conferenceSipId;

	/* *********** public methods *********** */

	/**
	 * Default constructor with only id generated.
	 */
	public ConferenceMember() {
		// Empty no need to have something inside
	}

	/**
	 * Creates a relation between a conference and a conference member with their sip id's.
	 *
	 * @param confSipId id associated with a conference.
	 * @param memSipId id associated with a conference member.
	 */
	public ConferenceMember(String confSipId, String memSipId) {
		// Argument order is conference first, then member. Swapping them stores a different,
		// valid-looking relation.
		this.conferenceMemberSipId = memSipId;
		this.conferenceSipId = confSipId;
	}

	/**
	 * Gets the conferences member associate with this relation.
	 *
	 * @return a conference member sip id.
	 */
	public String getConferenceMemberSipId() {
		return conferenceMemberSipId;
	}

	/**
	 * Gets the conference associate with this relation.
	 *
	 * @return a conference sip id.
	 */
	public String getConferenceSipId() {
		return conferenceSipId;
	}

	public int getId() {
		return id;
	}

	/**
	 * Set the conference member associate with this relation.
	 *
	 * @param conferenceMemberSipId conference member sip id associate with the relation.
	 */
	public void setConferenceMemberSipId(String conferenceMemberSipId) {
		// Changing either sip id on a stored row can collide with an existing pair under the
		// unique combination.
		this.conferenceMemberSipId = conferenceMemberSipId;
	}

	/**
	 * Set the conference associate with this relation
	 *
	 * @param conferenceSipId conference sip id associate with the relation.
	 */
	public void setConferenceSipId(String conferenceSipId) {
		this.conferenceSipId = conferenceSipId;
	}

	public void setId(int id) {
		this.id = id;
	}
}
