package com.zallavia.bp.service;

import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.pcbd.domain.InclusionFilter;

import java.util.List;

/**
 * saveInclusionFilter and editInclusionFilter take the domain InclusionFilter, while the getters
 * return InclusionFilterElement, so callers convert on the way in. deleteInclusionFilter takes no
 * filter name, so the cloud is its only scope.
 */
public interface InclusionFilterService {

	/**
	 * saves the InclusionFilterElement object which are stored as InclusionFilter
	 * object into database.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param inclusionFilter
	 * @param loggedInUserId
	 */
	void saveInclusionFilter(int cloudId, String cloudName,
			InclusionFilter inclusionFilter, String loggedInUserId);

	/**
	 * retrieves InclusionFilter from database and converts to InclusionFilterElement
	 * based on name.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param name
	 * @return InclusionFilterElement
	 */
	InclusionFilterElement getInclusionFilter(int cloudId, String cloudName, String name);

	/**
	 * receives InclusionFilterElement from databse as list and converts into
	 * InclusionFilterElement's list.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @return List<InclusionFilterElement>
	 */
	List<InclusionFilterElement> getAllInclusionFilters(int cloudId,
			String cloudName);

	/**
	 * deletes the inclusion filters from database.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @return boolean(true /false).
	 */
	boolean deleteInclusionFilter(int cloudId, String cloudName);

	/**
	 * edits the InclusionFilter and saves into database.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param inclusionFilter
	 * @param loggedInUserId
	 */
	void editInclusionFilter(int cloudId, String cloudName,
			InclusionFilter inclusionFilter, String loggedInUserId);

}
