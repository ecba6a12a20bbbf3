/*
 * Declares services that return a result map, with or without parameters.
 */
package com.belranor.agent.service;

import java.util.Map;

/**
 * 查询类服务
 */
public interface QueryService {

	Map<String, Object> query();

	Map<String, Object> query(Map<String, Object> parameterMap);
}
