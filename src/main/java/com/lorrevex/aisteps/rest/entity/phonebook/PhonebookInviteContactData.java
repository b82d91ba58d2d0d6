package com.lorrevex.aisteps.rest.entity.phonebook;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

/**
 * This entity is empty.
 *
 */
public class PhonebookInviteContactData extends GenericJsonEntity {



}
