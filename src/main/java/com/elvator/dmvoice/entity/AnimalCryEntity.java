/*
 * Adds a name, kept and returned unchanged by its accessors, to the inherited BaseDataEntity
 * fields.
 */
package com.elvator.dmvoice.entity;

/**
 * An animal call of an audio list; the name of the animal heads the spoken list.
 */
public class AnimalCryEntity extends BaseDataEntity {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
