package com.elvator.dmvoice.entity;

/**
 * A health lecture of an audio list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class HealthDataEntity extends BaseDataEntity {
}
