/*
 * Each call asks CheckUpdateStatusService whether the installed version has changed. A SUCCESS
 * value that parses to false stops the run, while a missing SUCCESS does not. When ISUPDATE is
 * true, the local parameters are queried again. The stored update version ID and number, together
 * with the local version, are then posted to the server with status 2.
 */
package com.belranor.agent.schedule;

import com.belranor.agent.schedule.service.CheckUpdateStatusService;
import com.belranor.agent.schedule.service.SelectLocalParamService;
import com.belranor.agent.util.HttpUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * ClassName: CheckUpdateStatusSchedule <br/>
 * Function: 检查更新状态,已更新时向server反馈. <br/>
 */
@Component
public class CheckUpdateStatusSchedule {
	private static final Logger LOG = LoggerFactory.getLogger(CheckUpdateStatusSchedule.class);
	@Value("${app_address}")
	private String appAddress;
	private Map<String, Object> localParams = null;
	// 注入检查更新状态 对象
	@Autowired
	CheckUpdateStatusService checkUpdateStatusService;
	@Autowired
	SelectLocalParamService selectLocalParamService;

	public void checkUpdateStatus() {
		LOG.info("CheckUpdateStatusSchedule start...");
		// 检查更新状态 并保存本地
		localParams = checkUpdateStatusService.query();
		if (!(localParams.get("SUCCESS") == null) && !Boolean.parseBoolean(localParams.get("SUCCESS").toString())) {
			LOG.error("检查更新状态失败,请联系维护人员！");
			return;
		}
		// 如果应用程版本已经更新
		if (!(localParams.get("ISUPDATE") == null)
				&& Boolean.parseBoolean(localParams.get("ISUPDATE").toString())) {
			// 重新获取最新的 本地参数数据
			localParams = selectLocalParamService.query();
			// 向server发送应用程应用已经更新的版本
			HttpUtil.sendPostRequest(appAddress, ScheduleUtil.getVersionTrackInfoParams(
					localParams.get("localOrgId").toString(), localParams.get("localDevId").toString(),
					localParams.get("updateVersionId").toString(), localParams.get("updateVersionNum").toString(),
					localParams.get("localVerNum").toString(), "2"));
		}

		LOG.info("CheckUpdateStatusSchedule end...");
	}
}
