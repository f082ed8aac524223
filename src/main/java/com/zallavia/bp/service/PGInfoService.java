package com.zallavia.bp.service;

import com.zallavia.paracloud.element.PGInfoElement;

import java.util.List;

/**
 * isOneMonth is typed String in every method here, not boolean. Callers must pass it as text.
 */
public interface PGInfoService {

  /**
   * Method to get PG info for 1 month
   * 
   * @param cloudId
   * @param cloudName
   * @param pgName
   * @param isOneMonth
   * @return
   */
  List<PGInfoElement> getPGInfo(int cloudId, String cloudName, String pgName,
      String isOneMonth);

  /**
   * Method to get total storage per PG
   * 
   * @param cloudId
   * @param cloudName
   * @return
   */
  List<PGInfoElement> getTotalStoragePerPG(int cloudId, String cloudName);
  
  /**
	 * This Method returns a list of On Demand instances size
	 * 
	 * @param cloudId
	 * @param cloudName
	 * @param pgName
	 * @param isOneMonth
	 * @return
	 */
	public List<PGInfoElement> getODInfo(int cloudId, String cloudName,
			String pgName, String isOneMonth);

	/**
	 * Takes the same arguments as getPGInfo and getODInfo, including the String isOneMonth.
	 */
	public List<PGInfoElement> getBlobStorageInfo(int cloudId, String cloudName, String pgName,
			String isOneMonth);

}
