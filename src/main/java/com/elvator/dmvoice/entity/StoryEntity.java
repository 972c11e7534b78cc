package com.elvator.dmvoice.entity;

/**
 * A story of an audio list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class StoryEntity extends BaseDataEntity {
}
