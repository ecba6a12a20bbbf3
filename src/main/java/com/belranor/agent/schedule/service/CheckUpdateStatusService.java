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
			// ISUPDATE is set only when the two values match; otherwise the result is empty.
			if (localVerNum.equals(updateVersion)) {
				aMap.put("ISUPDATE", true);
			}
			LOG.info("检查更新状态服务结束...");
		} catch (Exception e) {
			// A null current_version throws at the comparison and lands here; nothing is logged.
			aMap.put("SUCCESS", false);
		}
		return aMap;
	}

	@Override
	public Map<String, Object> query(Map<String, Object> parameterMap) {
		return null;
	}
	
	
}
