package com.elvator.dmvoice.entity;

/**
 * A news item of a result list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class NewsEntity extends BaseDataEntity {
}
