package com.zallavia.bp.service;

import com.zallavia.paracloud.element.FilterTemplateElement;
import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.pcbd.domain.InclusionFilter;

import java.util.List;

/**
 * saveInclusionFilter and editInclusionFilter take the domain InclusionFilter, while the getters
 * return InclusionFilterElement, so callers convert on the way in.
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
	 * deletes the inclusion filter of this name from database and records who deleted it.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param inclusionFilterName
	 * @param userName
	 * @return boolean(true /false), false when there was no such filter.
	 */
	boolean deleteInclusionFilter(int cloudId, String cloudName, String inclusionFilterName, String userName);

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

	/**
	 * retrieves the InclusionFilters of these names as InclusionFilterElements; names that match
	 * no filter are left out.
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param filterNames
	 * @return List<InclusionFilterElement>
	 */
	List<InclusionFilterElement> getInclusionFiltersByNames(int cloudId, String cloudName,
			List<String> filterNames);

	/**
	 * retrieves the filter templates (predefined inclusion filters) of the cloud.
	 * 
	 * @param cloudId
	 * @return List<FilterTemplateElement>
	 */
	List<FilterTemplateElement> getFilterTemplets(int cloudId);

	/**
	 * retrieves the filter templates of these names; names that match no template are left out.
	 * 
	 * @param cloudId
	 * @param filterNames
	 * @return List<FilterTemplateElement>
	 */
	List<FilterTemplateElement> getFilterTempletsByName(int cloudId, List<String> filterNames);

}
