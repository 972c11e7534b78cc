package com.elvator.dmvoice.entity;

/**
 * A train of a timetable result list. EntityListCommand only tells the kind apart; url and description are those of
 * BaseDataEntity.
 */
public class TrainEntity extends BaseDataEntity {
}
