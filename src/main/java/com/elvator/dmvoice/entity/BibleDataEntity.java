package com.elvator.dmvoice.entity;

/**
 * A Bible passage of an audio list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class BibleDataEntity extends BaseDataEntity {
}
