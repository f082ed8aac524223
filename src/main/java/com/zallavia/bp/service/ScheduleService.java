/*
 * Declares operations for backup schedules and no-backup schedules, each scoped by cloud id.
 * Schedules are saved per customer, fetched singly by limit period and policy name, listed per
 * organization, and deleted by customer, user and policy.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.NoBkpScheduleElement;
import com.zallavia.paracloud.element.ScheduleElement;
import com.zallavia.pcbd.domain.NoBkpSchedule;
import com.zallavia.pcbd.domain.Schedule;

import java.util.List;

public interface ScheduleService {

	public void saveSchedule(int cloudId, String customerName, Schedule schedule,String userName,String policyName);

	public ScheduleElement getSchedule(int cloudId, String limitPeriod, String policyName);

	public List<ScheduleElement> getAllSchedules(int cloudId, String orgName);

	/**
	 * Overload that takes a list of organization names alongside the single organization name.
	 */
	public List<ScheduleElement> getAllSchedules(int cloudId, String orgName, List<String> orgNames);

	public boolean deleteSchedule(int cloudId, String customerName, String username,String backupPolicyName);

	public NoBkpScheduleElement getNoBkpSchedule(int cloudId, String limitPeriod, String policyName);

	public void saveNoBKPSchedule(int cloudId, String customerName, NoBkpSchedule noBkpSchdule,String backupPolicyName);

	public List<NoBkpScheduleElement> getAllNoBkpSchedules(int cloudId, String customerName);
	
	boolean deleteNoBkpSchedule(int cloudId, String customerName,String userName,String policyName);
	
	/**
	 * The no-backup counterpart of the multi-organization schedule listing.
	 */
	public List<NoBkpScheduleElement> getAllNoBkpSchedules(int cloudId, String orgName, List<String> orgNames);

}
