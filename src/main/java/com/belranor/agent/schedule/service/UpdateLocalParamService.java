/*
 * Stores one system-info entry from the caller's map, inserting it or updating it depending on
 * whether a value for that name is already stored. The same map is passed to all three DAO calls,
 * so it must carry every key they read.
 */
package com.belranor.agent.schedule.service;

import com.belranor.agent.dao.AgentFunctionDao;
import com.belranor.agent.service.ExecuteService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 保存系统变量服务
 */
@Service("UpdateLocalParamService")
public class UpdateLocalParamService implements ExecuteService {

	private static final Logger LOG = LoggerFactory
			.getLogger(UpdateLocalParamService.class);
	
	@Autowired
	AgentFunctionDao agentFunctionDao;

	@Override
	public void execute(Map<String, Object> parameterMap) {
		try {
			LOG.info("插入更新版本号开始...");
			// 本地未记录则插入，否则更新
			String ret=agentFunctionDao.selectSystemInfoValueByName(parameterMap);
			LOG.info(ret);
			if(ret==null){
				agentFunctionDao.insertSystemInfo(parameterMap);
			}else{
				agentFunctionDao.updateSystemInfoValueByName(parameterMap);
			}
			LOG.info("插入更新版本号结束...");
		} catch (Exception e) {
			// Failures are logged and passed on, so the caller reports no success.
			LOG.error("插入更新版本号失败：", e);
			throw e;
		}
	}

}
