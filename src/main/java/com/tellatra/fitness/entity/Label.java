/*
 * A tag entity that holds its display text, fixed at construction, and a check flag that starts
 * false and is set by callers.
 */
package com.tellatra.fitness.entity;

public class Label extends Entity {
    private String label;
    private boolean check;

    public Label(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
