/*
 * MyBatis mapper interface whose methods are bound to SQL statements at runtime; three of them
 * take their parameters as a map.
 */
package com.belranor.agent.dao;

import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AgentFunctionDao {
    String selectDeviceNum();

    String selectSystemInfoValueByName(Map<String, Object> map);

    void insertSystemInfo(Map<String, Object> map);

    void updateSystemInfoValueByName(Map<String, Object> updateMap);
}
