package com.zallavia.pcbd.dao;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.CalloutScript;

/**
 * Callout scripts, in each cloud's own database.
 */
@Repository
public class CalloutScriptDao {

    private final CloudDatabases cloudDatabases;

    public CalloutScriptDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /**
     * The script with this name and exactly these arguments (same values, same order), or null.
     * A null argument list matches on the name alone.
     */
    public CalloutScript getCalloutScript(int cloudId, String cloudName, String scriptName,
            List<String> scriptArgs) {
        Criteria criteria = Criteria.where("scriptName").is(scriptName);
        if (scriptArgs != null) {
            criteria.and("scriptArgs").is(scriptArgs);
        }
        return cloudDatabases.forCloud(cloudId).findOne(new Query(criteria), CalloutScript.class);
    }

    /** Inserts the script, or replaces the stored one when it carries an id. */
    public void saveCalloutScript(int cloudId, String cloudName, CalloutScript calloutScript) {
        cloudDatabases.forCloud(cloudId).save(calloutScript);
    }

    public List<CalloutScript> getAllCalloutScript(int cloudId, String cloudName) {
        return cloudDatabases.forCloud(cloudId).findAll(CalloutScript.class);
    }
}
