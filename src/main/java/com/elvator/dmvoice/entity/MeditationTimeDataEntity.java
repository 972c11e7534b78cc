package com.elvator.dmvoice.entity;

/**
 * A meditation session of an audio list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class MeditationTimeDataEntity extends BaseDataEntity {
}
