package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.PGInfoService;
import com.zallavia.paracloud.element.PGInfoElement;
import com.zallavia.pcbd.dao.PGInfoDao;
import com.zallavia.pcbd.dao.PrivacyGateWayDao;
import com.zallavia.pcbd.domain.PGInfo;
import com.zallavia.pcbd.domain.PrivacyGateway;

import jakarta.annotation.Resource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * PGInfoServiceImpl is a service interface implementation for PGInfoService
 */
@Service
public class PGInfoServiceImpl implements PGInfoService{

	@Resource
	private PGInfoDao pgInfoDao;
	
	@Resource
	private PrivacyGateWayDao privacyGateWayDao;

	private static Logger logger = LogManager.getLogger(
			PGInfoServiceImpl.class);
	private static final String MM_DD_YYYY = "MM/dd/yyyy";
	private static final String PARSE_EXCEPTION = "ParseException  :";

	@Override
	public List<PGInfoElement> getPGInfo(int cloudId,String cloudName,String startDate,String endDate) {
		List<PGInfo> pgInfoList = pgInfoDao.getPGInfo(cloudId, cloudName,getStartOfDay(startDate),getEndOfDay(endDate));
		List<PGInfoElement> pgInfoElements = new ArrayList<>();
		for (PGInfo pgInfo : pgInfoList) {
			PGInfoElement element = new PGInfoElement();
			element.setGatewayName(pgInfo.getGatewayName());
			element.setSizeInMB(pgInfo.getSizeInMB());
			//To change the time stamp to date format
			element.setDate(getDate(pgInfo.getTimeStamp()));
			pgInfoElements.add(element);
		}
		return pgInfoElements;
	}

	/**
	 * This method return the startOfDay's millisecond value
	 * @param startDate1
	 * @return long
	 */
	public static long getStartOfDay(String startDate1){
		// creating SimpleDateFormat with format MM/dd/yyyy
		SimpleDateFormat sdf = new SimpleDateFormat(MM_DD_YYYY);
		Date date = null;
		//getting startdate 
		String startDate=startDate1; 
		//if the date is null or empty assigning 1971 as a year 
		if(startDate==null || startDate.isEmpty()) {
			startDate="01/01/1971";
		}
		try {
			//parsing date
			date = sdf.parse(startDate);
		} catch (ParseException e) { 
			logger.trace(PARSE_EXCEPTION+e);
			logger.error(PARSE_EXCEPTION+e.getMessage());
			throw new IllegalArgumentException(PARSE_EXCEPTION+e.getMessage(), e);
		}

		Calendar calendar = Calendar.getInstance();
		//setting the date to the calendar
		calendar.setTime(date);

		// resetting the date to the start of the day
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime().getTime();
	}

	/**
	 * @param dateVal
	 */
	private String getDate(long dateVal) {
		String date = "";
		try {
			SimpleDateFormat df2 = new SimpleDateFormat("MM/dd/yyyy");
			Date dateD = new Date(dateVal);
			date = df2.format(dateD);
		} catch (NumberFormatException e) {
			logger.trace("NumberFormatException  :"+e);
			logger.error("NumberFormatException  :"+e.getMessage());
		}

		return date;
	}

	/**
	 * This method return the endDate's millisecond value
	 * @param endDate
	 * @return long
	 */
	public static long getEndOfDay(String endDate){

		SimpleDateFormat sdf = new SimpleDateFormat(MM_DD_YYYY);
		Date date = null;
		String dateString=endDate; 
		//if date string is not null or empty
		if(dateString!=null && !dateString.isEmpty()) {
			try {
				date = sdf.parse(dateString);
			} catch (ParseException e) { 
				logger.trace(PARSE_EXCEPTION+e);
				logger.error(PARSE_EXCEPTION+e.getMessage());
				throw new IllegalArgumentException(PARSE_EXCEPTION+e.getMessage(), e);
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			// Set time to end of day
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);

			return calendar.getTime().getTime();
		}

		else {
			return System.currentTimeMillis();  //returning current system millisecond
		}

	}

	/* (non-Javadoc)
	 * @see com.zallavia.bp.service.PGInfoService#getTotalStoragePerPG(int, java.lang.String)
	 */
	@Override
	public List<PGInfoElement> getTotalStoragePerPG(int cloudId, String cloudName) {
		List<PrivacyGateway> gatewayList = privacyGateWayDao.getAllGateways(cloudId);
		List<PGInfoElement> pgInfoElements = new ArrayList<>();
		
		for(PrivacyGateway gateway : gatewayList) {
			PGInfo pgInfo = pgInfoDao.getTotalStoragePerPg(cloudId,cloudName,gateway.getGatewayName());
			
			PGInfoElement element = new PGInfoElement();
			element.setGatewayName(gateway.getGatewayName());
			element.setSizeInMB(pgInfo.getSizeInMB());
			pgInfoElements.add(element);
		}
		
		return pgInfoElements;
	}

	/* (non-Javadoc)
	 * @see com.zallavia.bp.service.PGInfoService#getODInfo(int, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public List<PGInfoElement> getODInfo(int cloudId, String cloudName, String startDate, String endDate) {
		List<PGInfo> pgInfoList = pgInfoDao.getODInfo(cloudId, cloudName,getStartOfDay(startDate),getEndOfDay(endDate));
		List<PGInfoElement> pgInfoElements = new ArrayList<>();
		for (PGInfo pgInfo : pgInfoList) {
			PGInfoElement element = new PGInfoElement();
			element.setGatewayName(pgInfo.getGatewayName());
			element.setSizeInMB(pgInfo.getSizeInMB());
			//To change the time stamp to date format
			element.setDate(getDate(pgInfo.getTimeStamp()));
			pgInfoElements.add(element);
		}
		return pgInfoElements;
	}

	/* (non-Javadoc)
	 * @see com.zallavia.bp.service.PGInfoService#getBlobStorageInfo(int, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public List<PGInfoElement> getBlobStorageInfo(int cloudId, String cloudName, String startDate, String endDate) {
		
		List<PGInfo> pgInfoList = pgInfoDao.getBlobStorageInfo(cloudId, cloudName,getStartOfDay(startDate),getEndOfDay(endDate));
		List<PGInfoElement> pgInfoElements = new ArrayList<>();
		for (PGInfo pgInfo : pgInfoList) {
			PGInfoElement element = new PGInfoElement();
			element.setGatewayName(pgInfo.getGatewayName());
			element.setSizeInMB(pgInfo.getSizeInMB());
			//To change the time stamp to date format
			element.setDate(getDate(pgInfo.getTimeStamp()));
			pgInfoElements.add(element);
		}
		return pgInfoElements;
	}

}
