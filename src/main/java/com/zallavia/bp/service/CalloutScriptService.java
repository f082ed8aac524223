package com.zallavia.bp.service;

import com.zallavia.paracloud.element.CalloutScriptElement;

import java.util.List;

/**
 * Scripts are keyed by script name within a cloud, and saving an existing name overwrites that
 * record. The implementation uses the folderPath argument of getCalloutScript in the same lookup
 * slot that saving fills with the script name.
 */
public interface CalloutScriptService {

	/**
	 * Saves callout script element object which is stored as callout script object.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param calloutScriptElement
	 *            specifies CalloutScriptElement object.
	 */
	void saveCalloutScript(int cloudId, String cloudName,
			CalloutScriptElement calloutScriptElement);

	/**
	 * Retrieves CalloutScript from database and converts to callout script element object.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param folderPath
	 * @param argsList
	 * @return CalloutScriptElement object.
	 */
	CalloutScriptElement getCalloutScript(int cloudId, String cloudName,
			String folderPath, List<String> argsList);

	/**
	 * Retrieves all callout scripts from database and converts into callout script element list.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @return List<CalloutScriptElement> object.
	 */
	List<CalloutScriptElement> getAllCalloutScripts(int cloudId,
			String cloudName);

}
