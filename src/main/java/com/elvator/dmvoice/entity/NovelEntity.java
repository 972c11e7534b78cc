package com.elvator.dmvoice.entity;

/**
 * A novel of an audio list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class NovelEntity extends BaseDataEntity {
}
