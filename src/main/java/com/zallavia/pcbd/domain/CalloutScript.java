/*
 * Describes one script entry of a backup policy by id, name, type and argument list, each behind a
 * getter and setter.
 */
package com.zallavia.pcbd.domain;

import java.util.List;

import org.bson.types.ObjectId;

public class CalloutScript {
    private ObjectId id;
    private String scriptName;
    private String scriptType;
    private List<String> scriptArgs;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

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

    /**
     * Returns the stored list, not a copy, so edits by callers change this script; it is null
     * until setScriptArgs is called.
     */
    public List<String> getScriptArgs() {
        return scriptArgs;
    }

    public void setScriptArgs(List<String> scriptArgs) {
        this.scriptArgs = scriptArgs;
    }
}
