/*
 * Names a script, its type and its argument list, each held as given by plain accessors.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class CalloutScriptElement {
    private String scriptName;
    private String scriptType;
    /**
     * Arguments keep the order of the list passed in. The list is stored by reference and is null
     * if never set.
     */
    private List<String> scriptArgs;

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    public String getScriptType() {
        return scriptType;
    }

    public void setScriptType(String scriptType) {
        this.scriptType = scriptType;
    }

    public List<String> getScriptArgs() {
        return scriptArgs;
    }

    public void setScriptArgs(List<String> scriptArgs) {
        this.scriptArgs = scriptArgs;
    }
}
