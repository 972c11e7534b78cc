package com.elvator.dmvoice.entity;

/**
 * A lecture of an open class of an audio list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class OpenClassDataEntity extends BaseDataEntity {
}
