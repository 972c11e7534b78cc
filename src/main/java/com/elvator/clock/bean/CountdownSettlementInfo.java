/*
 * A plain bean for the countdown settlement switch and its category list, with getters and setters
 * only.
 */
package com.elvator.clock.bean;

import java.util.List;

/**
 * The countdown settlement setting, stored as JSON under "DMFinancial_CountdownSettlementInfo":
 * whether settlement is on and the categories to choose from.
 */
public class CountdownSettlementInfo {
    /**
     * False until set.
     */
    private boolean enable;
    /**
     * Never given a default, so it stays null until something sets it.
     */
    private List<SettlementCateEntity> settlementCateEntities;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<SettlementCateEntity> getSettlementCateEntities() {
        return settlementCateEntities;
    }

    public void setSettlementCateEntities(List<SettlementCateEntity> settlementCateEntities) {
        this.settlementCateEntities = settlementCateEntities;
    }
}
