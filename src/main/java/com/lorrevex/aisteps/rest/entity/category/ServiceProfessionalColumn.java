/*
 * Plain holder grouping up to three Professional objects in public fields. Each stays null until a
 * caller assigns it, and none carries a @JsonProperty name.
 */
package com.lorrevex.aisteps.rest.entity.category;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;
import com.lorrevex.aisteps.rest.entity.professional.Professional;

public class ServiceProfessionalColumn extends GenericJsonEntity{
	public Professional firstProffesional = null;
	public Professional secondProfessional = null;
	public Professional thirdProfessional = null;
}
