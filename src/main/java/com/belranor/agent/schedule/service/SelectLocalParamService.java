/*
 * Reads the device number and four named system-info values through the DAO and returns them in
 * one map under fixed keys such as localDevId and localVerNum. The same map first serves as the
 * lookup parameter, then is cleared and refilled with results. On any exception the caller gets
 * the map as it stands, plus SUCCESS false.
 */
package com.belranor.agent.schedule.service;

import com.belranor.agent.dao.AgentFunctionDao;
import com.belranor.agent.service.QueryService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 查询本地参数服务
 */
@Service("SelectLocalParamService")
public class SelectLocalParamService implements QueryService {

	private static final Logger LOG = LoggerFactory.getLogger(SelectLocalParamService.class);

	@Autowired
	AgentFunctionDao agentFunctionDao;

	@Override
	public Map<String, Object> query() {
		Map<String, Object> aMap = new HashMap<String, Object>();
		try {
			LOG.info("查询本地参数服务服务开始...");
			// 查询设备编号、所属机构及版本信息
			aMap.put("NAME", "org_id");
			// The device number needs no NAME key; NAME already holds org_id for the lookup that
			// follows.
			String localDevId = agentFunctionDao.selectDeviceNum();
			String localOrgId = agentFunctionDao.selectSystemInfoValueByName(aMap);
			aMap.put("NAME", "current_version");
			String localVerNum = agentFunctionDao.selectSystemInfoValueByName(aMap);
			aMap.put("NAME", "update_version");
			String updateVersionNum = agentFunctionDao.selectSystemInfoValueByName(aMap);
			aMap.put("NAME", "update_version_id");
			String updateVersionId = agentFunctionDao.selectSystemInfoValueByName(aMap);
			// Clearing drops NAME so only the five result fields are returned.
			aMap.clear();
			aMap.put("localDevId",localDevId);
			aMap.put("localOrgId",localOrgId);
			aMap.put("localVerNum",localVerNum);
			aMap.put("updateVersionNum",updateVersionNum);
			aMap.put("updateVersionId",updateVersionId);
			LOG.info("查询结果：\n"+aMap);
			LOG.info("查询本地参数服务服务结束...");
		} catch (Exception e) {
			aMap.put("SUCCESS", false);
			LOG.error("查询本地参数服务服务失败：", e);
		}
		return aMap;
	}

	@Override
	public Map<String, Object> query(Map<String, Object> parameterMap) {
		return null;
	}

}
