/*
 * Declares services that act on a parameter map and return no result.
 */
package com.belranor.agent.service;

import java.util.Map;

/**
 * 执行类服务
 */
public interface ExecuteService {

	void execute(Map<String, Object> parameterMap);

}
