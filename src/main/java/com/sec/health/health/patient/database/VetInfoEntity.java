/*
 * Entity for one VET_INFO_ENTITY row that holds only its id. A null id leaves the key to SQLite on
 * insert, and the DAO then writes the new row id back.
 */
package com.sec.health.health.patient.database;

/**
 * Row of the VET_INFO_ENTITY table.
 */
public class VetInfoEntity {
    private Long id;

    public VetInfoEntity(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
