/*
 * Declares an empty interface that adds no methods to its implementers.
 */
package com.elvator.dmvoice.skill;

public interface PhoneSkillMarker {}
