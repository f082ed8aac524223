/*
 * Stores and reads the callout scripts of a cloud, each with a name, arguments and a type. Saving
 * builds a fresh entity from the element and upserts it by script name. Reads convert entities to
 * elements through one converter, which returns null for a missing record.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.CalloutScriptService;
import com.zallavia.paracloud.element.CalloutScriptElement;
import com.zallavia.pcbd.dao.CalloutScriptDao;
import com.zallavia.pcbd.domain.CalloutScript;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class CalloutScriptServiceImpl implements CalloutScriptService {

    @Resource
    private CalloutScriptDao calloutScriptDao;

    @Override
    public void saveCalloutScript(int cloudId, String cloudName, CalloutScriptElement calloutScriptElement) {
        CalloutScript calloutScript = new CalloutScript();
        calloutScript.setScriptName(calloutScriptElement.getScriptName());
        calloutScript.setScriptArgs(calloutScriptElement.getScriptArgs());
        calloutScript.setScriptType(calloutScriptElement.getScriptType());
        createOrEdit(cloudId, cloudName, calloutScriptElement, calloutScript);
    }

    /**
     * Looks up the existing script with a null argument list, so only the name is passed for the
     * match. On a hit, copyProperties overwrites the stored record with the fresh entity's
     * properties, id included. The saved id is then put back so the DAO saves over that record.
     */
    private void createOrEdit(int cloudId, String cloudName, CalloutScriptElement calloutScriptElement,
            CalloutScript calloutScript) {
        CalloutScript existingCalloutScript = calloutScriptDao.getCalloutScript(cloudId, cloudName,
                calloutScriptElement.getScriptName(), null);
        if (existingCalloutScript != null) {
            ObjectId id = existingCalloutScript.getId();
            BeanUtils.copyProperties(calloutScript, existingCalloutScript);
            existingCalloutScript.setId(id);
            calloutScriptDao.saveCalloutScript(cloudId, cloudName, existingCalloutScript);
        } else {
            calloutScriptDao.saveCalloutScript(cloudId, cloudName, calloutScript);
        }
    }

    /**
     * folderPath goes in the position createOrEdit fills with the script name. argsList is passed
     * as given, unlike the null used when saving. A miss yields null.
     */
    @Override
    public CalloutScriptElement getCalloutScript(int cloudId, String cloudName, String folderPath,
            List<String> argsList) {
        CalloutScript calloutScript = calloutScriptDao.getCalloutScript(cloudId, cloudName, folderPath, argsList);
        return getCalloutScriptElement(calloutScript);

    }

    @Override
    public List<CalloutScriptElement> getAllCalloutScripts(int cloudId, String cloudName) {
        List<CalloutScript> calloutScriptList = calloutScriptDao.getAllCalloutScript(cloudId, cloudName);
        List<CalloutScriptElement> elements = new ArrayList<CalloutScriptElement>();
        for (CalloutScript calloutScript : calloutScriptList) {
            CalloutScriptElement element = getCalloutScriptElement(calloutScript);
            elements.add(element);
        }
        return elements;
    }

    /**
     * Returns null for null. Otherwise it copies the same three fields that saveCalloutScript
     * sets.
     */
    private CalloutScriptElement getCalloutScriptElement(CalloutScript calloutScript) {
        CalloutScriptElement element = null;
        if (null != calloutScript) {
            element = new CalloutScriptElement();
            element.setScriptName(calloutScript.getScriptName());
            element.setScriptArgs(calloutScript.getScriptArgs());
            element.setScriptType(calloutScript.getScriptType());
        }
        return element;
    }
}
