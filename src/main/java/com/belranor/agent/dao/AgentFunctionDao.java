package com.belranor.agent.dao;

import java.util.Map;

public interface AgentFunctionDao {
    String selectDeviceNum();

    String selectSystemInfoValueByName(Map<String, Object> map);

    void insertSystemInfo(Map<String, Object> map);

    void updateSystemInfoValueByName(Map<String, Object> updateMap);
}
