package com.belranor.agent.schedule.service;

import com.belranor.agent.dao.AgentFunctionDao;
import com.belranor.agent.service.QueryService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("CheckUpdateStatusService")
public class CheckUpdateStatusService implements QueryService{

	private static final Logger LOG = LoggerFactory.getLogger(CheckUpdateStatusService.class);

	@Autowired
	AgentFunctionDao agentFunctionDao;
	// 已反馈过更新状态的版本号
	private String reportedVersion = null;

	@Override
	public Map<String, Object> query() {
		// The map carries NAME for each lookup, then is cleared and reused as the result.
		Map<String, Object> aMap = new HashMap<String, Object>();
		try {
			LOG.info("检查更新状态服务开始...");
			aMap.put("NAME", "current_version");
			String localVerNum = agentFunctionDao.selectSystemInfoValueByName(aMap);
			aMap.put("NAME", "update_version");
			String updateVersion = agentFunctionDao.selectSystemInfoValueByName(aMap);
			aMap.clear();
			// ISUPDATE is set when the two values match, once per version while the agent runs; otherwise the result is empty.
			if (localVerNum.equals(updateVersion) && !updateVersion.equals(reportedVersion)) {
				aMap.put("ISUPDATE", true);
				reportedVersion = updateVersion;
			}
			LOG.info("检查更新状态服务结束...");
		} catch (Exception e) {
			// A null current_version throws at the comparison and lands here.
			aMap.put("SUCCESS", false);
			LOG.error("检查更新状态服务失败：", e);
		}
		return aMap;
	}

	@Override
	public Map<String, Object> query(Map<String, Object> parameterMap) {
		return null;
	}
	
	
}
