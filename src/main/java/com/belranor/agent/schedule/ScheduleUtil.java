/*
 * Builds the JSON request body for InsertVersionTrackRecordService by appending strings. It writes
 * seven string-valued keys, with VERSION_STATUS carrying the code passed in; callers in this
 * package pass 1, 2 or 3.
 */
package com.belranor.agent.schedule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClassName: ScheduleUtil <br/>
 * Function: 定时任务工具类. <br/>
 */
public class ScheduleUtil {
	private static final Logger LOG = LoggerFactory.getLogger(ScheduleUtil.class);

	/**
	 * 应用程序版本跟踪信息
	 * 
	 * @param localOrgId
	 * @param localDevId
	 * @param updateVerId
	 * @param updateVerNum
	 * @param localVerNum
	 * @param status
	 * @return
	 */
	protected static String getVersionTrackInfoParams(String localOrgId, String localDevId, String updateVerId,
			String updateVerNum, String localVerNum, String status) {
		// With status "2" the body ends with "VERSION_STATUS":"2"}. Each value is placed between
		// quotes exactly as given.
		StringBuffer params = new StringBuffer("{");
		params.append("\"SERVICE\":\"InsertVersionTrackRecordService\",");
		params.append("\"ORG_ID_CLIENT\":\"" + localOrgId + "\",");
		params.append("\"DEVICE_ID_CLIENT\":\"" + localDevId + "\",");
		params.append("\"UPDATE_VERSION_ID\":\"" + updateVerId + "\",");
		params.append("\"UPDATE_VERSION_NUMBER\":\"" + updateVerNum + "\",");
		params.append("\"CURRENT_VERSION_NUMBER\":\"" + localVerNum + "\",");
		// The last key has no trailing comma, so the closing brace follows it directly.
		params.append("\"VERSION_STATUS\":\"" + status + "\"");
		params.append("}");

		return params.toString();
	}
}
