package com.elvator.dmvoice.entity;

/**
 * A sleep aid of an audio list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class SleepDataEntity extends BaseDataEntity {
}
