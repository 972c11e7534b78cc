package com.elvator.dmvoice.entity;

/**
 * A funny passage or a famous speech of an audio list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class FunnyPassage extends BaseDataEntity {
}
