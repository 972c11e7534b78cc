package com.elvator.dmvoice.entity;

/**
 * A dream interpretation of a result list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class DreamEntity extends BaseDataEntity {
}
