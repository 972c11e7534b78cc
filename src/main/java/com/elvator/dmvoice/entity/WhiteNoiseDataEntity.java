package com.elvator.dmvoice.entity;

/**
 * A white noise track of an audio list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class WhiteNoiseDataEntity extends BaseDataEntity {
}
