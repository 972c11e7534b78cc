package com.elvator.dmvoice.entity;

/**
 * An item of the "listen and get smarter" audio list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class SmarterDataEntity extends BaseDataEntity {
}
