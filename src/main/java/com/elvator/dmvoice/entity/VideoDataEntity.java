package com.elvator.dmvoice.entity;

/**
 * A storytelling, cross-talk or opera item of an audio list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class VideoDataEntity extends BaseDataEntity {
}
