package com.zallavia.paracloud.element;

public class PolicyElement {
    private String policygroupName;

    public String getPolicygroupName() {
        return policygroupName;
    }

    public void setPolicygroupName(String policygroupName) {
        this.policygroupName = policygroupName;
    }
}
