package com.elvator.dmvoice.entity;

/**
 * A joke of an audio list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class JokerDataEntity extends BaseDataEntity {
}
