package com.elvator.dmvoice.entity;

/**
 * An eye exercise of an audio list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class OcularGymDataEntity extends BaseDataEntity {
}
