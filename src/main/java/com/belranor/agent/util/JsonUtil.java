/*
 * Serializes a Map to a JSON string with one shared ObjectMapper, turning a serialization error
 * into a logged null, so callers check for null rather than catch an exception.
 */
package com.belranor.agent.util;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * ClassName: JsonUtil <br/>
 * Function: JSON工具类. <br/>
 */
public class JsonUtil {
	private static final Logger LOG = LoggerFactory.getLogger(JsonUtil.class);
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Map转换为JSON字符串
	 * 
	 * @param map
	 * @return JSON字符串,转换失败时为null
	 */
	public static String MapParseToJsonStr(Map<String, Object> map) {
		try {
			return MAPPER.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			LOG.error("Map转换JSON失败：", e);
			return null;
		}
	}
}
