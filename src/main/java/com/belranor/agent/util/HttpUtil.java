/*
 * Sends two kinds of request through one shared HttpClient: a JSON POST whose reply is parsed into
 * a Map, and a GET whose body is streamed into a local file. Both treat any status other than 200,
 * and any exception, as a logged failure. They return null or false in that case, so callers only
 * check the return value. The client and the ObjectMapper are built once and shared by every call.
 */
package com.belranor.agent.util;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * ClassName: HttpUtil <br/>
 * Function: http请求及文件下载工具类. <br/>
 */
public class HttpUtil {
	private static final Logger LOG = LoggerFactory.getLogger(HttpUtil.class);
	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * 以JSON报文发送POST请求,并将JSON应答解析为Map
	 * 
	 * @param url
	 * @param params JSON字符串
	 * @return 应答内容,请求失败时为null
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> sendPostRequest(String url, String params) {
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(url))
					.header("Content-Type", "application/json; charset=UTF-8")
					.POST(HttpRequest.BodyPublishers.ofString(params, StandardCharsets.UTF_8)).build();
			HttpResponse<String> response = CLIENT.send(request,
					HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			// Only exactly 200 counts as success; a 201 or 204 is logged and gives null just like
			// a 500.
			if (response.statusCode() != 200) {
				LOG.error("POST请求[" + url + "]失败,状态码：" + response.statusCode());
				return null;
			}
			// The reply must be a JSON object. An array or scalar body makes readValue throw,
			// which ends in the catch and yields null.
			return MAPPER.readValue(response.body(), Map.class);
		} catch (Exception e) {
			LOG.error("POST请求[" + url + "]失败：", e);
			return null;
		}
	}

	/**
	 * 下载文件到本地目录
	 * 
	 * @param url
	 * @param localPath 本地目录,不存在时创建
	 * @param fileName 本地文件名
	 * @return 文件完整写入时为true
	 */
	public static boolean downloadFile(String url, String localPath, String fileName) {
		try {
			HttpResponse<InputStream> response = CLIENT.send(HttpRequest.newBuilder(URI.create(url)).build(),
					HttpResponse.BodyHandlers.ofInputStream());
			// The stream is opened before the status check so the body is closed on every path,
			// including the non-200 return. The local directory is only created once the status is
			// 200, and REPLACE_EXISTING overwrites a file left by an earlier download.
			try (InputStream in = response.body()) {
				if (response.statusCode() != 200) {
					LOG.error("文件下载[" + url + "]失败,状态码：" + response.statusCode());
					return false;
				}
				Path dir = Files.createDirectories(Paths.get(localPath));
				Files.copy(in, dir.resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (Exception e) {
			LOG.error("文件下载[" + url + "]失败：", e);
			return false;
		}
	}
}
