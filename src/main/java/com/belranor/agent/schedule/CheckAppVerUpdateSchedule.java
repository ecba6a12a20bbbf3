/*
 * Runs one update cycle per call. It reads the local parameters and posts a version check to the
 * server. If the server offers an update, it copies the download details into fields, checks that
 * the file name stays inside the download directory, downloads over HTTP or FTP, and verifies the
 * MD5. On a match it stores the new version number and ID and reports status 1; on a mismatch it
 * reports status 3. The helpers read fields that checkAppVerUpdates sets earlier in the same
 * cycle, so they must be called in that order.
 */
package com.belranor.agent.schedule;

import com.belranor.agent.schedule.service.SelectLocalParamService;
import com.belranor.agent.schedule.service.UpdateLocalParamService;
import com.belranor.agent.util.FileUtil;
import com.belranor.agent.util.FtpUtil;
import com.belranor.agent.util.HttpUtil;
import com.belranor.agent.util.JsonUtil;
import com.belranor.agent.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CheckAppVerUpdateSchedule {
	private static final Logger LOG = LoggerFactory.getLogger(CheckAppVerUpdateSchedule.class);
	// 声明成员变量(更新任务)
	private String downloadUrl = null;
	/**
	 * Expected digest from the server, compared as an exact string with Util.md5's result, so
	 * letter case must match too.
	 */
	private String md5Value = null;
	private String versionId = null;
	private String versionNum = null;
	/**
	 * FTPINFO split on commas; ftpDownload reads indexes 0 to 4 as host, port, username, password
	 * and remote path, so it needs at least five parts.
	 */
	private String[] ftpInfo = null;
	// 声明成员变量(本地参数)
	private Map<String, Object> localParams = null;
	@Value("${local_dloadpath}")
	private String localDloadPath;
	@Value("${app_address}")
	private String appAddress;
	// 注入查询更新参数服务 对象
	@Autowired
	SelectLocalParamService selectLocalParamService;
	// 注入更新参数服务 对象
	@Autowired
	UpdateLocalParamService updateLocalParamService;

	/**
	 * 检查应用程序版本更新
	 */
	public void checkAppVerUpdates() {
		LOG.info("检查应用程序版本更新开始");

		// 获取本地参数
		localParams = selectLocalParamService.query();
		// A missing SUCCESS counts as success; only a value that parses to false, such as "false",
		// stops the cycle.
		if (localParams.get("SUCCESS") != null && !Boolean.parseBoolean(localParams.get("SUCCESS").toString())) {
			LOG.error("检查更新参数获取失败,请联系维护人员！");
			return;
		}

		// 访问版本更新检查接口 并保存检查结果
		String params = getGetUpdateParams();
		// A null response is treated as a failed request, and nothing is downloaded.
		Map<String, Object> retmap = HttpUtil.sendPostRequest(appAddress, params);
		if (retmap == null) {
			LOG.error("检查应用版本更新失败...");
			return;
		}

		// The response must carry SUCCESS as a Boolean, because the cast unboxes it directly.
		boolean success = (boolean) retmap.get("SUCCESS");
		if (!success) {
			LOG.info("[SUCCESS]：" + success);
			LOG.info("[MESSAGE]：" + retmap.get("MESSAGE"));
			return;
		}

		LOG.info("检查应用程序版本更新结束");

		/* 第二环节 下载版本更新包 */
		LOG.info("下载应用程序版本更新开始");
		// 获取下载所需参数
		getParamsReqToDownload(retmap);
		// versionNum becomes the local file name, so it is checked before anything is written to
		// disk.
		if (!isWithinDloadPath(versionNum)) {
			LOG.error("不支持的版本文件名[" + versionNum + "],本次更新服务结束...");
			return;
		}
		// 根据下载文件的URL选择相应的下载 方式
		downloadUpdate();
		LOG.info("下载应用程序版本更新结束");
	}

	/**
	 * 从检查更新任务中获取下载所需要的参数
	 * 
	 * @param retmap
	 */
	private void getParamsReqToDownload(Map<String, Object> retmap) {
		// All five keys must be present in the response, since each value is read with toString.
		downloadUrl = retmap.get("UPLOAD_PATH").toString();
		md5Value = retmap.get("MD5_VALUE").toString();
		versionId = retmap.get("ID").toString();
		versionNum = retmap.get("VERSION_NUMBER").toString();
		ftpInfo = retmap.get("FTPINFO").toString().split(",");
		System.out.println(ftpInfo);
	}

	/**
	 * 判断文件名是否位于本地下载目录内
	 * 
	 * @param name
	 * @return
	 */
	private boolean isWithinDloadPath(String name) {
		// For base /d: "v2.zip" resolves to /d/v2.zip and passes, "../v2.zip" resolves to /v2.zip
		// and fails, and "." resolves to /d itself and fails.
		if (name == null || name.isEmpty()) {
			return false;
		}
		try {
			File base = new File(localDloadPath).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return !target.equals(base) && target.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 根据下载文件的URL选择相应的下载方式
	 */
	private void downloadUpdate() {
		// The "app" test runs first, so a URL containing both "app" and "ftp" is downloaded over
		// HTTP.
		if (downloadUrl.toLowerCase().contains("app")) {
			// 文件http下载
			httpDownload();
		} else if (downloadUrl.toLowerCase().contains("ftp")) {
			// 文件ftp下载
			ftpDownload();
		} else {
			LOG.error("不支持的下载连接[" + downloadUrl + "],本次更新服务结束...");
		}
	}

	/**
	 * 文件http下载
	 */
	private void httpDownload() {
		// The MD5 check runs only after the download reports success.
		boolean ret = HttpUtil.downloadFile(downloadUrl, localDloadPath, versionNum);

		if (!ret) {
			LOG.info("http文件下载失败,请联系维护人员进行处理...");
			return;
		}
		LOG.info("http文件下载成功,即将进行MD5值校验...");
		// 文件MD5消息摘要校验
		validateMD5();
	}

	/**
	 * 文件ftp下载
	 */
	private void ftpDownload() {
		String ftp_ip = ftpInfo[0];
		// Integer.parseInt throws if the second FTPINFO part is not a number.
		int ftp_port = Integer.parseInt(ftpInfo[1]);
		String ftp_username = ftpInfo[2];
		String ftp_password = ftpInfo[3];
		String ftp_dloadpath = ftpInfo[4];

		boolean ret = FtpUtil.downloadFile(ftp_ip, ftp_port, ftp_username, ftp_password, ftp_dloadpath, localDloadPath,
				versionNum);

		if (!ret) {
			LOG.info("ftp文件下载失败,请联系维护人员进行处理...");
			return;
		}
		LOG.info("ftp文件下载成功,即将进行MD5值校验...");
		// 文件MD5消息摘要校验
		validateMD5();
	}

	/**
	 * 文件MD5消息摘要校验
	 */
	private void validateMD5() {
		// Builds the same directory and file name that the download used.
		String file = localDloadPath + File.separator + versionNum;
		String MD5_VALUE = Util.md5(new File(file));
		// A match saves the version and sends status 1. A mismatch renames the file with an .error
		// suffix and sends status 3, so the file is not left under the version name.
		if (md5Value.equals(MD5_VALUE)) {
			/** 校验成功处理方式 */
			LOG.info("文件校验成功,End...");
			// 更新本地版本号
			saveUpdateVerNumToLocal();
			sendPostRequest("1");
		} else {
			// 重命名,MD5校验失败
			FileUtil.renameFile(localDloadPath, versionNum, versionNum + ".error");
			LOG.info("文件校验失败,该文件已损坏,请联系管理人员处理该问题！");
			// 版本更新反馈 文件校验失败状态：3
			sendPostRequest("3");
		}
	}

	/**
	 * 更新本地版本号
	 */
	private void saveUpdateVerNumToLocal() {
		// One map serves both updates; the second call overwrites all three keys, so no value from
		// the first call carries over.
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("VALUE", versionNum);
		map.put("NAME", "update_version");
		map.put("describe", "更新版本号");
		updateLocalParamService.execute(map);

		map.put("VALUE", versionId);
		map.put("NAME", "update_version_id");
		map.put("describe", "更新版本ID");
		updateLocalParamService.execute(map);
	}

	/**
	 * 向server发送应用程序版本跟踪情况数据
	 * 
	 * @param status
	 */
	private void sendPostRequest(String status) {
		// Sends orgId, devId, the new version ID and number, the pre-update local version and the
		// status code.
		HttpUtil.sendPostRequest(appAddress, ScheduleUtil.getVersionTrackInfoParams(
				localParams.get("localOrgId").toString(), localParams.get("localDevId").toString(), versionId,
				versionNum, localParams.get("localVerNum").toString(), status));
	}

	/**
	 * 获取 get更新路径参数
	 * 
	 * @return
	 */
	private String getGetUpdateParams() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The check request carries the fixed service name plus this device's org ID, device ID
		// and current version.
		map.put("SERVICE", "GetClientUpdateVersionService");
		map.put("ORG_ID_CLIENT", localParams.get("localOrgId"));
		map.put("DEVICE_ID_CLIENT", localParams.get("localDevId"));
		map.put("VERSION_NUMBER", localParams.get("localVerNum"));

		return JsonUtil.MapParseToJsonStr(map);
	}
}
