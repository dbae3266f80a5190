/*
 * Mutable Serializable bean holding four int counters, the lost and disorder counts and their
 * rates. Each has a plain getter and setter with no checks, so a negative or any other int value
 * is stored as given.
 */
package com.solrofen.im;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class AdaptiveInfo implements Serializable {
    private int lost;
    private int disorder;
    private int lostRate;
    private int disorderRate;
    
    public int getLost() {
        return lost;
    }
    public void setLost(int lost) {
        this.lost = lost;
    }
    public int getDisorder() {
        return disorder;
    }
    public void setDisorder(int disorder) {
        this.disorder = disorder;
    }
    public int getLostRate() {
        return lostRate;
    }
    public void setLostRate(int lostRate) {
        this.lostRate = lostRate;
    }
    public int getDisorderRate() {
        return disorderRate;
    }
    public void setDisorderRate(int disorderRate) {
        this.disorderRate = disorderRate;
    }
    
    /**
     * Builds the text by reflection over the fields, so a field added later appears in the
     * multi-line output without changing this method.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.MULTI_LINE_STYLE);
    }
}
